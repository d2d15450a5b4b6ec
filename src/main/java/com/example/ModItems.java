/*
 * Builds and registers the items declared here. Each static field calls register while the class
 * initializes. register creates the item from its Item.Properties through a factory, gives it an
 * adventurermod key, adds it to the built-in item registry and stores the returned instance in the
 * field. Fields initialize in source order, so items register in the order written. Fields that
 * read ModEntityTypes, ModBlocks, CrystariteArmorMaterial or CrystariteToolMaterial make those
 * classes initialize first, and crystariteSetBonus supplies the armor pieces' attribute modifiers.
 * A call to the empty initialize method starts all of this.
 */
package com.example;

import com.example.entity.ModEntityTypes;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * All members are static. Each public field holds the exact instance that register put into the
 * registry, so code that compares items or creates stacks can use these fields directly instead of
 * looking the item up by key.
 */
public class ModItems {

    // ── Spell Grimoires ───────────────────────────────────────────────────────

    public static final Item FIRST_GRIMOIRE = register("first_grimoire",
        props -> new GrimoireItem(props, 1),
        new Item.Properties().stacksTo(1));

    /**
     * Built like the first grimoire: only the integer handed to GrimoireItem changes, 2 here.
     * stacksTo(1) keeps each copy in its own inventory slot.
     */
    public static final Item SECOND_GRIMOIRE = register("second_grimoire",
        props -> new GrimoireItem(props, 2),
        new Item.Properties().stacksTo(1));

    public static final Item THIRD_GRIMOIRE = register("third_grimoire",
        props -> new GrimoireItem(props, 3),
        new Item.Properties().stacksTo(1));

    public static final Item FOURTH_GRIMOIRE = register("fourth_grimoire",
        props -> new GrimoireItem(props, 4),
        new Item.Properties().stacksTo(1));

    /**
     * Largest of the integers 1 to 5 passed to GrimoireItem across the five grimoire fields, and
     * single-stack like the others.
     */
    public static final Item FIFTH_GRIMOIRE = register("fifth_grimoire",
        props -> new GrimoireItem(props, 5),
        new Item.Properties().stacksTo(1));

    // ── Crafting Materials ────────────────────────────────────────────────────

    public static final Item MAGIC_CRYSTAL = register("magic_crystal",
        Item::new,
        new Item.Properties().stacksTo(64));

    // ── Unrefined Materials ───────────────────────────────────────────────────

    public static final Item MAGIC_CRYSTAL_PIECE = register("magic_crystal_piece",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * The food builder turns nutrition 5 and modifier 0.2 into 5 × 0.2 × 2 = 2.0 saturation
     * points. The resulting food properties go to CrystallizedRottenFleshItem, whose own behaviour
     * is defined in that class.
     */
    public static final Item CRYSTALLIZED_ROTTEN_FLESH = register("crystallized_rotten_flesh",
        CrystallizedRottenFleshItem::new,
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder()
                .nutrition(5)
                .saturationModifier(0.2f)
                .build()));

    /**
     * A plain Item with no components beyond the stack size, so it has no use behaviour of its
     * own.
     */
    public static final Item CRYSTALLIZED_BONE = register("crystallized_bone",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * Uses its own item class with default properties apart from the stack size. Any use behaviour
     * comes from CrystallizedBoneMealItem rather than from components set here.
     */
    public static final Item CRYSTALLIZED_BONE_MEAL = register("crystallized_bone_meal",
        CrystallizedBoneMealItem::new,
        new Item.Properties().stacksTo(64));

    /**
     * Custom item class built from ordinary 64-stack properties, so all special handling lives in
     * MagicStringItem.
     */
    public static final Item MAGIC_STRING = register("magic_string",
        MagicStringItem::new,
        new Item.Properties().stacksTo(64));

    // ── Refined Crystals ──────────────────────────────────────────────────────

    public static final Item VOLATILE_CRYSTAL = register("volatile_crystal",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * fireResistant makes a dropped stack of this crystal survive fire and lava, unlike the
     * neighbouring crystals that lack the call.
     */
    public static final Item BLAZING_CRYSTAL = register("blazing_crystal",
        Item::new,
        new Item.Properties().stacksTo(64).fireResistant());

    public static final Item RIFT_CRYSTAL = register("rift_crystal",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * No fireResistant call here, so a dropped stack burns in fire or lava like an ordinary item.
     */
    public static final Item DRACONIC_CRYSTAL = register("draconic_crystal",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * Fire resistant like the blazing crystal, so it survives as a dropped item in lava.
     */
    public static final Item WITHERING_CRYSTAL = register("withering_crystal",
        Item::new,
        new Item.Properties().stacksTo(64).fireResistant());

    /**
     * Plain 64-stack material with no components beyond the defaults.
     */
    public static final Item AMARANTH_PAPER = register("amaranth_paper",
        Item::new,
        new Item.Properties().stacksTo(64));

    // ── Utility Items ─────────────────────────────────────────────────────────

    public static final Item ADVENTURERS_GUIDE = register("adventurers_guide",
        AdventurersGuideItem::new,
        new Item.Properties().stacksTo(1));

    /**
     * Crystallized Spider Eye — eating it applies Poison IV (30s), Nausea III (30s),
     * Weakness I (30s), and Slowness III (30s).
     */
    public static final Item CRYSTALLIZED_SPIDER_EYE = register("crystallized_spider_eye",
        Item::new,
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder()
                .nutrition(1)
                .saturationModifier(0.1f)
                .build())
            .component(DataComponents.CONSUMABLE,
                Consumable.builder()
                    .onConsume(new ApplyStatusEffectsConsumeEffect(
                        List.of(
                            new MobEffectInstance(MobEffects.POISON,   600, 3, false, false, false),
                            new MobEffectInstance(MobEffects.NAUSEA,   600, 2, false, false, false),
                            new MobEffectInstance(MobEffects.WEAKNESS, 600, 0, false, false, false),
                            new MobEffectInstance(MobEffects.SLOWNESS, 600, 2, false, false, false)
                        ),
                        1.0f
                    ))
                    .build()));

    /**
     * Fire resistant, so a dropped stack is not destroyed by fire or lava.
     */
    public static final Item MAGIC_BLAZE_POWDER = register("magic_blaze_powder",
        Item::new,
        new Item.Properties().stacksTo(64).fireResistant());

    /**
     * Declared with the subclass type because register's type parameter T is inferred from the
     * constructor reference. This returns a CrystallizedSlimeBallItem with no cast. It stacks to
     * 16 instead of 64.
     */
    public static final CrystallizedSlimeBallItem CRYSTALLIZED_SLIME_BALL = register("crystallized_slime_ball",
        CrystallizedSlimeBallItem::new,
        new Item.Properties().stacksTo(16));

    // ── Advanced Weapons ──────────────────────────────────────────────────────

    /** Scythe — slow but powerful weapon. Fire-resistant. */
    public static final Item SCYTHE = register("scythe",
        ScytheItem::new,
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .stacksTo(1)
            .durability(999)
            .enchantable(15)
            .repairable(Items.NETHERITE_SCRAP)
            .component(DataComponents.WEAPON, new Weapon(1, 0.0f))
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "scythe_damage"),
                            8.0, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "scythe_speed"),
                            -2.6, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build())
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /** Crystal Knife — fast, low-damage dagger. High enchantability, low durability. */
    public static final Item CRYSTAL_KNIFE = register("crystal_knife",
        CrystalKnifeItem::new,
        new Item.Properties()
            .stacksTo(1)
            .durability(100)
            .enchantable(14)
            .repairable(Items.NETHERITE_SCRAP)
            .component(DataComponents.WEAPON, new Weapon(1, 0.0f))
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "crystal_knife_damage"),
                            4.0, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "crystal_knife_speed"),
                            -1.0, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build())
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /**
     * Weapon(1, 0.0f) costs one durability per hit and disables a blocking shield for zero
     * seconds. The modifiers apply only in the main hand. With the player's base attack damage of
     * 1 and attack speed of 4, this gives 1 + 9 = 10 damage and 4 − 2.6 = 1.4 attacks per second.
     * TooltipDisplay hides the attribute-modifier lines. The LORE component is filled once here
     * from RiftSwordItem.buildLore(0), so every new stack shows that text until something replaces
     * the component.
     */
    public static final Item RIFT_SWORD = register("rift_sword",
        RiftSwordItem::new,
        new Item.Properties()
            .fireResistant()
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .durability(2077)
            .enchantable(15)
            .repairable(Items.NETHERITE_SCRAP)
            .component(DataComponents.WEAPON, new Weapon(1, 0.0f))
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "rift_sword_damage"),
                            9.0, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "rift_sword_speed"),
                            -2.6, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build())
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS))))
            .component(DataComponents.LORE,
                new net.minecraft.world.item.component.ItemLore(RiftSwordItem.buildLore(0))));

    /**
     * Shares the scythe's main-hand pattern but with weaker numbers: 1 + 4 = 5 attack damage and 4
     * − 3.0 = 1.0 attacks per second. Its durability of 80 is the lowest among the weapons here,
     * so each hit uses one of only 80 uses.
     */
    public static final Item MAGIC_STAFF = register("magic_staff",
        MagicStaffItem::new,
        new Item.Properties()
            .stacksTo(1)
            .durability(80)
            .enchantable(15)
            .repairable(Items.NETHERITE_SCRAP)
            .component(DataComponents.WEAPON, new Weapon(1, 0.0f))
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "magic_staff_damage"),
                            4.0, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "magic_staff_speed"),
                            -3.0, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build())
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));


    /**
     * Unlike the other weapons, these properties set no durability, weapon component or attribute
     * modifiers. Apart from fire resistance, rarity, single stacking, empty enchantments and
     * hidden attribute-modifier tooltip lines, its properties come from BattleAxeItem.
     */
    public static final Item BATTLE_AXE = register("battle_axe",
        BattleAxeItem::new,
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .stacksTo(1)
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    // ── Mana Potions ──────────────────────────────────────────────────────────

    public static final Item BASIC_MANA_POTION = register("basic_mana_potion",
        props -> new ManaPotionItem(props, 30, 1),
        new Item.Properties().stacksTo(8));

    /**
     * Every mana potion stacks to 8 and differs only in the two integers given to ManaPotionItem,
     * here 60 and 2. Their meaning is defined by that class.
     */
    public static final Item REFINED_MANA_POTION = register("refined_mana_potion",
        props -> new ManaPotionItem(props, 60, 2),
        new Item.Properties().stacksTo(8));

    /**
     * Third potion, with arguments 100 and 3. It alone among the three is fire resistant.
     */
    public static final Item ADVANCED_MANA_POTION = register("advanced_mana_potion",
        props -> new ManaPotionItem(props, 100, 3),
        new Item.Properties().stacksTo(8).fireResistant());

    // ── Mob Drops & Spawn Eggs ────────────────────────────────────────────────

    public static final Item MINOTAUR_HORN = register("minotaur_horn",
        Item::new,
        new Item.Properties().stacksTo(16));

    /**
     * Plain 64-stack material item.
     */
    public static final Item MAGIC_CRYSTAL_CHUNK = register("magic_crystal_chunk",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * The egg carries its entity type in the ENTITY_DATA component, built from
     * ModEntityTypes.MINOTAUR and an empty CompoundTag, so no extra entity data is stored beyond
     * the type. Reading ModEntityTypes.MINOTAUR here requires that field to be non-null by the
     * time this class initializes.
     */
    public static final Item MINOTAUR_SPAWN_EGG = register("minotaur_spawn_egg",
        SpawnEggItem::new,
        new Item.Properties()
            .component(DataComponents.ENTITY_DATA, TypedEntityData.of(ModEntityTypes.MINOTAUR, new CompoundTag())));

    /**
     * Same egg pattern as the minotaur egg, bound to ModEntityTypes.STARVY.
     */
    public static final Item STARVY_SPAWN_EGG = register("starvy_spawn_egg",
        SpawnEggItem::new,
        new Item.Properties()
            .component(DataComponents.ENTITY_DATA, TypedEntityData.of(ModEntityTypes.STARVY, new CompoundTag())));

    /**
     * Same egg pattern, bound to ModEntityTypes.NIGHTSTALKER_DRAKE with an empty data tag.
     */
    public static final Item NIGHTSTALKER_DRAKE_SPAWN_EGG = register("nightstalker_drake_spawn_egg",
        SpawnEggItem::new,
        new Item.Properties()
            .component(DataComponents.ENTITY_DATA, TypedEntityData.of(ModEntityTypes.NIGHTSTALKER_DRAKE, new CompoundTag())));

    /**
     * Same egg pattern, bound to ModEntityTypes.DENIZEN.
     */
    public static final Item DENIZEN_SPAWN_EGG = register("denizen_spawn_egg",
        SpawnEggItem::new,
        new Item.Properties()
            .component(DataComponents.ENTITY_DATA, TypedEntityData.of(ModEntityTypes.DENIZEN, new CompoundTag())));

    /**
     * Same egg pattern, bound to ModEntityTypes.GOLDEN_CREEPER.
     */
    public static final Item GOLDEN_CREEPER_SPAWN_EGG = register("golden_creeper_spawn_egg",
        SpawnEggItem::new,
        new Item.Properties()
            .component(DataComponents.ENTITY_DATA, TypedEntityData.of(ModEntityTypes.GOLDEN_CREEPER, new CompoundTag())));

    /**
     * Raw drake meat: nutrition 4 and modifier 0.5 give 4 × 0.5 × 2 = 4.0 saturation points. No
     * alwaysEdible call, so it can only be eaten while hungry.
     */
    public static final Item DRAKE_BEEF = register("drake_beef",
        Item::new,
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder()
                .nutrition(4)
                .saturationModifier(0.5f)
                .build()));

    /**
     * Cooked form of the drake meat: nutrition 7 and the same 0.5 modifier give 7.0 saturation,
     * compared with 4.0 for the raw form.
     */
    public static final Item COOKED_DRAKE_BEEF = register("cooked_drake_beef",
        Item::new,
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder()
                .nutrition(7)
                .saturationModifier(0.5f)
                .build()));

    /**
     * Nutrition 5 with modifier 0.6 yields 5 × 0.6 × 2 = 6.0 saturation points.
     */
    public static final Item COOKED_EGG = register("cooked_egg",
        Item::new,
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder()
                .nutrition(5)
                .saturationModifier(0.6f)
                .build()));

    /**
     * Plain material item, like the drake claw below it.
     */
    public static final Item DRAKE_SCALE = register("drake_scale",
        Item::new,
        new Item.Properties().stacksTo(64));

    public static final Item DRAKE_CLAW = register("drake_claw",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * Limited to one per stack, unlike the 64-stack materials around it.
     */
    public static final Item MAGIC_ENDER_EYE = register("magic_ender_eye",
        Item::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.COMMON));

    // ── Crystarite Armor ──────────────────────────────────────────────────────

    public static final Item CRYSTARITE_HELMET = register("crystarite_helmet",
        Item::new,
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .humanoidArmor(CrystariteArmorMaterial.INSTANCE, ArmorType.HELMET)
            .durability(ArmorType.HELMET.getDurability(CrystariteArmorMaterial.BASE_DURABILITY))
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                crystariteSetBonus(ArmorType.HELMET,     "crystarite_helmet",     EquipmentSlotGroup.HEAD)));

    /**
     * getDurability scales the material's base durability by the piece type. In vanilla that
     * factor is 11 for a helmet, 16 for a chestplate, 15 for leggings and 13 for boots, so the
     * chestplate gets the largest value of the set. The ATTRIBUTE_MODIFIERS component set last is
     * the value the item keeps, which is why crystariteSetBonus re-adds the material's own armor
     * entries.
     */
    public static final Item CRYSTARITE_CHESTPLATE = register("crystarite_chestplate",
        Item::new,
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .humanoidArmor(CrystariteArmorMaterial.INSTANCE, ArmorType.CHESTPLATE)
            .durability(ArmorType.CHESTPLATE.getDurability(CrystariteArmorMaterial.BASE_DURABILITY))
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                crystariteSetBonus(ArmorType.CHESTPLATE, "crystarite_chestplate", EquipmentSlotGroup.CHEST)));

    /**
     * Same armor pattern with ArmorType.LEGGINGS. The bonus is bound to the LEGS slot group, so it
     * applies only while the leggings are worn.
     */
    public static final Item CRYSTARITE_LEGGINGS = register("crystarite_leggings",
        Item::new,
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .humanoidArmor(CrystariteArmorMaterial.INSTANCE, ArmorType.LEGGINGS)
            .durability(ArmorType.LEGGINGS.getDurability(CrystariteArmorMaterial.BASE_DURABILITY))
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                crystariteSetBonus(ArmorType.LEGGINGS,   "crystarite_leggings",   EquipmentSlotGroup.LEGS)));

    /**
     * Same armor pattern for boots. The FEET slot group limits the bonus to when the boots are
     * worn.
     */
    public static final Item CRYSTARITE_BOOTS = register("crystarite_boots",
        Item::new,
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .humanoidArmor(CrystariteArmorMaterial.INSTANCE, ArmorType.BOOTS)
            .durability(ArmorType.BOOTS.getDurability(CrystariteArmorMaterial.BASE_DURABILITY))
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                crystariteSetBonus(ArmorType.BOOTS,      "crystarite_boots",      EquipmentSlotGroup.FEET)));

    /**
     * Copies the material's own armor modifiers and adds +2.5% (of base) movement
     * speed and attack damage for this piece.
     */
    private static ItemAttributeModifiers crystariteSetBonus(
            net.minecraft.world.item.equipment.ArmorType armorType,
            String pieceName,
            EquipmentSlotGroup slotGroup) {
        // Starts an empty builder. Because this result becomes the piece's only
        // ATTRIBUTE_MODIFIERS value, anything not added here is absent from the item.
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        // createAttributes gives the modifiers the material defines for this armor type. Copying
        // them keeps the piece's armor values; without this loop the piece would carry only the
        // two bonuses below.
        for (ItemAttributeModifiers.Entry entry :
                CrystariteArmorMaterial.INSTANCE.createAttributes(armorType).modifiers()) {
            // Each entry is copied with its own attribute, modifier and slot unchanged.
            builder.add(entry.attribute(), entry.modifier(), entry.slot());
        }
        // ADD_MULTIPLIED_BASE adds base × 0.025 per piece. With a player base movement speed of
        // 0.1, one piece adds 0.0025 and all four add 0.01, giving 0.11. Attack damage with base 1
        // gains 0.025 per piece, 0.1 for the full set. pieceName gives each piece distinct
        // identifiers, so the four pieces' modifiers sit together on the attribute instead of
        // colliding on one id. slotGroup ties each bonus to its own armor slot.
        builder
            .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                Identifier.fromNamespaceAndPath("adventurermod", pieceName + "_speed"),
                0.025, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                slotGroup)
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                Identifier.fromNamespaceAndPath("adventurermod", pieceName + "_damage"),
                0.025, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                slotGroup);
        // Returns a fresh component for each call, one per armor piece.
        return builder.build();
    }

    // ── Crystarite Tools & Weapons ─────────────────────────

    public static final Item CRYSTARITE_PICKAXE = register("crystarite_pickaxe",
        p -> new Item(p.pickaxe(CrystariteToolMaterial.INSTANCE, 1.0f, -2.8f)),
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /**
     * Unlike the pickaxe and sword, which are plain Items configured through p.pickaxe and
     * p.sword, the axe, shovel and hoe use their vanilla subclasses, which take the material and
     * properties as constructor arguments. Attack speed here is 4 − 3.0 = 1.0 per second. Damage
     * is 1 + 5 plus whatever bonus the material adds.
     */
    public static final Item CRYSTARITE_AXE = register("crystarite_axe",
        p -> new AxeItem(CrystariteToolMaterial.INSTANCE, 5.0f, -3.0f, p),
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /**
     * Same shape as the axe with 1.5 attack damage and −3.0 speed, giving 1.0 attacks per second.
     */
    public static final Item CRYSTARITE_SHOVEL = register("crystarite_shovel",
        p -> new ShovelItem(CrystariteToolMaterial.INSTANCE, 1.5f, -3.0f, p),
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /**
     * The −4.0 damage offset is added to the base of 1 and the material's bonus, so the hoe's
     * total is 1 − 4 + bonus. A speed offset of 0 leaves the base 4.0 attacks per second.
     */
    public static final Item CRYSTARITE_HOE = register("crystarite_hoe",
        p -> new HoeItem(CrystariteToolMaterial.INSTANCE, -4.0f, 0.0f, p),
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /**
     * p.sword configures the properties for a sword with offsets 3.0 damage and −2.4 speed, so one
     * plain Item carries the sword behaviour. That works out to 1 + 3 + material bonus damage and
     * 4 − 2.4 = 1.6 attacks per second.
     */
    public static final Item CRYSTARITE_SWORD = register("crystarite_sword",
        p -> new Item(p.sword(CrystariteToolMaterial.INSTANCE, 3.0f, -2.4f)),
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.TOOLTIP_DISPLAY,
                new net.minecraft.world.item.component.TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /** Crystarite Scythe — slow but powerful weapon. Fire-resistant. */
    public static final Item CRYSTARITE_SCYTHE = register("crystarite_scythe",
            CrystariteScytheItem::new,
            new Item.Properties()
                    .fireResistant()
                    .rarity(Rarity.EPIC)
                    .stacksTo(1)
                    .durability(1198)
                    .enchantable(15)
                    .repairable(Items.NETHERITE_SCRAP)
                    .component(DataComponents.WEAPON, new Weapon(1, 0.0f))
                    .component(DataComponents.ENCHANTMENTS,
                            net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
                    .component(DataComponents.ATTRIBUTE_MODIFIERS,
                            ItemAttributeModifiers.builder()
                                    .add(Attributes.ATTACK_DAMAGE,
                                            new AttributeModifier(
                                                    Identifier.fromNamespaceAndPath("adventurermod", "crystarite_scythe_damage"),
                                                    9.0, AttributeModifier.Operation.ADD_VALUE),
                                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                                    .add(Attributes.ATTACK_SPEED,
                                            new AttributeModifier(
                                                    Identifier.fromNamespaceAndPath("adventurermod", "crystarite_scythe_speed"),
                                                    -2.6, AttributeModifier.Operation.ADD_VALUE),
                                            net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                                    .build())
                    .component(DataComponents.TOOLTIP_DISPLAY,
                            new net.minecraft.world.item.component.TooltipDisplay(
                                    false,
                                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /**
     * Follows the battle axe pattern: no durability, weapon component or attribute modifiers are
     * set here, only fire resistance, rarity, single stacking, empty enchantments and the hidden
     * attribute-modifier tooltip lines.
     */
    public static final Item CRYSTARITE_BATTLE_AXE = register("crystarite_battle_axe",
        CrystariteBattleAxeItem::new,
        new Item.Properties()
            .fireResistant()
            .rarity(Rarity.EPIC)
            .stacksTo(1)
            .component(DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY)
            .component(DataComponents.TOOLTIP_DISPLAY,
                new TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS)))));

    /**
     * Main-hand modifiers give 1 + 10 = 11 attack damage and 1.4 attacks per second, one more
     * damage point than the rift sword at the same speed. The initial lore comes from
     * RiftSwordItem.buildLore with 0 and CrystariteRiftSwordItem.MAX_CHARGE. That reads a static
     * field of CrystariteRiftSwordItem while this field initializes.
     */
    public static final Item CRYSTARITE_RIFT_SWORD = register("crystarite_rift_sword",
        CrystariteRiftSwordItem::new,
        new Item.Properties()
            .fireResistant()
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .durability(2492) // 2077 x 1.2
            .enchantable(15)
            .repairable(Items.NETHERITE_SCRAP)
            .component(DataComponents.WEAPON, new Weapon(1, 0.0f))
            .component(DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY)
            .component(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "crystarite_rift_sword_damage"),
                            10.0, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                            Identifier.fromNamespaceAndPath("adventurermod", "crystarite_rift_sword_speed"),
                            -2.6, AttributeModifier.Operation.ADD_VALUE),
                        net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build())
            .component(DataComponents.TOOLTIP_DISPLAY,
                new TooltipDisplay(
                    false,
                    new java.util.LinkedHashSet<>(List.of(DataComponents.ATTRIBUTE_MODIFIERS))))
            .component(DataComponents.LORE,
                new ItemLore(RiftSwordItem.buildLore(0, CrystariteRiftSwordItem.MAX_CHARGE))));

    // ── Arcane Beetroot ───────────────────────────────────────────────────────

    public static final Item ARCANE_BEETROOT = register("arcane_beetroot",
        props -> new ArcaneBeetrootItem(props, 3600, 0),
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder()
                .nutrition(6)
                .saturationModifier(0.4f)
                .alwaysEdible()
                .build()));

    /** Enchanted Arcane Beetroot — lasts twice as long as the plain one and shows the enchantment glint. */
    public static final Item ENCHANTED_ARCANE_BEETROOT = register("enchanted_arcane_beetroot",
        props -> new ArcaneBeetrootItem(props, 7200, 1),
        new Item.Properties()
            .stacksTo(64)
            .rarity(Rarity.RARE)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .food(new FoodProperties.Builder()
                .nutrition(8)
                .saturationModifier(0.6f)
                .alwaysEdible()
                .build()));

    // ── Block Items ───────────────────────────────────────────────────────────

    public static final Item MANA_WELL = register("mana_well",
        props -> new BlockItem(ModBlocks.MANA_WELL, props),
        new Item.Properties());

    /**
     * The block item is built around ModBlocks.CHALLENGER_CHEST. That field is read when this line
     * runs, so the block must already exist and be non-null.
     */
    public static final Item CHALLENGER_CHEST = register("challenger_chest",
        props -> new BlockItem(ModBlocks.CHALLENGER_CHEST, props),
        new Item.Properties());

    // ── Nightstalker Drake Egg Item ───────────────────────────────────────────

    public static final Item NIGHTSTALKER_DRAKE_EGG = register("nightstalker_drake_egg",
        props -> new BlockItem(ModBlocks.NIGHTSTALKER_DRAKE_EGG, props),
        new Item.Properties());

    // ── Magic Blaze Torch ─────────────────────────────────────────────────────

    public static final Item MAGIC_BLAZE_TORCH = register("magic_blaze_torch",
        props -> new MagicBlazeTorchItem(ModBlocks.MAGIC_BLAZE_TORCH, ModBlocks.MAGIC_BLAZE_TORCH_WALL, props),
        new Item.Properties().fireResistant());

    // ── Storage ───────────────────────────────────────────────────────────────

    public static final Item OLD_BUNDLE = register("old_bundle",
        OldBundleItem::new,
        new Item.Properties().stacksTo(16).fireResistant());

    // ── Cooking Items ─────────────────────────────────────────────────────────

    public static final Item HOMEMADE_SOUP = register("homemade_soup",
        HomemadeSoupItem::new,
        new Item.Properties()
            .stacksTo(1)
            .food(new FoodProperties.Builder()
                .nutrition(1)
                .saturationModifier(0.1f)
                .build()));

    /**
     * stacksTo(16) after food causes no conflict: each call sets its own component. Nutrition 1
     * with modifier 0.1 yields 0.2 saturation points before HomemadeSandwichItem adds anything.
     */
    public static final Item HOMEMADE_SANDWICH = register("homemade_sandwich",
        HomemadeSandwichItem::new,
        new Item.Properties()
            .food(new FoodProperties.Builder()
                .nutrition(1)
                .saturationModifier(0.1f)
                .build())
            .stacksTo(16));

    /**
     * food() installs default eating data. The later CONSUMABLE component replaces it, so eating
     * takes 0.8 seconds instead of the builder's default. Nutrition 2 with modifier 2.0 gives 2 ×
     * 2.0 × 2 = 8.0 saturation points, and alwaysEdible allows eating at full hunger. The boolean
     * false is what separates this from the glow-berry variant in BerryDessertItem.
     */
    public static final Item SWEET_BERRY_DESSERT = register("sweet_berry_dessert",
        p -> new BerryDessertItem(p, false),
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder().nutrition(2).saturationModifier(2.0f).alwaysEdible().build())
            .component(DataComponents.CONSUMABLE,
                Consumable.builder().consumeSeconds(0.8f).build()));

    /**
     * Identical food and consume timing to the sweet berry dessert. Only the true flag passed to
     * BerryDessertItem differs.
     */
    public static final Item GLOW_BERRY_DESSERT = register("glow_berry_dessert",
        p -> new BerryDessertItem(p, true),
        new Item.Properties()
            .stacksTo(64)
            .food(new FoodProperties.Builder().nutrition(2).saturationModifier(2.0f).alwaysEdible().build())
            .component(DataComponents.CONSUMABLE,
                Consumable.builder().consumeSeconds(0.8f).build()));

    // ── Coins & Brooch ────────────────────────────────────────────────────────

    public static final Item BROOCH = register("brooch",
        BroochItem::new,
        new Item.Properties().stacksTo(1));

    /**
     * Coins are plain 64-stack items with no components. Any value or exchange rules for them live
     * in other code.
     */
    public static final Item COPPER_COIN = register("copper_coin",
        Item::new,
        new Item.Properties().stacksTo(64));

    public static final Item IRON_COIN = register("iron_coin",
        Item::new,
        new Item.Properties().stacksTo(64));

    public static final Item GOLD_COIN = register("gold_coin",
        Item::new,
        new Item.Properties().stacksTo(64));

    public static final Item EMERALD_COIN = register("emerald_coin",
        Item::new,
        new Item.Properties().stacksTo(64));

    /**
     * Single-stack item whose behaviour comes entirely from CoinBundleItem.
     */
    public static final Item COIN_BUNDLE = register("coin_bundle",
        CoinBundleItem::new,
        new Item.Properties().stacksTo(1));

    // ── Registration ──────────────────────────────────────────────────────────

    /** Creates the item under the mod namespace, registers it and returns it. */
    public static <T extends Item> T register(String name,
        java.util.function.Function<Item.Properties, T> itemFactory,
        Item.Properties settings) {
        // Every item shares the adventurermod namespace, so name must be unique within this class.
        // Reusing a name would target a key that is already registered.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("adventurermod", name));
        // The key is attached to the properties before the factory runs, so the item constructor
        // already sees its id. Factories such as the tool lambdas can further transform the
        // properties they receive.
        T item = itemFactory.apply(settings.setId(itemKey));
        // Adds the item to the built-in item registry under the same key that setId gave it,
        // keeping the registry entry and the item's own id in agreement.
        Registry.register(BuiltInRegistries.ITEM, itemKey, item);
        // Returns the same instance that was registered, typed as T, so fields can hold subclass
        // types.
        return item;
    }

    /**
     * Deliberately empty. Calling any static method forces this class to initialize, which runs
     * every field initializer above and so registers all items. Later calls do nothing more, since
     * a class initializes only once.
     */
    public static void initialize() {}
}
