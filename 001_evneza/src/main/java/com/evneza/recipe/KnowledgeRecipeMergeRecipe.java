/*
 * Implements the knowledge merge recipe with the same shared-scan pattern: craftInternal sorts
 * each non-empty slot into papers or a single book and rejects anything else, and matches is true
 * whenever that scan gives a result. The output comes from KnowledgeRecipeHelper. A book that is
 * already a knowledge book gets the papers added to it, while any other accepted book is replaced
 * by a new knowledge book built from the papers alone. The generic inventory overrides cast to the
 * crafting container and forward.
 */
package com.evneza.recipe;

import com.evneza.item.KnowledgeRecipeHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7710;
import net.minecraft.class_8566;

/**
 * Shapeless merge recipe for knowledge recipe papers and books.
 * Accepts: 1x KnowledgeRecipeBook/Writable Book + 1..N KnowledgeRecipePaper.
 */
public final class KnowledgeRecipeMergeRecipe extends class_1852 {

    public KnowledgeRecipeMergeRecipe(class_2960 id, class_7710 category) {
        super(id, category);
    }

    public boolean matches(class_8566 container, class_1937 level) {
        return !craftInternal(container).method_7960();
    }

    public class_1799 craft(class_8566 container, class_5455 registryAccess) {
        return craftInternal(container);
    }

    private class_1799 craftInternal(class_8566 container) {
        class_1799 book = class_1799.field_8037;
        List<class_1799> papers = new ArrayList<>();

        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            if (stack.method_7960()) continue;

            // Papers are tested first, so a stack the helper treats as a paper is never taken as
            // the book, and each non-empty paper slot adds one entry to the list.
            if (KnowledgeRecipeHelper.isRecipePaper(stack)) {
                papers.add(stack);
            } else if (stack.method_31574(class_1802.field_8529) || KnowledgeRecipeHelper.isKnowledgeRecipeBook(stack)) {
                // A second book of either kind makes the whole grid invalid.
                if (!book.method_7960()) {
                    return class_1799.field_8037;
                }
                book = stack;
            } else {
                return class_1799.field_8037;
            }
        }

        // Both a book and at least one paper are required, so a lone book or papers with no book
        // give EMPTY.
        if (book.method_7960() || papers.isEmpty()) {
            return class_1799.field_8037;
        }

        return KnowledgeRecipeHelper.isKnowledgeRecipeBook(book)
            ? KnowledgeRecipeHelper.addRecipesToBook(book, papers)
            : KnowledgeRecipeHelper.createKnowledgeBookFromPapers(papers);
    }

    @Override
    public boolean method_8113(int width, int height) {
        // The smallest grid that fits one book and one paper has two cells.
        return width * height >= 2;
    }

    @Override
    public class_1865<?> method_8119() {
        return ModRecipeSerializers.KNOWLEDGE_RECIPE_MERGE;
    }

    @Override
    public class_1799 method_8116(class_1263 inventory, class_5455 registryAccess) {
        // Precondition: the inventory must be the crafting container type for this cast.
        return craft((class_8566) inventory, registryAccess);
    }

    @Override
    public boolean method_8115(class_1263 inventory, class_1937 level) {
        return matches((class_8566) inventory, level);
    }
}
