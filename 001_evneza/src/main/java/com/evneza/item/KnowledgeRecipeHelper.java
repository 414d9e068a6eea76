/*
 * Turns recipes found on the server into single-recipe paper stacks, merges batches of such papers
 * into knowledge book stacks, and reads books back into view records. A recipe paper starts in
 * createRandomRecipePaper, which converts every eligible recipe into a compound through
 * toRecipeNbt, samples one, and attaches any other tools that make the same dish.
 * createKnowledgeBookFromPapers and addRecipesToBook extract those compounds through
 * getRecipeFromPaper, reject bad batches, and write them under the evneza compound of a new book
 * stack. getRecipeViews later rebuilds RecipeView, IngredientView and ToolView records from the
 * same compounds, resolving item ids through the registry.
 */
package com.evneza.item;

import com.evneza.util.TableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1271;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_1893;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3956;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Builds recipe papers from food recipes and merges them into knowledge books. Everything is
 * stored under the evneza tag of a stack and is validated again on every read.
 */
public final class KnowledgeRecipeHelper {
    public static final int INDEX_PAGE_COUNT = 50;
    public static final int INDEX_ENTRIES_PER_PAGE = 10;
    /**
     * Upper bound on recipes per book, enforced when building and adding, and also when reading,
     * which truncates longer lists; it equals INDEX_PAGE_COUNT times INDEX_ENTRIES_PER_PAGE, 50 ×
     * 10.
     */
    public static final int MAX_RECIPES_PER_BOOK = 450;

    /**
     * Only this many alternative ids are stored per ingredient; the full number is kept separately
     * as alternativeCount so views can still report it.
     */
    private static final int MAX_INGREDIENT_ALTERNATIVES = 24;
    /**
     * Probability of picking the sampled non-minecraft recipe when both kinds exist; with 0.9,
     * nextFloat() below 0.9 picks it in about nine of ten draws.
     */
    private static final float MODDED_RECIPE_CHANCE = 0.9F;
    /**
     * Recipes whose result item is in this set are never turned into papers (see
     * isAllowedRecipeResult).
     */
    private static final Set<class_1792> BASE_INGREDIENT_FOODS = Set.of(
            class_1802.field_8279,
            class_1802.field_8179,
            class_1802.field_8567,
            class_1802.field_8635,
            class_1802.field_8186,
            class_1802.field_8497,
            class_1802.field_16998,
            class_1802.field_28659,
            class_1802.field_8233,
            class_1802.field_8046,
            class_1802.field_8389,
            class_1802.field_8726,
            class_1802.field_8748,
            class_1802.field_8504,
            class_1802.field_8429,
            class_1802.field_8209,
            class_1802.field_8846,
            class_1802.field_8323,
            class_1802.field_17532,
            class_1802.field_8680
    );

    /**
     * A paper's evneza compound holds the recipe_paper flag plus one recipe compound; a book's
     * holds the knowledge_recipe_book flag plus the recipes list.
     */
    private static final String ROOT_KEY = "evneza";
    private static final String RECIPE_PAPER_KEY = "recipe_paper";
    private static final String KNOWLEDGE_BOOK_KEY = "knowledge_recipe_book";
    private static final String RECIPE_KEY = "recipe";
    private static final String RECIPES_KEY = "recipes";

    private KnowledgeRecipeHelper() {
    }

    /**
     * Each call registers one more listener on UseItemCallback.EVENT.
     */
    public static void registerServerUseHandler() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);

            // Only knowledge books are intercepted, and only when world.method_8608() is false;
            // they get method_29237 with the unchanged stack.
            if (isKnowledgeRecipeBook(stack) && !world.method_8608()) {
                return class_1271.method_29237(stack, false);
            }

            // Every other item gets method_22430 with its own stack.
            return class_1271.method_22430(stack);
        });
    }

    /**
     * Scans all recipes in one pass, keeping every converted compound in allRecipes so the chosen
     * one can later be compared against the rest for tool alternatives.
     */
    public static class_1799 createRandomRecipePaper(MinecraftServer server, Random random) {
        class_5455 registries = server.method_30611();
        class_2487 vanillaRecipe = null;
        class_2487 moddedRecipe = null;
        List<class_2487> allRecipes = new ArrayList<>();
        int vanillaSeen = 0;
        int moddedSeen = 0;

        // Reservoir sampling keeps one uniformly chosen vanilla and one modded recipe
        for (class_1860<?> entry : server.method_3772().method_8126()) {
            // Recipes that fail any filter in toRecipeNbt are left out of both the sample and
            // allRecipes.
            Optional<class_2487> nbt = toRecipeNbt(entry, registries);
            if (nbt.isEmpty()) {
                continue;
            }

            class_2487 recipe = nbt.get();
            allRecipes.add(recipe);

            if ("minecraft".equals(recipe.method_10558("outputMod"))) {
                vanillaSeen++;
                // Replacing with probability 1/n keeps each candidate equally likely; with three
                // vanilla recipes the first survives with chance 1 × 1/2 × 2/3 = 1/3, as does the
                // third.
                if (random.nextInt(vanillaSeen) == 0) {
                    vanillaRecipe = recipe;
                }
                continue;
            }

            moddedSeen++;
            if (random.nextInt(moddedSeen) == 0) {
                moddedRecipe = recipe;
            }
        }

        class_2487 chosenRecipe;
        // If only one category produced a candidate it is used as is, so the 0.9 chance applies
        // only when both exist.
        if (moddedRecipe == null) {
            chosenRecipe = vanillaRecipe;
        } else if (vanillaRecipe == null) {
            chosenRecipe = moddedRecipe;
        } else {
            chosenRecipe = random.nextFloat() < MODDED_RECIPE_CHANCE ? moddedRecipe : vanillaRecipe;
        }

        // Tools are merged into the chosen compound before the paper is made, so the paper carries
        // them.
        if (chosenRecipe != null) {
            addToolAlternatives(chosenRecipe, allRecipes);
        }

        // When no recipe qualified, class_1799.field_8037 is returned; the other builders in this
        // class return the same value on failure.
        return chosenRecipe == null ? class_1799.field_8037 : createRecipePaper(chosenRecipe);

    }

    /**
     * All four checks must pass: the item matches class_1802.field_8407, the evneza compound
     * exists, the recipe_paper flag is set, and the recipe key has type id 10.
     */
    public static boolean isRecipePaper(class_1799 stack) {
        class_2487 evneza = getEvnezaData(stack);

        return stack.method_31574(class_1802.field_8407)
                && evneza != null
                && evneza.method_10577(RECIPE_PAPER_KEY)
                && evneza.method_10573(RECIPE_KEY, 10);
    }

    /**
     * Same pattern as isRecipePaper, for class_1802.field_8361 with the book flag and a recipes
     * entry of type id 9.
     */
    public static boolean isKnowledgeRecipeBook(class_1799 stack) {
        class_2487 evneza = getEvnezaData(stack);

        return stack.method_31574(class_1802.field_8361)
                && evneza != null
                && evneza.method_10577(KNOWLEDGE_BOOK_KEY)
                && evneza.method_10573(RECIPES_KEY, 9);
    }

    /**
     * Fails as a whole when any paper is invalid or repeated, or when more than 450 distinct
     * recipes are supplied.
     */
    public static class_1799 createKnowledgeBookFromPapers(List<class_1799> papers) {
        List<class_2487> recipes = readUniquePaperRecipes(papers);
        if (recipes.isEmpty() || recipes.size() > MAX_RECIPES_PER_BOOK) {
            return class_1799.field_8037;
        }

        return buildKnowledgeBook(recipes, null);
    }

    /**
     * Produces a new book stack instead of changing the given one; only its recipes and, when
     * present, its name are carried over.
     */
    public static class_1799 addRecipesToBook(class_1799 book, List<class_1799> papers) {
        if (!isKnowledgeRecipeBook(book)) {
            return class_1799.field_8037;
        }

        // Duplicates inside the papers reject the batch here, whereas recipes the book already
        // holds are silently skipped below.
        List<class_2487> additions = readUniquePaperRecipes(papers);
        if (additions.isEmpty()) {
            return class_1799.field_8037;
        }

        // readRecipeNbt returns a fresh mutable list, which is why addAll below can append to it.
        List<class_2487> recipes = readRecipeNbt(book);
        Set<String> recipeIds = new HashSet<>();
        for (class_2487 recipe : recipes) {
            recipeIds.add(recipe.method_10558("id"));
        }

        List<class_2487> uniqueAdditions = new ArrayList<>();
        for (class_2487 addition : additions) {
            // HashSet.add returns false for an id already in the book or seen earlier in this
            // batch, filtering both.
            if (recipeIds.add(addition.method_10558("id"))) {
                uniqueAdditions.add(addition);
            }
        }

        // Fails if nothing new remains, or if the total would exceed the cap; a book holding 449
        // recipes cannot take two new ones, since 451 > 450.
        if (uniqueAdditions.isEmpty() || recipes.size() + uniqueAdditions.size() > MAX_RECIPES_PER_BOOK) {
            return class_1799.field_8037;
        }

        recipes.addAll(uniqueAdditions);
        // The old name is passed only when method_7938 holds; otherwise buildKnowledgeBook falls
        // back to the translated default title.
        return buildKnowledgeBook(recipes, book.method_7938() ? book.method_7964() : null);
    }

    /**
     * Returns an empty list for anything that is not a knowledge book; recipes whose output or
     * ingredients cannot be resolved are dropped instead of failing the call.
     */
    public static List<RecipeView> getRecipeViews(class_1799 book) {
        if (!isKnowledgeRecipeBook(book)) {
            return List.of();
        }

        List<RecipeView> views = new ArrayList<>();
        for (class_2487 recipe : readRecipeNbt(book)) {
            toRecipeView(recipe).ifPresent(views::add);
        }

        return List.copyOf(views);
    }

    /**
     * Returns recipe compounds in paper order, keyed by their id strings; for papers A, B, A the
     * repeated A makes the result List.of().
     */
    private static List<class_2487> readUniquePaperRecipes(List<class_1799> papers) {
        if (papers == null || papers.isEmpty()) {
            return List.of();
        }

        List<class_2487> recipes = new ArrayList<>();
        Set<String> recipeIds = new HashSet<>();

        // Any invalid or duplicate paper rejects the whole batch
        for (class_1799 paper : papers) {
            // getRecipeFromPaper returns null for any stack that fails isRecipePaper.
            class_2487 recipe = getRecipeFromPaper(paper);
            if (recipe == null || !recipeIds.add(recipe.method_10558("id"))) {
                return List.of();
            }
            recipes.add(recipe);
        }

        return recipes;
    }

    /**
     * Returns empty unless the recipe yields a non-empty food result outside the base foods and at
     * least one usable ingredient.
     */
    private static Optional<class_2487> toRecipeNbt(class_1860<?> recipe, class_5455 registries) {
        // Recipes with serializer class_1865.field_9030, or for which method_8118 holds, are
        // excluded before any result is computed.
        if (recipe.method_8119() == class_1865.field_9030 || recipe.method_8118()) {
            return Optional.empty();
        }

        class_1799 result = recipe.method_8110(registries);
        // Results that are empty, class_1802.field_8766, have use action class_1839.field_8946, or
        // are not food according to TableUtil are rejected.
        if (result.method_7960() || result.method_31574(class_1802.field_8766) || result.method_7976() == class_1839.field_8946 || !TableUtil.isFood(result)) {
            return Optional.empty();
        }

        class_2499 ingredients = buildIngredientList(recipe.method_8117());
        if (ingredients.isEmpty()) {
            return Optional.empty();
        }
        if (!isAllowedRecipeResult(result, ingredients)) {
            return Optional.empty();
        }

        // The output item's registry id is stored as a string, so later reads go through getItem,
        // which tolerates ids no longer registered.
        class_2960 outputId = class_7923.field_41178.method_10221(result.method_7909());

        class_2487 nbt = new class_2487();
        nbt.method_10582("id", recipe.method_8114().toString());
        nbt.method_10582("output", outputId.toString());
        // Stored count is at least 1 even if the result reports zero.
        nbt.method_10569("count", Math.max(1, result.method_7947()));
        // This namespace of the output id decides the vanilla/modded split in
        // createRandomRecipePaper and is shown on the paper and in views.
        nbt.method_10582("outputMod", outputId.method_12836());
        nbt.method_10582("toolKey", toolKeyFor(recipe.method_17716()));
        nbt.method_10582("toolFallback", toolFallbackFor(recipe.method_17716()));
        nbt.method_10566("ingredients", ingredients);

        return Optional.of(nbt);
    }

    /**
     * Keeps results that are not in BASE_INGREDIENT_FOODS.
     */
    private static boolean isAllowedRecipeResult(class_1799 result, class_2499 ingredients) {
        return !BASE_INGREDIENT_FOODS.contains(result.method_7909())

                && !ingredients.isEmpty();
    }

    /**
     * Builds one entry per distinct ingredient, in first-seen order thanks to the LinkedHashMap,
     * with a count of how many slots used it.
     */
    private static class_2499 buildIngredientList(List<class_1856> rawIngredients) {
        Map<String, IngredientSummary> summaries = new LinkedHashMap<>();

        for (class_1856 ingredient : rawIngredients) {
            // Null slots and those where method_8103 holds are skipped, so they add nothing to the
            // list.
            if (ingredient == null || ingredient.method_8103()) {
                continue;
            }

            // Ingredients matching no non-empty stack are skipped too.
            List<class_2960> alternatives = collectIngredientAlternatives(ingredient);
            if (alternatives.isEmpty()) {
                continue;
            }

            // Identical ingredients (same sorted alternative set) are merged into one counted entry
            List<String> canonicalIds = new ArrayList<>();
            for (class_2960 alternative : alternatives) {
                canonicalIds.add(alternative.toString());
            }
            // Sorting makes the key independent of match order: two slots matching b and a both
            // give key "a\nb" and merge into one entry with count 2.
            Collections.sort(canonicalIds);
            String key = String.join("\n", canonicalIds);

            // Stored alternatives keep collection order (foods first) and are cut to 24; an
            // ingredient matching 30 items stores 24 ids but records alternativeCount 30.
            List<class_2960> storedAlternatives = List.copyOf(alternatives.subList(0, Math.min(alternatives.size(), MAX_INGREDIENT_ALTERNATIVES)));
            // On a repeat, the first entry's stored list is kept and only the count grows.
            summaries.compute(key, (ignored, old) -> old == null
                    ? new IngredientSummary(storedAlternatives, alternatives.size(), 1)
                    : new IngredientSummary(old.alternatives(), Math.max(old.alternativeCount(), alternatives.size()), old.count() + 1));
        }

        class_2499 list = new class_2499();
        for (IngredientSummary summary : summaries.values()) {
            class_2487 ingredient = new class_2487();
            // The first stored alternative becomes the item id, so a food item is preferred
            // whenever the ingredient matches one.
            ingredient.method_10582("item", summary.alternatives().get(0).toString());
            ingredient.method_10569("count", summary.count());
            ingredient.method_10569("alternativeCount", summary.alternativeCount());

            class_2499 alternatives = new class_2499();
            for (class_2960 id : summary.alternatives()) {
                class_2487 alternative = new class_2487();
                alternative.method_10582("item", id.toString());
                alternatives.add(alternative);
            }
            ingredient.method_10566("alternatives", alternatives);

            list.add(ingredient);
        }

        return list;
    }

    /**
     * Collects the distinct registry ids of an ingredient's matching stacks in two passes, so
     * qualifying food items come first.
     */
    private static List<class_2960> collectIngredientAlternatives(class_1856 ingredient) {
        class_1799[] stacks = ingredient.method_8105();
        Map<String, class_2960> alternatives = new LinkedHashMap<>();

        // Food items are listed first, then every remaining matching item
        for (class_1799 stack : stacks) {
            // First pass admits only non-empty food stacks whose use action is not
            // class_1839.field_8946.
            if (stack.method_7960() || !TableUtil.isFood(stack) || stack.method_7976() == class_1839.field_8946) {
                continue;
            }

            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            alternatives.putIfAbsent(id.toString(), id);
        }

        // Second pass adds every remaining non-empty stack; putIfAbsent leaves foods already added
        // at their earlier positions.
        for (class_1799 stack : stacks) {
            if (stack.method_7960()) {
                continue;
            }

            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            alternatives.putIfAbsent(id.toString(), id);
        }

        // Empty when every matching stack was empty, which makes buildIngredientList skip the
        // ingredient.
        return List.copyOf(alternatives.values());
    }

    /**
     * The paper's title and lore use the output's display name, or the raw id when that item is
     * not registered.
     */
    private static class_1799 createRecipePaper(class_2487 recipe) {
        class_1799 stack = new class_1799(class_1802.field_8407);
        class_2561 outputName = getItemName(recipe.method_10558("output"));

        stack.method_7977(class_2561.method_43469("item.evneza.recipe_paper", outputName).method_27692(class_124.field_1054));
        // This is done before the evneza data is written, and that write reuses the same tag.
        applyHiddenGlint(stack);
        setLore(stack, List.of(
                class_2561.method_43471("item.evneza.recipe_paper.line1").method_27692(class_124.field_1080),
                class_2561.method_43469("item.evneza.recipe_paper.output", outputName, recipe.method_10558("outputMod")).method_27692(class_124.field_1063),
                class_2561.method_43471("item.evneza.recipe_paper.line2").method_27692(class_124.field_1063)
        ));

        class_2487 nbt = stack.method_7948();
        // An existing evneza compound on the stack is reused rather than replaced.
        class_2487 evneza = nbt.method_10573(ROOT_KEY, 10) ? nbt.method_10562(ROOT_KEY) : new class_2487();
        evneza.method_10556(RECIPE_PAPER_KEY, true);
        // The recipe is stored under RECIPE_KEY via method_10553, which is what isRecipePaper
        // checks later.
        evneza.method_10566(RECIPE_KEY, recipe.method_10553());
        nbt.method_10566(ROOT_KEY, evneza);

        return stack;
    }

    /**
     * A null customName selects the translated default title; the lore shows the recipe count
     * against MAX_RECIPES_PER_BOOK.
     */
    private static class_1799 buildKnowledgeBook(List<class_2487> recipes, class_2561 customName) {
        class_1799 stack = new class_1799(class_1802.field_8361);
        stack.method_7977(customName == null ? class_2561.method_43471("item.evneza.knowledge_recipe_book").method_27692(class_124.field_1065) : customName.method_27661());
        setLore(stack, List.of(
                class_2561.method_43469("item.evneza.knowledge_recipe_book.line1", recipes.size(), MAX_RECIPES_PER_BOOK).method_27692(class_124.field_1080),
                class_2561.method_43471("item.evneza.knowledge_recipe_book.line2").method_27692(class_124.field_1063)
        ));

        // Each recipe is added via method_10553, so the list written to the book holds those
        // results rather than the caller's compounds.
        class_2499 recipeList = new class_2499();
        for (class_2487 recipe : recipes) {
            recipeList.add(recipe.method_10553());
        }

        class_2487 nbt = stack.method_7948();
        class_2487 evneza = nbt.method_10573(ROOT_KEY, 10) ? nbt.method_10562(ROOT_KEY) : new class_2487();
        evneza.method_10556(KNOWLEDGE_BOOK_KEY, true);
        // The list is stored with method_10612 under RECIPES_KEY, where isKnowledgeRecipeBook
        // expects type id 9.
        evneza.method_10566(RECIPES_KEY, recipeList.method_10612());
        nbt.method_10566(ROOT_KEY, evneza);

        return stack;
    }

    private static void applyHiddenGlint(class_1799 stack) {
        // Enchantment adds the glint, HideFlags hides the enchantment line
        stack.method_7978(class_1893.field_9119, 1);
        stack.method_7948().method_10569("HideFlags", 1);
    }

    /**
     * Serializes each line with class_2561.class_2562.method_10867 into a string tag and writes
     * the list as Lore under the display compound, replacing any earlier lore.
     */
    private static void setLore(class_1799 stack, List<class_2561> lines) {
        class_2499 lore = new class_2499();
        for (class_2561 line : lines) {
            lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(line)));
        }

        stack.method_7911("display").method_10566("Lore", lore);
    }

    /**
     * Reads a book's recipes with method_10553 into a mutable list; returns an empty mutable list
     * when the recipes key is missing.
     */
    private static List<class_2487> readRecipeNbt(class_1799 book) {
        class_2487 evneza = getEvnezaData(book);
        if (evneza == null || !evneza.method_10573(RECIPES_KEY, 9)) {
            return new ArrayList<>();
        }

        List<class_2487> recipes = new ArrayList<>();
        class_2499 list = evneza.method_10554(RECIPES_KEY, 10);
        // Reading stops at 450 entries, so a longer stored list is seen as its first 450.
        for (int i = 0; i < list.size() && i < MAX_RECIPES_PER_BOOK; i++) {
            recipes.add(list.method_10602(i).method_10553());
        }

        return recipes;
    }

    /**
     * Returns the paper's recipe compound via method_10553, or null when the stack is not a valid
     * recipe paper.
     */
    private static class_2487 getRecipeFromPaper(class_1799 paper) {
        if (!isRecipePaper(paper)) {
            return null;
        }

        class_2487 evneza = getEvnezaData(paper);
        return evneza == null ? null : evneza.method_10562(RECIPE_KEY).method_10553();
    }

    /**
     * Rebuilds a display record from a stored compound; returns empty if the output id no longer
     * resolves or no ingredient does.
     */
    private static Optional<RecipeView> toRecipeView(class_2487 recipe) {
        Optional<class_1792> outputItem = getItem(recipe.method_10558("output"));
        if (outputItem.isEmpty()) {
            return Optional.empty();
        }

        // Stack size is the stored count, raised to at least 1.
        class_1799 output = new class_1799(outputItem.get(), Math.max(1, recipe.method_10550("count")));
        List<IngredientView> ingredients = new ArrayList<>();

        class_2499 ingredientList = recipe.method_10554("ingredients", 10);
        for (int i = 0; i < ingredientList.size(); i++) {
            class_2487 ingredient = ingredientList.method_10602(i);
            List<class_1799> alternativeStacks = new ArrayList<>();
            class_2499 alternatives = ingredient.method_10554("alternatives", 10);

            // Alternatives whose ids are not registered are skipped one by one, so an ingredient
            // may show fewer items than were stored.
            for (int alternativeIndex = 0; alternativeIndex < alternatives.size(); alternativeIndex++) {
                class_2487 alternative = alternatives.method_10602(alternativeIndex);
                getItem(alternative.method_10558("item"))
                        .ifPresent(item -> alternativeStacks.add(new class_1799(item)));
            }
            // If no stored alternative resolves, the ingredient's own item id is tried as a single
            // fallback.
            if (alternativeStacks.isEmpty()) {
                getItem(ingredient.method_10558("item"))
                        .ifPresent(item -> alternativeStacks.add(new class_1799(item)));
            }

            // Ingredients with nothing resolvable are dropped rather than shown empty.
            if (!alternativeStacks.isEmpty()) {
                ingredients.add(new IngredientView(alternativeStacks, Math.max(alternativeStacks.size(), ingredient.method_10550("alternativeCount")), Math.max(1, ingredient.method_10550("count"))));
            }
        }

        if (ingredients.isEmpty()) {
            return Optional.empty();
        }

        // The first tool option also fills the record's tool and toolIcon fields.
        List<ToolView> toolOptions = buildToolViews(recipe);
        ToolView firstTool = toolOptions.isEmpty()
                ? new ToolView(class_2561.method_43471("screen.evneza.knowledge_recipe.tool.unknown"), class_1799.field_8037)
                : toolOptions.get(0);

        return Optional.of(new RecipeView(output, List.copyOf(ingredients), firstTool.name(), firstTool.icon(), recipe.method_10558("outputMod"), toolOptions));
    }

    /**
     * Stores a tools list on the selected recipe when two or more distinct tools make the same
     * output from the same ingredients; with only its own tool found, nothing is written.
     */
    private static void addToolAlternatives(class_2487 selected, List<class_2487> candidates) {
        String output = selected.method_10558("output");
        String ingredients = ingredientSignature(selected);
        class_2499 tools = new class_2499();
        Set<String> seen = new HashSet<>();

        // Collect every distinct tool that makes the same output from the same ingredients
        for (class_2487 candidate : candidates) {
            // The selected recipe is itself among the candidates, so its own tool is always
            // counted first.
            if (!output.equals(candidate.method_10558("output")) || !ingredients.equals(ingredientSignature(candidate))) {
                continue;
            }

            String toolKey = candidate.method_10558("toolKey");
            String toolFallback = candidate.method_10558("toolFallback");
            // Tools are considered equal only when both key and fallback match; separate modded
            // types that share an empty key stay distinct through their fallback ids.
            String key = toolKey + "\n" + toolFallback;
            if (!seen.add(key)) {
                continue;
            }

            class_2487 tool = new class_2487();
            tool.method_10582("toolKey", toolKey);
            tool.method_10582("toolFallback", toolFallback);
            tools.add(tool);
        }

        // E.g. one output made by smelting, smoking and campfire recipes with equal ingredients
        // yields three tool entries.
        if (tools.size() > 1) {
            selected.method_10566("tools", tools);
        }
    }

    /**
     * Builds an order-independent fingerprint of a recipe's stored ingredients, so two recipes
     * listing the same ingredients in different order compare equal.
     */
    private static String ingredientSignature(class_2487 recipe) {
        class_2499 ingredientList = recipe.method_10554("ingredients", 10);
        List<String> parts = new ArrayList<>();

        for (int i = 0; i < ingredientList.size(); i++) {
            class_2487 ingredient = ingredientList.method_10602(i);
            class_2499 alternatives = ingredient.method_10554("alternatives", 10);
            List<String> alternativeIds = new ArrayList<>();

            for (int j = 0; j < alternatives.size(); j++) {
                alternativeIds.add(alternatives.method_10602(j).method_10558("item"));
            }
            Collections.sort(alternativeIds);

            // Each part reads count, colon, then sorted alternative ids joined by "|", e.g.
            // "2:a|b" for two slots accepting a or b.
            parts.add(Math.max(1, ingredient.method_10550("count")) + ":" + String.join("|", alternativeIds));
        }

        // Sorting the parts removes dependence on ingredient order.
        Collections.sort(parts);
        return String.join("\n", parts);
    }

    /**
     * Always returns at least one entry: the tools list when present and non-empty, otherwise the
     * recipe's own tool.
     */
    private static List<ToolView> buildToolViews(class_2487 recipe) {
        List<ToolView> tools = new ArrayList<>();

        // The tools entry is read only when it has type id 9.
        if (recipe.method_10573("tools", 9)) {
            class_2499 toolList = recipe.method_10554("tools", 10);
            for (int i = 0; i < toolList.size(); i++) {
                class_2487 tool = toolList.method_10602(i);
                tools.add(toolViewFor(tool.method_10558("toolKey"), tool.method_10558("toolFallback")));
            }
        }

        if (tools.isEmpty()) {
            tools.add(toolViewFor(recipe.method_10558("toolKey"), recipe.method_10558("toolFallback")));
        }

        return List.copyOf(tools);
    }

    /**
     * Name choice: a non-empty tool key gives a translatable text; with an empty key the icon's
     * name is used, or the literal fallback id when no icon resolves.
     */
    private static ToolView toolViewFor(String toolKey, String toolFallback) {
        class_1799 toolIcon = toolItemFor(toolKey, toolFallback);
        class_2561 tool = toolKey.isEmpty()
                ? toolIcon.method_7960() ? class_2561.method_43470(toolFallback) : toolIcon.method_7964()
                : class_2561.method_43471(toolKey);

        return new ToolView(tool, toolIcon);
    }

    /**
     * The four vanilla tool keys map to fixed items; otherwise the fallback recipe-type id is used
     * to look up an item.
     */
    private static class_1799 toolItemFor(String toolKey, String toolFallback) {
        class_1792 knownTool = switch (toolKey) {
            case "screen.evneza.knowledge_recipe.tool.crafting" -> class_1802.field_8465;
            case "screen.evneza.knowledge_recipe.tool.smelting" -> class_1802.field_8732;
            case "screen.evneza.knowledge_recipe.tool.smoking" -> class_1802.field_16309;
            case "screen.evneza.knowledge_recipe.tool.campfire" -> class_1802.field_17346;
            default -> null;
        };
        if (knownTool != null) {
            return new class_1799(knownTool);
        }

        // Map modded recipe type ids to the block item that performs them
        String knownModdedTool = switch (toolFallback) {
            // Three recipe-type ids are rewritten to a different item id; any other fallback is
            // tried directly as an item id.
            case "farmersdelight:cooking" -> "farmersdelight:cooking_pot";
            case "farmersdelight:cutting" -> "farmersdelight:cutting_board";
            case "brewinandchewin:fermenting" -> "brewinandchewin:keg";
            default -> toolFallback;
        };

        // An unregistered id gives class_1799.field_8037, which toolViewFor reads as no icon.
        return getItem(knownModdedTool)
                .map(class_1799::new)
                .orElse(class_1799.field_8037);
    }

    /**
     * Returns null when the stack has no tag or when its evneza entry does not have type id 10.
     */
    private static class_2487 getEvnezaData(class_1799 stack) {
        class_2487 root = stack.method_7969();
        if (root == null) {
            return null;
        }

        if (!root.method_10573(ROOT_KEY, 10)) {
            return null;
        }

        return root.method_10562(ROOT_KEY);
    }

    /**
     * Any exception while building or looking up the id yields empty, so malformed stored strings
     * degrade to missing items instead of failing reads.
     */
    private static Optional<class_1792> getItem(String itemId) {
        try {
            return class_7923.field_41178.method_17966(new class_2960(itemId));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Falls back to a literal text of the id itself when the item is not registered.
     */
    private static class_2561 getItemName(String itemId) {
        return getItem(itemId)
                .map(item -> new class_1799(item).method_7964())
                .orElseGet(() -> class_2561.method_43470(itemId));
    }

    /**
     * Only these four recipe types get a translatable key; every other type gets an empty key,
     * which sends toolViewFor and toolItemFor to the fallback id.
     */
    private static String toolKeyFor(class_3956<?> type) {
        if (type == class_3956.field_17545) {
            return "screen.evneza.knowledge_recipe.tool.crafting";
        }
        if (type == class_3956.field_17546) {
            return "screen.evneza.knowledge_recipe.tool.smelting";
        }
        if (type == class_3956.field_17548) {
            return "screen.evneza.knowledge_recipe.tool.smoking";
        }
        if (type == class_3956.field_17549) {
            return "screen.evneza.knowledge_recipe.tool.campfire";
        }

        return "";
    }

    /**
     * Stores the type's registry id string, or "unknown" when none is returned.
     */
    private static String toolFallbackFor(class_3956<?> type) {
        class_2960 id = class_7923.field_41188.method_10221(type);
        return id == null ? "unknown" : id.toString();
    }

    /**
     * Display data for one book recipe; tool and toolIcon repeat the first entry of toolOptions.
     */
    public record RecipeView(
            class_1799 output,
            List<IngredientView> ingredients,
            class_2561 tool,
            class_1799 toolIcon,
            String sourceMod,
            List<ToolView> toolOptions
    ) {
        public RecipeView {
            toolOptions = List.copyOf(toolOptions);
        }
    }

    public record ToolView(class_2561 name, class_1799 icon) {
    }

    /**
     * The constructor normalizes values: alternativeCount is raised to at least the list size and
     * count to at least 1.
     */
    public record IngredientView(List<class_1799> alternatives, int alternativeCount, int count) {
        public IngredientView {
            alternatives = List.copyOf(alternatives);
            alternativeCount = Math.max(alternatives.size(), alternativeCount);
            count = Math.max(1, count);
        }
    }

    /**
     * Per-ingredient accumulator used only by buildIngredientList: capped alternative ids, their
     * full number, and the number of slots merged.
     */
    private record IngredientSummary(List<class_2960> alternatives, int alternativeCount, int count) {
    }
}
