/*
 * Shows a paged recipe book: a run of index pages listing recipe outputs in a grid, followed by
 * one detail page per recipe. A single page counter spans both kinds. Pages below the active
 * index-page count are index pages, and each later page maps to visibleRecipes at page minus that
 * count. Typing in the search field filters recipes by output name, rebuilds visibleRecipes and
 * returns to the first page. Rendering and mouse handling each recompute the same centred panel
 * geometry and grid layout, so the click hit tests must stay aligned with what the render methods
 * draw.
 */
package com.evneza.client;

import com.evneza.item.KnowledgeRecipeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/** Recipe-book style viewer with up to 50 index pages followed by full crafting pages. */
@Environment(EnvType.CLIENT)
public final class KnowledgeRecipeScreen extends class_437 {
    /**
     * Panel size caps. On a smaller screen the panel shrinks to leave a 10-pixel margin on each
     * side, e.g. a 300-wide screen gives a 280-wide panel.
     */
    private static final int PANEL_MAX_WIDTH = 420;
    private static final int PANEL_MAX_HEIGHT = 250;
    /**
     * Immutable snapshot of every recipe in display order; it is never filtered in place.
     */
    private final List<KnowledgeRecipeHelper.RecipeView> recipes;
    /**
     * Either the same list as recipes when there is no query, or an immutable filtered copy; all
     * page counts and index lookups use this list.
     */
    private List<KnowledgeRecipeHelper.RecipeView> visibleRecipes;
    private class_342 searchField;
    /**
     * Kept outside the field so the typed text can be restored when method_25426 builds a new
     * field.
     */
    private String searchQuery = "";
    /**
     * Zero-based page number across index and recipe pages; it can fall out of range after the
     * list shrinks and is clamped at the start of rendering.
     */
    private int page;

    /**
     * Creates a recipe-book screen for the provided recipes.
     *
     * @param recipes recipe pages in the order they should be displayed
     */
    public KnowledgeRecipeScreen(List<KnowledgeRecipeHelper.RecipeView> recipes) {
        super(class_2561.method_43471("screen.evneza.knowledge_recipe.title"));
        // List.copyOf makes the snapshot immutable and rejects null elements.
        this.recipes = List.copyOf(recipes);
        this.visibleRecipes = this.recipes;
    }

    @Override
    protected void method_25426() {
        // Same geometry formula as in rendering and click handling; the three copies must match or
        // clicks miss what is drawn.
        int panelWidth = Math.min(PANEL_MAX_WIDTH, this.field_22789 - 20);
        int panelHeight = Math.min(PANEL_MAX_HEIGHT, this.field_22790 - 20);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        this.searchField = new class_342(this.field_22793, panelX + 14, panelY + 29, panelWidth - 28, 18,
                class_2561.method_43471("screen.evneza.knowledge_recipe.search"));
        this.searchField.method_1880(40);
        this.searchField.method_1888(true);
        // Restoring the saved query keeps the filter text when the field is recreated.
        this.searchField.method_1852(this.searchQuery);
        this.searchField.method_47404(class_2561.method_43471("screen.evneza.knowledge_recipe.search_hint"));
        this.searchField.method_1863(value -> {
            // A null value counts as an empty query, which shows every recipe again; any change
            // sends the view back to the first index page.
            this.searchQuery = value == null ? "" : value;
            this.refreshSearchResults();
            this.page = 0;
        });
        this.method_25429(this.searchField);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);
        int panelWidth = Math.min(PANEL_MAX_WIDTH, this.field_22789 - 20);
        int panelHeight = Math.min(PANEL_MAX_HEIGHT, this.field_22790 - 20);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;

        context.method_25294(panelX - 3, panelY - 3, panelX + panelWidth + 3, panelY + panelHeight + 3, 0x88000000);
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xFFF3E5C3);
        context.method_49601(panelX, panelY, panelWidth, panelHeight, 0xFF6F4D2D);

        int activeIndexPages = this.getActiveIndexPageCount();
        // Clamp needed because a new search can shrink the total; with no matches the total is 1
        // (a single index page), so page becomes 0.
        if (this.page >= this.getTotalPages()) {
            this.page = Math.max(0, this.getTotalPages() - 1);
        }
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelY + 8, 0xFF5A3418);
        if (this.searchField != null) {
            this.searchField.method_25394(context, mouseX, mouseY, delta);
        }
        context.method_25292(panelX + 10, panelX + panelWidth - 11, panelY + 52, 0xFFB58A54);

        // Pages below activeIndexPages are index pages, the rest recipe pages; each renderer
        // returns the stack under the cursor, or null.
        class_1799 hovered = this.page < activeIndexPages
                ? this.renderIndexPage(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, activeIndexPages)
                : this.renderRecipePage(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, activeIndexPages);

        this.renderNavigation(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, activeIndexPages);
        // The tooltip is drawn after navigation so it sits above every other element.
        if (hovered != null) {
            context.method_51446(this.field_22793, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 drives paging and selection; other buttons go straight to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // A click inside the field is handed to it and consumed; any other left click first resets
        // the field through method_25365(false) and method_25395(null) before the paging and entry
        // checks run.
        if (this.searchField != null && this.searchField.method_25405(mouseX, mouseY)) {
            this.method_25395(this.searchField);
            this.searchField.method_25365(true);
            this.searchField.method_25402(mouseX, mouseY, button);
            return true;
        }
        if (this.searchField != null) {
            this.searchField.method_25365(false);
            this.method_25395(null);
        }
        int panelWidth = Math.min(PANEL_MAX_WIDTH, this.field_22789 - 20);
        int panelHeight = Math.min(PANEL_MAX_HEIGHT, this.field_22790 - 20);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        // The navigation row sits 25 pixels above the panel bottom, matching renderNavigation.
        int navY = panelY + panelHeight - 25;
        int activeIndexPages = this.getActiveIndexPageCount();
        // Previous and next act only when a page exists in that direction, mirroring the disabled
        // state drawn by drawNavigationButton.
        if (this.isInside(mouseX, mouseY, panelX + 12, navY, 24, 18) && this.page > 0) {
            this.page--;
            return true;
        }
        if (this.isInside(mouseX, mouseY, panelX + panelWidth - 36, navY, 24, 18)
                && this.page < this.getTotalPages() - 1) {
            this.page++;
            return true;
        }
        // The index button exists only on recipe pages; it jumps to recipeIndex /
        // INDEX_ENTRIES_PER_PAGE, e.g. recipe index 13 at 10 entries per page gives page 1.
        if (this.page >= activeIndexPages
                && this.isInside(mouseX, mouseY, panelX + panelWidth / 2 - 34, navY, 68, 18)) {
            int recipeIndex = this.page - activeIndexPages;
            this.page = recipeIndex / KnowledgeRecipeHelper.INDEX_ENTRIES_PER_PAGE;
            return true;
        }
        if (this.page < activeIndexPages) {
            // getIndexEntryAt returns an absolute index into visibleRecipes. Cells past the end of
            // a partly filled page give an index not below the list size and are ignored here.
            int clickedRecipe = this.getIndexEntryAt(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight);
            if (clickedRecipe >= 0 && clickedRecipe < this.visibleRecipes.size()) {
                this.page = activeIndexPages + clickedRecipe;
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.searchField != null && this.searchField.method_25370()) {
            // Key code 256 is consumed after method_25365(false) and never reaches the superclass;
            // other keys are offered to the field first.
            if (keyCode == 256) {
                this.searchField.method_25365(false);
                return true;
            }
            if (this.searchField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters go to the field only while method_25370 reports true for it.
        if (this.searchField != null && this.searchField.method_25370()
                && this.searchField.method_25400(chr, modifiers)) {
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private class_1799 renderIndexPage(class_332 context, int mouseX, int mouseY, int panelX, int panelY,
            int panelWidth, int panelHeight, int activeIndexPages) {
        // The header shows the one-based index page out of activeIndexPages, with a different
        // translation key while a query is active.
        context.method_27534(this.field_22793, class_2561.method_43469(
                this.isSearching() ? "screen.evneza.knowledge_recipe.search_index" : "screen.evneza.knowledge_recipe.index",
                this.page + 1, activeIndexPages), this.field_22789 / 2, panelY + 56, 0xFF5A3418);
        int start = this.page * KnowledgeRecipeHelper.INDEX_ENTRIES_PER_PAGE;
        int end = Math.min(this.visibleRecipes.size(), start + KnowledgeRecipeHelper.INDEX_ENTRIES_PER_PAGE);
        // An empty slice occurs on index pages beyond the recipe count when not searching, since
        // the index page count is then fixed, or when a search matches nothing.
        if (start >= end) {
            context.method_27534(this.field_22793, class_2561.method_43471(
                    this.isSearching() ? "screen.evneza.knowledge_recipe.no_results" : "screen.evneza.knowledge_recipe.empty"),
                    this.field_22789 / 2, panelY + panelHeight / 2 + 8, 0xFF6B6258);
            return null;
        }
        int columns = 2;
        int rows = 5;
        int contentX = panelX + 14;
        int contentY = panelY + 75;
        int columnWidth = (panelWidth - 28) / columns;
        // Row height is the space between header and navigation split over five rows, clamped to
        // 18..22; e.g. panelHeight 250 gives (250 - 107) / 5 = 28, clamped to 22.
        int cellHeight = Math.max(18, Math.min(22, (panelHeight - 107) / rows));
        class_1799 hovered = null;
        // Entries fill left to right, then down: local index 3 lands in column 1, row 1.
        for (int recipeIndex = start; recipeIndex < end; recipeIndex++) {
            int localIndex = recipeIndex - start;
            int column = localIndex % columns;
            int row = localIndex / columns;
            int cellX = contentX + column * columnWidth;
            int cellY = contentY + row * cellHeight;
            KnowledgeRecipeHelper.RecipeView recipe = this.visibleRecipes.get(recipeIndex);
            // The hit box is slightly smaller than the cell, so neighbouring entries leave a gap;
            // getIndexEntryAt tests the same box.
            boolean over = this.isInside(mouseX, mouseY, cellX, cellY, columnWidth - 5, cellHeight - 2);
            if (over) {
                context.method_25294(cellX - 2, cellY - 1, cellX + columnWidth - 7, cellY + cellHeight - 2, 0x44A87842);
                hovered = recipe.output();
            }
            context.method_51427(recipe.output(), cellX, cellY);
            context.method_51431(this.field_22793, recipe.output(), cellX, cellY);
            // Numbering uses the absolute position in visibleRecipes, so it continues across pages
            // and starts from 1 again within search results.
            this.drawTrimmedText(context, class_2561.method_43470((recipeIndex + 1) + ". ")
                    .method_10852(recipe.output().method_7964()), cellX + 21, cellY + 4, columnWidth - 30, 0xFF4D4338, false);
        }
        return hovered;
    }

    private class_1799 renderRecipePage(class_332 context, int mouseX, int mouseY, int panelX, int panelY,
            int panelWidth, int panelHeight, int activeIndexPages) {
        // Recipe pages map one to one onto visibleRecipes after the index pages; a page out of
        // that range draws no detail.
        int recipeIndex = this.page - activeIndexPages;
        if (recipeIndex < 0 || recipeIndex >= this.visibleRecipes.size()) {
            return null;
        }
        KnowledgeRecipeHelper.RecipeView recipe = this.visibleRecipes.get(recipeIndex);
        context.method_27534(this.field_22793, class_2561.method_43469("screen.evneza.knowledge_recipe.recipe_page",
                recipeIndex + 1, this.visibleRecipes.size()), this.field_22789 / 2, panelY + 56, 0xFF5A3418);
        class_1799 hovered = null;
        int outputX = panelX + 18;
        int outputY = panelY + 76;
        // The output is drawn at twice normal size by translating to outputX, outputY and scaling
        // by 2, with the transform restored afterwards. The 32x32 hover box below matches the
        // doubled 16-pixel icon.
        context.method_51448().method_22903();
        context.method_51448().method_46416(outputX, outputY, 0.0F);
        context.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        context.method_51427(recipe.output(), 0, 0);
        context.method_51431(this.field_22793, recipe.output(), 0, 0);
        context.method_51448().method_22909();
        if (this.isInside(mouseX, mouseY, outputX, outputY, 32, 32)) {
            hovered = recipe.output();
        }
        int detailX = outputX + 43;
        int detailWidth = panelX + panelWidth - detailX - 14;
        this.drawTrimmedText(context, class_2561.method_43469("screen.evneza.knowledge_recipe.result",
                recipe.output().method_7964()), detailX, panelY + 77, detailWidth, 0xFF7A3E16, true);
        this.drawTrimmedText(context, class_2561.method_43469("screen.evneza.knowledge_recipe.source", recipe.sourceMod()),
                detailX, panelY + 94, detailWidth, 0xFF6B6258, false);
        int toolY = panelY + 108;
        context.method_25294(detailX - 3, toolY - 2, detailX + detailWidth, toolY + 17, 0x55D6B77D);
        // The tool shown rotates among the options on the same timer as ingredient alternatives.
        KnowledgeRecipeHelper.ToolView toolView = this.getToolView(recipe);
        int toolTextX = detailX;
        // The label shifts right by 20 pixels only when an icon is drawn; otherwise it starts at
        // detailX.
        if (!toolView.icon().method_7960()) {
            context.method_51427(toolView.icon(), detailX, toolY - 1);
            context.method_51431(this.field_22793, toolView.icon(), detailX, toolY - 1);
            toolTextX += 20;
            if (this.isInside(mouseX, mouseY, detailX, toolY - 1, 16, 16)) {
                hovered = toolView.icon();
            }
        }
        // With more than one tool option, the label includes the option count alongside the tool
        // currently shown.
        class_2561 toolLabel = recipe.toolOptions().size() > 1
                ? class_2561.method_43469("screen.evneza.knowledge_recipe.tool_alternatives",
                recipe.toolOptions().size(), toolView.name())
                : class_2561.method_43469("screen.evneza.knowledge_recipe.tool", toolView.name());
        this.drawTrimmedText(context, toolLabel, toolTextX, toolY + 3, detailWidth - (toolTextX - detailX), 0xFF4D2F18, true);
        int ingredientsLabelY = panelY + 132;
        context.method_27535(this.field_22793, class_2561.method_43471("screen.evneza.knowledge_recipe.ingredients"),
                panelX + 14, ingredientsLabelY, 0xFF7A3E16);
        int contentX = panelX + 14;
        int contentY = ingredientsLabelY + 14;
        int columns = 2;
        int cellWidth = (panelWidth - 28) / columns;
        int cellHeight = 18;
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            KnowledgeRecipeHelper.IngredientView ingredientView = recipe.ingredients().get(i);
            // Adding i makes each ingredient start at a different alternative, e.g. cycle 7, i = 2
            // and 3 alternatives give 9 mod 3 = 0. Each ingredient needs at least one alternative,
            // since floorMod by 0 throws ArithmeticException.
            int optionIndex = Math.floorMod(this.getIngredientCycle() + i, ingredientView.alternatives().size());
            class_1799 ingredient = ingredientView.alternatives().get(optionIndex).method_7972();
            // The displayed stack takes the required count, so the hovered stack carries that
            // amount.
            ingredient.method_7939(ingredientView.count());
            int cellX = contentX + (i % columns) * cellWidth;
            int cellY = contentY + (i / columns) * cellHeight;
            int iconX = cellX;
            context.method_25294(cellX - 2, cellY - 1, cellX + cellWidth - 4, cellY + cellHeight - 1, 0x44FFFFFF);
            context.method_51427(ingredient, iconX, cellY);
            context.method_51431(this.field_22793, ingredient, iconX, cellY);
            // Ingredients with several alternatives use a translated label that includes the
            // alternative count; a single option shows its plain name followed by x and the count.
            class_2561 ingredientLabel = ingredientView.alternativeCount() > 1
                    ? class_2561.method_43469("screen.evneza.knowledge_recipe.ingredient_alternatives",
                    ingredientView.alternativeCount(), ingredientView.count(), ingredient.method_7964())
                    : class_2561.method_43470(ingredient.method_7964().getString() + " x" + ingredientView.count());
            this.drawTrimmedText(context, ingredientLabel, cellX + 20, cellY + 4, cellWidth - 24, 0xFF4D4338, false);
            // Hover covers the whole cell background, not just the icon.
            if (this.isInside(mouseX, mouseY, cellX - 2, cellY - 1, cellWidth - 2, cellHeight)) {
                hovered = ingredient;
            }
        }
        return hovered;
    }

    private KnowledgeRecipeHelper.ToolView getToolView(KnowledgeRecipeHelper.RecipeView recipe) {
        List<KnowledgeRecipeHelper.ToolView> tools = recipe.toolOptions();
        // Recipes without tool options fall back to a single view built from tool() and
        // toolIcon().
        if (tools.isEmpty()) {
            return new KnowledgeRecipeHelper.ToolView(recipe.tool(), recipe.toolIcon());
        }
        int index = Math.floorMod(this.getIngredientCycle(), tools.size());
        return tools.get(index);
    }

    private void refreshSearchResults() {
        String query = normalize(this.searchQuery);
        // A blank or whitespace-only query restores the full list by reference instead of copying
        // it.
        if (query.isBlank()) {
            this.visibleRecipes = this.recipes;
            return;
        }
        List<KnowledgeRecipeHelper.RecipeView> matched = new ArrayList<>();
        for (KnowledgeRecipeHelper.RecipeView recipe : this.recipes) {
            // Matching keeps the original recipe order.
            if (this.matchesSearch(recipe, query)) {
                matched.add(recipe);
            }
        }
        this.visibleRecipes = List.copyOf(matched);
    }

    private boolean matchesSearch(KnowledgeRecipeHelper.RecipeView recipe, String query) {
        // Case-insensitive substring match on the output's display name only; ingredients, tools
        // and source are not searched.
        return normalize(recipe.output().method_7964().getString()).contains(query);
    }

    private static String normalize(String value) {
        // Locale.ROOT keeps lowercasing independent of the user's locale.
        return value == null ? "" : value.toLowerCase(Locale.ROOT).trim();
    }

    private boolean isSearching() {
        return !normalize(this.searchQuery).isBlank();
    }

    private int getActiveIndexPageCount() {
        // Without a query the index has INDEX_PAGE_COUNT pages, even when some of them are empty.
        if (!this.isSearching()) {
            return KnowledgeRecipeHelper.INDEX_PAGE_COUNT;
        }
        // Ceiling division, clamped to at least 1 so an empty result still has an index page for
        // the no-results message, and to at most INDEX_PAGE_COUNT; e.g. 23 matches at 10 per page
        // give (23 + 9) / 10 = 3.
        int pages = (this.visibleRecipes.size() + KnowledgeRecipeHelper.INDEX_ENTRIES_PER_PAGE - 1) / KnowledgeRecipeHelper.INDEX_ENTRIES_PER_PAGE;
        return Math.max(1, Math.min(KnowledgeRecipeHelper.INDEX_PAGE_COUNT, pages));
    }

    /** Advances once every 30 world ticks, falling back to wall-clock time outside a world. */
    private long getIngredientCycle() {
        // Outside a world, milliseconds / 50 gives 20 steps per second, so dividing by 30 changes
        // the cycle every 1.5 seconds.
        long ticks = this.field_22787 != null && this.field_22787.field_1687 != null
                ? this.field_22787.field_1687.method_8510()
                : System.currentTimeMillis() / 50L;
        return ticks / 30L;
    }

    private void renderNavigation(class_332 context, int mouseX, int mouseY, int panelX, int panelY,
            int panelWidth, int panelHeight, int activeIndexPages) {
        int navY = panelY + panelHeight - 25;
        this.drawNavigationButton(context, mouseX, mouseY, panelX + 12, navY, 24, 18, "<", this.page > 0);
        this.drawNavigationButton(context, mouseX, mouseY, panelX + panelWidth - 36, navY, 24, 18, ">",
                this.page < this.getTotalPages() - 1);
        // The index button is drawn only on recipe pages, at the same spot the click handler
        // tests.
        if (this.page >= activeIndexPages) {
            int buttonX = panelX + panelWidth / 2 - 34;
            boolean hovered = this.isInside(mouseX, mouseY, buttonX, navY, 68, 18);
            context.method_25294(buttonX, navY, buttonX + 68, navY + 18, hovered ? 0xFFB9874F : 0xFF9A6C3B);
            context.method_27534(this.field_22793,
                    class_2561.method_43471("screen.evneza.knowledge_recipe.index_button"),
                    buttonX + 34, navY + 5, 0xFFFFFFFF);
        }
        // The footer counts every page, index pages included, so its number differs from the
        // recipe number in the header.
        context.method_27534(this.field_22793, class_2561.method_43469("screen.evneza.knowledge_recipe.page",
                this.page + 1, this.getTotalPages()), this.field_22789 / 2, panelY + panelHeight - 36, 0xFF6B6258);
    }

    private void drawNavigationButton(class_332 context, int mouseX, int mouseY, int x, int y, int buttonWidth,
            int buttonHeight, String label, boolean enabled) {
        // Disabled buttons never show a hover colour and use a greyed fill and text.
        boolean hovered = enabled && this.isInside(mouseX, mouseY, x, y, buttonWidth, buttonHeight);
        int color = !enabled ? 0xFF8B8175 : (hovered ? 0xFFB9874F : 0xFF9A6C3B);
        context.method_25294(x, y, x + buttonWidth, y + buttonHeight, color);
        context.method_25300(this.field_22793, label, x + buttonWidth / 2, y + 5, enabled ? 0xFFFFFFFF : 0xFFBEB5AA);
    }

    private int getIndexEntryAt(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        int contentX = panelX + 14;
        int contentY = panelY + 75;
        int columnWidth = (panelWidth - 28) / 2;
        int cellHeight = Math.max(18, Math.min(22, (panelHeight - 107) / 5));
        // Walks all INDEX_ENTRIES_PER_PAGE cells using the two-column layout and hit box of
        // renderIndexPage. It returns the first hit, or -1 when the cursor is on no cell.
        for (int localIndex = 0; localIndex < KnowledgeRecipeHelper.INDEX_ENTRIES_PER_PAGE; localIndex++) {
            int cellX = contentX + (localIndex % 2) * columnWidth;
            int cellY = contentY + (localIndex / 2) * cellHeight;
            if (this.isInside(mouseX, mouseY, cellX, cellY, columnWidth - 5, cellHeight - 2)) {
                return this.page * KnowledgeRecipeHelper.INDEX_ENTRIES_PER_PAGE + localIndex;
            }
        }
        return -1;
    }

    private int getTotalPages() {
        return this.getActiveIndexPageCount() + this.visibleRecipes.size();
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds exclude the right and bottom edges, so adjacent boxes never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawTrimmedText(class_332 context, class_2561 text, int x, int y, int maxWidth, int color, boolean shadow) {
        String value = text.getString();
        // Text wider than maxWidth is cut so that the text plus "..." fits. If maxWidth is
        // narrower than the ellipsis, the cut width clamps to 0 and only "..." remains.
        if (this.field_22793.method_1727(value) > maxWidth) {
            value = this.field_22793.method_27523(value, Math.max(0, maxWidth - this.field_22793.method_1727("..."))) + "...";
        }
        context.method_51433(this.field_22793, value, x, y, color, shadow);
    }
}
