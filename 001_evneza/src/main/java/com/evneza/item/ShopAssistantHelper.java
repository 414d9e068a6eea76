/*
 * Builds spawn-egg stacks for eight assistant variants, recognises them again by a true flag
 * stored in the stack's NBT, and turns spawned villagers, cats, wolves and foxes into assistants
 * by adding string tags, a default name and variant-specific settings. Every create*SpawnEgg
 * method goes through createAssistantEgg to write its flag, and every is*Egg method reads the flag
 * back through hasEggFlag. The public mark* paths all add ENTITY_TAG, and most also add a variant
 * tag; the is* entity checks read these tags later. enforceAssistantRole,
 * enforceAnimalAssistantAge and suppressBellBehavior act only on entities that already carry the
 * tags, so a mark* call must come first.
 */
package com.evneza.item;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_124;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3852;
import net.minecraft.class_4019;
import net.minecraft.class_4095;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Handles the assistant spawn eggs and entities. Eggs carry a boolean flag inside a "evneza"
 * compound, and spawned entities carry string tags that the is* methods check.
 */
public final class ShopAssistantHelper {
	/**
	 * Tag shared by every assistant kind: each public mark* path adds it, and enforceAssistantRole
	 * and suppressBellBehavior return early without it.
	 */
	public static final String ENTITY_TAG = "evneza.shop_assistant";
	public static final String MINI_ENTITY_TAG = "evneza.mini_shop_assistant";
	public static final String CAT_ENTITY_TAG = "evneza.cat_shop_assistant";
	public static final String DOG_ENTITY_TAG = "evneza.dog_shop_assistant";
	public static final String FOX_ENTITY_TAG = "evneza.fox_shop_assistant";
	public static final String BABY_ANIMAL_ENTITY_TAG = "evneza.baby_animal_shop_assistant";

	/**
	 * Name of the compound in the stack's NBT that holds the egg flags; each *_EGG_KEY below is a
	 * key inside it, not at the top level.
	 */
	private static final String ROOT_KEY = "evneza";
	private static final String ASSISTANT_EGG_KEY = "shop_assistant_egg";
	private static final String MINI_ASSISTANT_EGG_KEY = "mini_shop_assistant_egg";
	private static final String CAT_ASSISTANT_EGG_KEY = "cat_shop_assistant_egg";
	private static final String DOG_ASSISTANT_EGG_KEY = "dog_shop_assistant_egg";
	private static final String FOX_ASSISTANT_EGG_KEY = "fox_shop_assistant_egg";
	private static final String BABY_CAT_ASSISTANT_EGG_KEY = "baby_cat_shop_assistant_egg";
	private static final String BABY_DOG_ASSISTANT_EGG_KEY = "baby_dog_shop_assistant_egg";
	private static final String BABY_FOX_ASSISTANT_EGG_KEY = "baby_fox_shop_assistant_egg";
	/**
	 * Registry key of the vanilla spawn_eggs creative tab, which registerCreativeEgg extends.
	 */
	private static final class_5321<class_1761> SPAWN_EGGS_GROUP_KEY = class_5321.method_29179(
			class_7924.field_44688,
			new class_2960("minecraft", "spawn_eggs")
	);

	private ShopAssistantHelper() {
	}

	/**
	 * Each pair is added after the same anchor item, so the second egg added lands directly after
	 * the anchor, ahead of the first. The mini egg therefore comes before the plain assistant egg,
	 * and each baby egg before its adult.
	 */
	public static void registerCreativeEgg() {
		ItemGroupEvents.modifyEntriesEvent(SPAWN_EGGS_GROUP_KEY).register(entries -> {
			entries.addAfter(class_1802.field_8086, createSpawnEgg());
			entries.addAfter(class_1802.field_8086, createMiniSpawnEgg());
			entries.addAfter(class_1802.field_16314, createCatSpawnEgg());
			entries.addAfter(class_1802.field_16314, createBabyCatSpawnEgg());
			entries.addAfter(class_1802.field_8485, createDogSpawnEgg());
			entries.addAfter(class_1802.field_8485, createBabyDogSpawnEgg());
			entries.addAfter(class_1802.field_18005, createFoxSpawnEgg());
			entries.addAfter(class_1802.field_18005, createBabyFoxSpawnEgg());
		});
	}

	public static class_1799 createFoxSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_18005,
				"item.evneza.fox_shop_assistant_spawn_egg",
				"item.evneza.fox_shop_assistant_spawn_egg.line1",
				FOX_ASSISTANT_EGG_KEY
		);
	}

	public static class_1799 createDogSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_8485,
				"item.evneza.dog_shop_assistant_spawn_egg",
				"item.evneza.dog_shop_assistant_spawn_egg.line1",
				DOG_ASSISTANT_EGG_KEY
		);
	}

	public static class_1799 createCatSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_16314,
				"item.evneza.cat_shop_assistant_spawn_egg",
				"item.evneza.cat_shop_assistant_spawn_egg.line1",
				CAT_ASSISTANT_EGG_KEY
		);
	}

	public static class_1799 createSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_8086,
				"item.evneza.shop_assistant_spawn_egg",
				"item.evneza.shop_assistant_spawn_egg.line1",
				ASSISTANT_EGG_KEY
		);
	}

	/**
	 * Same base item as createSpawnEgg, so MINI_ASSISTANT_EGG_KEY is the only thing that tells the
	 * two stacks apart.
	 */
	public static class_1799 createMiniSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_8086,
				"item.evneza.mini_shop_assistant_spawn_egg",
				"item.evneza.mini_shop_assistant_spawn_egg.line1",
				MINI_ASSISTANT_EGG_KEY
		);
	}

	/**
	 * Shares its base item with createFoxSpawnEgg; the baby and adult fox eggs differ only in
	 * their flag key.
	 */
	public static class_1799 createBabyFoxSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_18005,
				"item.evneza.baby_fox_shop_assistant_spawn_egg",
				"item.evneza.baby_fox_shop_assistant_spawn_egg.line1",
				BABY_FOX_ASSISTANT_EGG_KEY
		);
	}

	public static class_1799 createBabyDogSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_8485,
				"item.evneza.baby_dog_shop_assistant_spawn_egg",
				"item.evneza.baby_dog_shop_assistant_spawn_egg.line1",
				BABY_DOG_ASSISTANT_EGG_KEY
		);
	}

	public static class_1799 createBabyCatSpawnEgg() {
		return createAssistantEgg(
				class_1802.field_16314,
				"item.evneza.baby_cat_shop_assistant_spawn_egg",
				"item.evneza.baby_cat_shop_assistant_spawn_egg.line1",
				BABY_CAT_ASSISTANT_EGG_KEY
		);
	}

	/**
	 * The base item is the plain vanilla egg, so only the flag under evneza/flagKey tells the
	 * variants apart. An existing evneza compound is reused so its other keys are kept.
	 */
	private static class_1799 createAssistantEgg(class_1792 item, String nameKey, String loreKey, String flagKey) {
		class_1799 stack = new class_1799(item);
		stack.method_7977(class_2561.method_43471(nameKey).method_27692(class_124.field_1065));
		setLore(stack, List.of(class_2561.method_43471(loreKey).method_27692(class_124.field_1080)));
		// The root is used without a null check here, unlike the nullable read in hasEggFlag,
		// because the flag must be written onto a stack that may have no tag yet.
		class_2487 root = stack.method_7948();
		class_2487 evneza = root.method_10545(ROOT_KEY)
				? root.method_10562(ROOT_KEY)
				: new class_2487();
		// Only this variant's key is set; the other variant keys stay unset, so their is*Egg
		// checks return false for this stack.
		evneza.method_10556(flagKey, true);
		// Putting the compound back is needed when it was just created; for a reused compound it
		// rewrites the same entry.
		root.method_10566(ROOT_KEY, evneza);
		return stack;
	}

	public static boolean isShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, ASSISTANT_EGG_KEY);
	}

	public static boolean isMiniShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, MINI_ASSISTANT_EGG_KEY);
	}

	public static boolean isCatShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, CAT_ASSISTANT_EGG_KEY);
	}

	public static boolean isDogShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, DOG_ASSISTANT_EGG_KEY);
	}

	public static boolean isFoxShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, FOX_ASSISTANT_EGG_KEY);
	}

	public static boolean isBabyCatShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, BABY_CAT_ASSISTANT_EGG_KEY);
	}

	public static boolean isBabyDogShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, BABY_DOG_ASSISTANT_EGG_KEY);
	}

	public static boolean isBabyFoxShopAssistantEgg(class_1799 stack) {
		return hasEggFlag(stack, BABY_FOX_ASSISTANT_EGG_KEY);
	}

	/**
	 * Returns true only when the item is one of the four base items the create methods use and
	 * evneza/key is true. Example: a createCatSpawnEgg stack passes the item check, finds the
	 * evneza compound, and returns true for CAT_ASSISTANT_EGG_KEY but false for
	 * BABY_CAT_ASSISTANT_EGG_KEY, which was never set on it.
	 */
	private static boolean hasEggFlag(class_1799 stack, String key) {
		if (!stack.method_31574(class_1802.field_8086)
				&& !stack.method_31574(class_1802.field_16314)
				&& !stack.method_31574(class_1802.field_8485)
				&& !stack.method_31574(class_1802.field_18005)) {
			return false;
		}

		// A stack with a null tag, or with a tag but no evneza compound, returns false before the
		// nested read.
		class_2487 root = stack.method_7969();
		if (root == null || !root.method_10545(ROOT_KEY)) {
			return false;
		}

		return root.method_10562(ROOT_KEY).method_10577(key);
	}

	/**
	 * Stores each line as a serialised text string under display/Lore, replacing any existing Lore
	 * entry instead of appending to it.
	 */
	private static void setLore(class_1799 stack, List<class_2561> lore) {
		class_2487 display = stack.method_7911("display");
		class_2499 loreList = new class_2499();
		for (class_2561 line : lore) {
			loreList.add(class_2519.method_23256(class_2561.class_2562.method_10867(line)));
		}
		display.method_10566("Lore", loreList);
	}

	/**
	 * Leaves a chosen name alone: it renames only when the entity has no name or its name is one
	 * this class assigns. That is what lets markAsMiniShopAssistant replace the plain assistant
	 * name set a moment earlier.
	 */
	private static void setDefaultAssistantNameIfNeeded(class_1297 entity, class_2561 defaultName) {
		class_2561 currentName = entity.method_5797();
		if (currentName != null && !isGeneratedAssistantName(currentName)) {
			return;
		}

		entity.method_5665(defaultName);
		entity.method_5880(false);
	}

	/**
	 * Only names whose content is a class_2588 with one of the listed keys count as generated; any
	 * other name, even one with the same visible text, returns false and is kept.
	 */
	private static boolean isGeneratedAssistantName(class_2561 name) {
		if (!(name.method_10851() instanceof class_2588 content)) {
			return false;
		}

		return switch (content.method_11022()) {
			case "entity.evneza.shop_assistant",
					"entity.evneza.mini_shop_assistant",
					"entity.evneza.cat_shop_assistant",
					"entity.evneza.dog_shop_assistant",
					"entity.evneza.fox_shop_assistant",
					"entity.evneza.shop_assistant.status" -> true;
			default -> false;
		};
	}

	/**
	 * The tag must be added before enforceAssistantRole runs, because that method returns early
	 * unless ENTITY_TAG is present.
	 */
	public static void markAsShopAssistant(class_1646 villager) {
		villager.method_5780(ENTITY_TAG);
		setDefaultAssistantNameIfNeeded(
				villager,
				class_2561.method_43471("entity.evneza.shop_assistant")
						.method_27692(class_124.field_1054)
		);
		enforceAssistantRole(villager);
		villager.method_5971();
	}

	/**
	 * The mini tag is added first so the enforceAssistantRole call inside markAsShopAssistant
	 * already sees it and sets the age. The second name call then replaces the plain name, because
	 * isGeneratedAssistantName recognises that name as generated.
	 */
	public static void markAsMiniShopAssistant(class_1646 villager) {
		villager.method_5780(MINI_ENTITY_TAG);
		markAsShopAssistant(villager);
		setDefaultAssistantNameIfNeeded(
				villager,
				class_2561.method_43471("entity.evneza.mini_shop_assistant")
						.method_27692(class_124.field_1054)
		);
		// Sets the same -24000 age that enforceAssistantRole holds mini villagers at.
		villager.method_5614(-24000);
	}

	/**
	 * A null entity is reported as not an assistant, and the same holds for the other tag checks.
	 */
	public static boolean isShopAssistant(class_1297 entity) {
		return entity != null && entity.method_5752().contains(ENTITY_TAG);
	}

	public static boolean isMiniShopAssistant(class_1297 entity) {
		return entity != null && entity.method_5752().contains(MINI_ENTITY_TAG);
	}

	/**
	 * Adds both ENTITY_TAG and CAT_ENTITY_TAG, so the cat passes isShopAssistant as well as
	 * isCatShopAssistant.
	 */
	public static void markAsCatShopAssistant(class_1451 cat) {
		cat.method_5780(ENTITY_TAG);
		cat.method_5780(CAT_ENTITY_TAG);
		cat.method_6173(true);
		cat.method_6179(false);
		cat.method_24346(false);
		setDefaultAssistantNameIfNeeded(
				cat,
				class_2561.method_43471("entity.evneza.cat_shop_assistant")
						.method_27692(class_124.field_1054)
		);
		cat.method_5971();
	}

	/**
	 * The baby tag and age are applied after the full adult setup, so a baby cat carries
	 * ENTITY_TAG, CAT_ENTITY_TAG and BABY_ANIMAL_ENTITY_TAG.
	 */
	public static void markAsBabyCatShopAssistant(class_1451 cat) {
		markAsCatShopAssistant(cat);
		markAsBabyAnimalShopAssistant(cat);
	}

	public static boolean isCatShopAssistant(class_1297 entity) {
		return entity != null && entity.method_5752().contains(CAT_ENTITY_TAG);
	}

	public static void markAsDogShopAssistant(class_1493 wolf) {
		wolf.method_5780(ENTITY_TAG);
		wolf.method_5780(DOG_ENTITY_TAG);
		wolf.method_6173(true);
		wolf.method_6179(false);
		wolf.method_24346(false);
		setDefaultAssistantNameIfNeeded(
				wolf,
				class_2561.method_43471("entity.evneza.dog_shop_assistant")
						.method_27692(class_124.field_1054)
		);
		wolf.method_5971();
		wolf.method_6477();
	}

	public static void markAsBabyDogShopAssistant(class_1493 wolf) {
		markAsDogShopAssistant(wolf);
		markAsBabyAnimalShopAssistant(wolf);
	}

	public static boolean isDogShopAssistant(class_1297 entity) {
		return entity != null && entity.method_5752().contains(DOG_ENTITY_TAG);
	}

	/**
	 * Tags the fox like the cat and dog, but with three fox-specific calls in place of the ones
	 * they share.
	 */
	public static void markAsFoxShopAssistant(class_4019 fox) {
		fox.method_5780(ENTITY_TAG);
		fox.method_5780(FOX_ENTITY_TAG);
		fox.method_18294(false);
		fox.method_18297(false);
		fox.method_5952(false);
		setDefaultAssistantNameIfNeeded(
				fox,
				class_2561.method_43471("entity.evneza.fox_shop_assistant")
						.method_27692(class_124.field_1054)
		);
		fox.method_5971();
		fox.method_6477();
	}

	public static void markAsBabyFoxShopAssistant(class_4019 fox) {
		markAsFoxShopAssistant(fox);
		markAsBabyAnimalShopAssistant(fox);
	}

	/**
	 * Takes the common class_1296 type so the cat, wolf and fox baby paths can all share it.
	 */
	private static void markAsBabyAnimalShopAssistant(class_1296 animal) {
		animal.method_5780(BABY_ANIMAL_ENTITY_TAG);
		animal.method_5614(-24000);
	}

	public static boolean isBabyAnimalShopAssistant(class_1297 entity) {
		return entity != null && entity.method_5752().contains(BABY_ANIMAL_ENTITY_TAG);
	}

	/**
	 * Does nothing for untagged animals; a tagged baby whose age has moved off -24000 is reset, so
	 * repeated calls keep it at that value.
	 */
	public static void enforceAnimalAssistantAge(class_1296 animal) {
		if (isBabyAnimalShopAssistant(animal) && animal.method_5618() != -24000) {
			animal.method_5614(-24000);
		}
	}

	public static boolean isFoxShopAssistant(class_1297 entity) {
		return entity != null && entity.method_5752().contains(FOX_ENTITY_TAG);
	}

	/**
	 * For a tagged villager this releases up to two remembered job-site positions, each in the
	 * world looked up from that position's own dimension, then erases the related memories and
	 * resets the profession.
	 */
	public static void enforceAssistantRole(class_1646 villager) {
		if (!isShopAssistant(villager)) {
			return;
		}

		if (isMiniShopAssistant(villager) && villager.method_5618() != -24000) {
			villager.method_5614(-24000);
		}

		class_4095<class_1646> brain = villager.method_18868();
		// A set, so a position remembered under both memory keys is released only once; it stays
		// empty when neither memory is present.
		Set<class_4208> claimedJobSites = new HashSet<>();
		brain.method_18904(class_4140.field_18439).ifPresent(claimedJobSites::add);
		brain.method_18904(class_4140.field_25160).ifPresent(claimedJobSites::add);

		// Claims are released only when the villager's world is a class_3218; otherwise the
		// memories are still erased below.
		if (villager.method_37908() instanceof class_3218 currentWorld) {
			for (class_4208 jobSite : claimedJobSites) {
				class_3218 jobSiteWorld = currentWorld.method_8503().method_3847(jobSite.method_19442());
				// A position whose world lookup returns null is skipped, not treated as an error.
				if (jobSiteWorld != null) {
					jobSiteWorld.method_19494().method_19129(jobSite.method_19446());
				}
			}
		}

		brain.method_18875(class_4140.field_18439);
		brain.method_18875(class_4140.field_25160);
		brain.method_18875(class_4140.field_18873);
		// These two memories are cleared only when a claim was found, so a villager that had no
		// job site keeps them.
		if (!claimedJobSites.isEmpty()) {
			brain.method_18875(class_4140.field_18445);
			brain.method_18875(class_4140.field_18446);
		}

		// The profession is replaced only when it differs, so repeated calls leave the villager
		// data unchanged.
		if (villager.method_7231().method_16924() != class_3852.field_17062) {
			villager.method_7195(villager.method_7231().method_16921(class_3852.field_17062));
		}
	}

	/**
	 * For a tagged villager this erases three memories on every call, and two more only if any of
	 * the three existed beforehand. The presence flags are read first because the erase calls wipe
	 * the memories.
	 */
	public static void suppressBellBehavior(class_1646 villager) {
		if (!isShopAssistant(villager)) {
			return;
		}

		class_4095<class_1646> brain = villager.method_18868();
		boolean heardBell = brain.method_18904(class_4140.field_19009).isPresent();
		boolean hiding = brain.method_18904(class_4140.field_19008).isPresent();
		boolean meeting = brain.method_18904(class_4140.field_18440).isPresent();

		brain.method_18875(class_4140.field_19009);
		brain.method_18875(class_4140.field_19008);
		brain.method_18875(class_4140.field_18440);

		if (heardBell || hiding || meeting) {
			brain.method_18875(class_4140.field_18445);
			brain.method_18875(class_4140.field_18446);
		}
	}
}
