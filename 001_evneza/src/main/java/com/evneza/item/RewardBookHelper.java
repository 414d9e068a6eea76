/*
 * Builds reward-book stacks, decides whether a book may go onto an item, applies it, and reports
 * whether an applied effect is present and able to fire. A book's id is read from its evneza
 * compound or, failing that, matched from its lore text. canApplyBook gates applyBook by that id,
 * by a per-item enchantment limit and by item-kind tests. applyBook and createRewardBook both
 * rewrite the display Lore through the shared getLore and setLore pair. registerCreativeBooks adds
 * the three books to the combat creative group.
 */
package com.evneza.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_124;
import net.minecraft.class_1761;
import net.minecraft.class_1772;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1839;
import net.minecraft.class_1889;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Reward books are all one item type, told apart by a string id under evneza.reward_book. Items a
 * book is applied to record that id as a boolean under evneza.custom_enchants. The three
 * constants serve as both stored ids and switch labels, so renaming one changes the saved data it
 * matches.
 */
public final class RewardBookHelper {
    public static final String SCRATCH = "scratch";
    public static final String BLEEDING = "bleeding";
    public static final String WATCHFUL_SHIELD = "watchful_shield";

    /**
     * Nesting: the root compound holds ROOT_KEY, which holds BOOK_KEY on books and
     * CUSTOM_ENCHANTS_KEY on items a book was applied to.
     */
    private static final String ROOT_KEY = "evneza";
    private static final String BOOK_KEY = "reward_book";
    private static final String CUSTOM_ENCHANTS_KEY = "custom_enchants";
    /**
     * Cap on vanilla enchantments plus custom ids. Example: 3 vanilla and no custom gives 3 + 0 +
     * 1 = 4, which is allowed; 3 vanilla and 1 custom gives 5, which is refused.
     */
    private static final int MAX_TOTAL_ENCHANTS = 4;
    private static final class_5321<class_1761> COMBAT_GROUP_KEY =
        class_5321.method_29179(class_7924.field_44688, new class_2960("minecraft", "combat"));

    private RewardBookHelper() {
    }

    /**
     * Each time the combat group's entries are built, fresh stacks from creativeStacks are placed
     * after the class_1802.field_8598 entries.
     */
    public static void registerCreativeBooks() {
        ItemGroupEvents.modifyEntriesEvent(COMBAT_GROUP_KEY).register(entries ->
            entries.addAfter(class_1802.field_8598, creativeStacks(), class_1761.class_7705.field_40191)
        );
    }

    public static class_1799 createScratchBook() {
        return createRewardBook(
            SCRATCH,
            "item.evneza.reward_book.scratch",
            List.of(
                class_2561.method_43471("item.evneza.reward_book.scratch.line1").method_27692(class_124.field_1080),
                class_2561.method_43471("item.evneza.reward_book.scratch.line2").method_27692(class_124.field_1063)
            )
        );
    }

    public static class_1799 createBleedingBook() {
        return createRewardBook(
            BLEEDING,
            "item.evneza.reward_book.bleeding",
            List.of(
                class_2561.method_43471("item.evneza.reward_book.bleeding.line1").method_27692(class_124.field_1080),
                class_2561.method_43471("item.evneza.reward_book.bleeding.line2").method_27692(class_124.field_1063)
            )
        );
    }

    public static class_1799 createWatchfulShieldBook() {
        return createRewardBook(
            WATCHFUL_SHIELD,
            "item.evneza.reward_book.watchful_shield",
            List.of(
                class_2561.method_43471("item.evneza.reward_book.watchful_shield.line1").method_27692(class_124.field_1080),
                class_2561.method_43471("item.evneza.reward_book.watchful_shield.line2").method_27692(class_124.field_1063)
            )
        );
    }

    /**
     * True exactly when getRewardBookId finds an id, by either the stored tag or the lore scan.
     */
    public static boolean isCustomRewardBook(class_1799 stack) {
        return !getRewardBookId(stack).isEmpty();
    }

    /**
     * An empty string means "not a reward book". The stored id wins, and the lore scan runs only
     * when it is missing or empty.
     */
    public static String getRewardBookId(class_1799 stack) {
        var root = stack.method_7969();
        if (root != null && root.method_10545(ROOT_KEY)) {
            var shopData = root.method_10562(ROOT_KEY);
            String id = shopData.method_10558(BOOK_KEY);
            if (!id.isEmpty()) {
                return id;
            }
        }

        return getRewardBookIdFromLegacyLore(stack);
    }

    private static String getRewardBookIdFromLegacyLore(class_1799 stack) {
        // Only the item type that createRewardBook uses can carry an id in its lore.
        if (stack.method_7909() != class_1802.field_8598) {
            return "";
        }
        var display = stack.method_7941("display");
        if (display == null || !display.method_10573("Lore", 9)) {
            return "";
        }

        // The raw JSON text of each line is searched, so a translation key inside a serialized
        // line matches, and so does literal text. Lines are tried in order and the first hit wins.
        // Within a line, scratch is tested before bleeding and bleeding before watchful shield, so
        // a line holding both "scratch" and "wolf bite" yields SCRATCH.
        var loreList = display.method_10554("Lore", 8);
        for (int i = 0; i < loreList.size(); i++) {
            String raw = loreList.method_10608(i);
            // Each id has three tests: its translation key, a fixed non-Latin fragment, and an
            // English phrase matched after lowercasing. createRewardBook's name line uses the same
            // key, so its books match here too.
            if (raw.contains("item.evneza.reward_book.scratch") || raw.contains("抓挠") || raw.toLowerCase(java.util.Locale.ROOT).contains("scratch")) {
                return SCRATCH;
            }
            if (raw.contains("item.evneza.reward_book.bleeding") || raw.contains("狼咬") || raw.toLowerCase(java.util.Locale.ROOT).contains("wolf bite")) {
                return BLEEDING;
            }
            if (raw.contains("item.evneza.reward_book.watchful_shield") || raw.contains("毛绒盾牌") || raw.toLowerCase(java.util.Locale.ROOT).contains("plush shield")) {
                return WATCHFUL_SHIELD;
            }
        }

        return "";
    }

    public static boolean canApplyBook(class_1799 target, class_1799 book, class_5455 registryManager) {
        String bookId = getRewardBookId(book);
        // An empty target is refused before any tag lookup.
        if (bookId.isEmpty() || target.method_7960()) {
            return false;
        }

        // Each id can be applied once per item, so a second copy of the same book is refused.
        if (hasCustomEnchant(target, bookId)) {
            return false;
        }

        // Adding one id must keep the total within MAX_TOTAL_ENCHANTS.
        if (wouldExceedEnchantLimit(target, 1)) {
            return false;
        }

        return switch (bookId) {
            case SCRATCH -> isMeleeWeaponLike(target);
            // Bleeding also needs level 0 of the two class_1893 enchantments read here.
            // canBleedingActivate repeats this test at use time, so adding either one later stops
            // the effect without removing the stored flag.
            case BLEEDING -> isWeaponLike(target)
                && class_1890.method_8225(class_1893.field_9118, target) <= 0
                && class_1890.method_8225(class_1893.field_9103, target) <= 0;
            case WATCHFUL_SHIELD -> isShieldLike(target);
            // Any stored id other than the three constants is never applicable.
            default -> false;
        };
    }

    /**
     * Returns the empty stack when refused. Works on a copy, so target is left unchanged, and
     * existing evneza data and other custom ids are merged in, not replaced.
     */
    public static class_1799 applyBook(class_1799 target, class_1799 book, class_5455 registryManager) {
        if (!canApplyBook(target, book, registryManager)) {
            return class_1799.field_8037;
        }

        String bookId = getRewardBookId(book);
        class_1799 result = target.method_7972();
        var root = result.method_7948();
        var shopData = root.method_10545(ROOT_KEY) ? root.method_10562(ROOT_KEY) : new class_2487();
        var customEnchants = shopData.method_10545(CUSTOM_ENCHANTS_KEY)
            ? shopData.method_10562(CUSTOM_ENCHANTS_KEY)
            : new class_2487();
        // canApplyBook already refused ids flagged true, so this sets the flag for a new effect; a
        // key present but false is overwritten, not added.
        customEnchants.method_10556(bookId, true);
        shopData.method_10566(CUSTOM_ENCHANTS_KEY, customEnchants);
        root.method_10566(ROOT_KEY, shopData);
        appendAppliedLore(result, bookId);
        return result;
    }

    public static boolean hasScratch(class_1799 stack) {
        return hasCustomEnchant(stack, SCRATCH);
    }

    /**
     * The item kind is checked again at use time, not only when the book is applied.
     */
    public static boolean canScratchActivate(class_1799 stack) {
        return hasScratch(stack) && isMeleeWeaponLike(stack);
    }

    public static boolean hasBleeding(class_1799 stack) {
        return hasCustomEnchant(stack, BLEEDING);
    }

    public static boolean hasWatchfulShield(class_1799 stack) {
        return hasCustomEnchant(stack, WATCHFUL_SHIELD);
    }

    public static boolean canBleedingActivate(class_1799 stack, class_5455 registryManager) {
        return hasBleeding(stack)
            && class_1890.method_8225(class_1893.field_9118, stack) <= 0
            && class_1890.method_8225(class_1893.field_9103, stack) <= 0;
    }

    /**
     * Returns false when either the evneza compound or its custom_enchants compound is absent;
     * otherwise reads the flag stored under enchantId.
     */
    private static boolean hasCustomEnchant(class_1799 stack, String enchantId) {
        var root = stack.method_7969();
        if (root == null || !root.method_10545(ROOT_KEY)) {
            return false;
        }

        var shopData = root.method_10562(ROOT_KEY);
        if (!shopData.method_10545(CUSTOM_ENCHANTS_KEY)) {
            return false;
        }

        return shopData.method_10562(CUSTOM_ENCHANTS_KEY).method_10577(enchantId);
    }

    private static int getTotalEnchantCount(class_1799 stack) {
        return getVanillaEnchantCount(stack) + getCustomEnchantCount(stack);
    }

    private static int getVanillaEnchantCount(class_1799 stack) {
        return class_1890.method_8222(stack).size();
    }

    private static boolean wouldExceedEnchantLimit(class_1799 stack, int additionalCustomEnchants) {
        return getTotalEnchantCount(stack) + additionalCustomEnchants > MAX_TOTAL_ENCHANTS;
    }

    /**
     * Counts keys, not true flags, so every entry under custom_enchants counts toward the limit
     * whatever its value.
     */
    private static int getCustomEnchantCount(class_1799 stack) {
        var root = stack.method_7969();
        if (root == null || !root.method_10545(ROOT_KEY)) {
            return 0;
        }

        var shopData = root.method_10562(ROOT_KEY);
        if (!shopData.method_10545(CUSTOM_ENCHANTS_KEY)) {
            return 0;
        }

        return shopData.method_10562(CUSTOM_ENCHANTS_KEY).method_10541().size();
    }

    /**
     * Any non-empty, non-shield stack for which method_7963 holds counts as a weapon here.
     */
    private static boolean isWeaponLike(class_1799 stack) {
        return !stack.method_7960() && !isShieldLike(stack) && stack.method_7963();
    }

    private static boolean isMeleeWeaponLike(class_1799 stack) {
        if (!isWeaponLike(stack)) {
            return false;
        }

        // Stacks whose use action is one of the three class_1839 values listed are not melee.
        class_1839 action = stack.method_7976();
        return action != class_1839.field_8953
            && action != class_1839.field_8947
            && action != class_1839.field_8951;
    }

    /**
     * An instance of class_1819 always counts. Any other item counts only if its registry path
     * contains "shield" after lowercasing and method_7963 holds, for example a path such as
     * iron_shield.
     */
    private static boolean isShieldLike(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }

        if (stack.method_7909() instanceof class_1819) {
            return true;
        }

        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832().toLowerCase(java.util.Locale.ROOT);
        return stack.method_7963() && path.contains("shield");
    }

    private static void appendAppliedLore(class_1799 stack, String bookId) {
        List<class_2561> lines = getLore(stack);
        // Known ids use the same translation key as the book's name line; an unknown id falls back
        // to its literal text.
        class_2561 appliedLine = switch (bookId) {
            case SCRATCH -> class_2561.method_43471("item.evneza.reward_book.scratch").method_27692(class_124.field_1065);
            case BLEEDING -> class_2561.method_43471("item.evneza.reward_book.bleeding").method_27692(class_124.field_1065);
            case WATCHFUL_SHIELD -> class_2561.method_43471("item.evneza.reward_book.watchful_shield").method_27692(class_124.field_1065);
            default -> class_2561.method_43470(bookId).method_27692(class_124.field_1065);
        };

        // Equality of the built text decides duplicates, so reapplying the same id leaves one
        // line. The whole list is then written back, which re-serializes every kept line and drops
        // any line getLore could not parse.
        boolean alreadyPresent = lines.stream().anyMatch(line -> line.equals(appliedLine));
        if (!alreadyPresent) {
            lines.add(appliedLine);
        }
        setLore(stack, lines);
    }

    /**
     * The lore holds the name line first, then the given lines. The id is written last, after the
     * anchor, into whatever evneza compound exists.
     */
    private static class_1799 createRewardBook(String bookId, String nameKey, List<class_2561> lore) {
        class_1799 stack = new class_1799(class_1802.field_8598);
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471(nameKey).method_27692(class_124.field_1065));
        lines.addAll(lore);
        setLore(stack, lines);
        applyHiddenVisualAnchor(stack, bookId);

        var root = stack.method_7948();
        var shopData = root.method_10545(ROOT_KEY) ? root.method_10562(ROOT_KEY) : new class_2487();
        shopData.method_10582(BOOK_KEY, bookId);
        root.method_10566(ROOT_KEY, shopData);
        return stack;
    }

    /**
     * Adds a level-1 enchantment, chosen per id, to the book stack through class_1772.method_7807;
     * unknown ids get none.
     */
    private static void applyHiddenVisualAnchor(class_1799 stack, String bookId) {
        class_1889 anchorEnchant = switch (bookId) {
            case SCRATCH -> new class_1889(class_1893.field_9125, 1);
            case BLEEDING -> new class_1889(class_1893.field_9118, 1);
            case WATCHFUL_SHIELD -> new class_1889(class_1893.field_9101, 1);
            default -> null;
        };
        if (anchorEnchant != null) {
            class_1772.method_7807(stack, anchorEnchant);
        }

        var root = stack.method_7948();
        // ORs 32 into HideFlags, so bits already set there are kept.
        root.method_10569("HideFlags", root.method_10550("HideFlags") | 32);
    }

    /**
     * Returns a new mutable list, empty when there is no display compound or no Lore list of the
     * expected type. Entries that fail to parse as JSON, or parse to null, are skipped.
     */
    private static List<class_2561> getLore(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        var display = stack.method_7941("display");
        if (display == null || !display.method_10573("Lore", 9)) {
            return lines;
        }

        var loreList = display.method_10554("Lore", 8);
        for (int i = 0; i < loreList.size(); i++) {
            String json = loreList.method_10608(i);
            try {
                class_2561 line = class_2561.class_2562.method_10877(json);
                if (line != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        }
        return lines;
    }

    /**
     * Replaces the whole Lore list with one JSON string per line, in list order, so callers must
     * pass every line they want to keep.
     */
    private static void setLore(class_1799 stack, List<class_2561> lines) {
        var display = stack.method_7911("display");
        var lore = new class_2499();
        for (class_2561 line : lines) {
            lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(line)));
        }
        display.method_10566("Lore", lore);
    }

    /**
     * Builds new stacks on every call, so each event invocation gets its own.
     */
    private static List<class_1799> creativeStacks() {
        return List.of(
            createScratchBook(),
            createBleedingBook(),
            createWatchfulShieldBook()
        );
    }
}
