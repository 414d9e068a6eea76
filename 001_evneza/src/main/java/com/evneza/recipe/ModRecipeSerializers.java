/*
 * Registers the two special-recipe serializers in a built-in registry under evneza ids when the
 * class is first initialized. Each serializer builds its recipe through the constructor reference
 * from an id and category.
 */
package com.evneza.recipe;

import net.minecraft.class_1865;
import net.minecraft.class_1866;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModRecipeSerializers {

    public static final class_1865<KnowledgeRecipeMergeRecipe> KNOWLEDGE_RECIPE_MERGE =
        class_2378.method_10230(
            class_7923.field_41189,
            new class_2960("evneza", "knowledge_recipe_merge"),
            new class_1866<>(KnowledgeRecipeMergeRecipe::new)
        );

    public static final class_1865<AttractionBannerRecipe> ATTRACTION_BANNER =
        class_2378.method_10230(
            class_7923.field_41189,
            new class_2960("evneza", "attraction_banner"),
            new class_1866<>(AttractionBannerRecipe::new)
        );

    private ModRecipeSerializers() {}

    /**
     * Calling this triggers class initialization, which runs the static registrations above, and
     * it does nothing else.
     */
    public static void register() {}
}
