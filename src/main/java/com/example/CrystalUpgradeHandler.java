package com.example;

import com.example.network.ModHud;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blacksmith — Tier-3 skill that turns an anvil into a crystal-upgrade and repair station.
 *
 * USAGE:
 *   Hold a crystal (or a repair material) in the main hand and the target item in the off hand,
 *   then right-click any anvil. Each operation costs XP levels.
 *
 * CRYSTAL EFFECTS (stored as counters in the item's custom data):
 *
 *   Magic Crystal      — any damageable item; cancels 25% of item damage.
 *   Volatile Crystal   — weapons; +3 attack damage (ATTACK_DAMAGE modifier on MAINHAND).
 *   Blazing Crystal    — tools; +5 mining efficiency (MINING_EFFICIENCY modifier on MAINHAND).
 *   Rift Crystal       — armor; +4 armor toughness (ARMOR_TOUGHNESS modifier).
 *   Draconic Crystal   — any damageable item; cancels 50% of item damage.
 *                        Adds to Magic Crystal (total cancel capped at 95%).
 *   Withering Crystal  — on a weapon: inflicts Wither II (2s) on every hit.
 *                        On armor: the attacker gets Wither II (2s) when the wearer is hit.
 */
public class CrystalUpgradeHandler {

    private static final Random RANDOM = new Random();

    // ── NBT data-tag keys ─────────────────────────────────────────────────────
    public static final String TAG_ROOT             = "adventurermod";
    public static final String TAG_MAGIC_DUR        = "magic_durability_bonus";   // 0 or 1
    public static final String TAG_VOLATILE_DMG     = "volatile_damage_bonus";    // 0 or 1
    public static final String TAG_BLAZING_EFF      = "blazing_efficiency_bonus"; // 0 or 1
    public static final String TAG_RIFT_TOUGH       = "rift_toughness_bonus";     // 0 or 1

    // ── Crystal effect constants ──────────────────────────────────────────────

    /** Fraction of item damage cancelled per active crystal source (additive). */
    public static final float MAGIC_DUR_CANCEL     = 0.25f;
    public static final float DRACONIC_DUR_CANCEL  = 0.50f;

    /** Added flat attack damage when applying a Volatile Crystal. */
    public static final int   VOLATILE_DMG_BONUS   = 3;

    /** Added mining efficiency when applying a Blazing Crystal. */
    public static final float BLAZING_EFF_BONUS    = 5.0f;

    /** Added flat armor toughness when applying a Rift Crystal. */
    public static final int   RIFT_TOUGH_BONUS     = 4;

    public static final String TAG_DRACONIC_DUR      = "draconic_durability_pct";
    public static final String TAG_WITHER_WEAPON     = "wither_weapon_bonus";
    public static final String TAG_WITHER_ARMOR      = "wither_armor_bonus";

    /** Wither II, 2 seconds — on weapon hits and when armor is struck. */
    public static final int   WITHER_EFFECT_AMPLIFIER = 1;
    public static final int   WITHER_EFFECT_DURATION_TICKS  = 2 * 20;

    // ── XP cost for anvil usage ───────────────────────────────────────────────

    /** XP levels that must be available to start any anvil operation. */
    private static final int XP_LEVEL_COST = 5;

    /** Returns true if the player has at least XP_LEVEL_COST levels; shows a HUD warning if not. */
    private static boolean checkXpOrWarn(ServerPlayer sp) {
        if (sp.experienceLevel >= XP_LEVEL_COST) return true;
        ModHud.show(sp,
                "§cNeed §e" + XP_LEVEL_COST + " XP levels §cto use the anvil (have §e"
                        + sp.experienceLevel + "§c).", 40);
        return false;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Fabric callback registration
    // ─────────────────────────────────────────────────────────────────────────
    public static void register() {
        // ── Crystal upgrade via anvil right-click ────────────────────────────
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.isClientSide()) return InteractionResult.PASS;
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

            BlockState bs = world.getBlockState(hitResult.getBlockPos());
            if (!bs.is(Blocks.ANVIL) && !bs.is(Blocks.CHIPPED_ANVIL) && !bs.is(Blocks.DAMAGED_ANVIL))
                return InteractionResult.PASS;

            PlayerData data = PlayerDataManager.get(sp);
            if (data.getSkillTier3() != Skill.BLACKSMITH) return InteractionResult.PASS;

            ItemStack mainHand = player.getMainHandItem();
            ItemStack offHand  = player.getOffhandItem();
            if (mainHand.isEmpty() || offHand.isEmpty()) return InteractionResult.PASS;

            // ── Crystal upgrade (takes priority over repair) ──────────────────
            InteractionResult crystalResult = tryCrystalUpgrade(sp, mainHand, offHand, hitResult, world);
            if (crystalResult != InteractionResult.PASS) return crystalResult;

            // ── Item repair — vanilla anvil repair material in mainhand ───────
            InteractionResult repairResult = tryRepair(sp, mainHand, offHand, hitResult, world);
            if (repairResult != InteractionResult.PASS) return repairResult;

            return InteractionResult.PASS;
        });

        // ── Withering crystal — Wither on hits dealt by an entity ────────────
        // AfterDamage fires after the damage is applied; only damage whose source
        // has a living attacking entity is considered.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((victim, source, baseDamage, damage, blocked) -> {
            if (damage <= 0.0f) return;
            net.minecraft.world.entity.Entity sourceEntity = source.getEntity();
            if (!(sourceEntity instanceof net.minecraft.world.entity.LivingEntity attacker)) return;

            // Weapon effect: attacker's mainhand crystal → Wither on victim
            ItemStack weapon = attacker.getMainHandItem();
            if (getTag(weapon, TAG_WITHER_WEAPON) > 0) {
                victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WITHER,
                        WITHER_EFFECT_DURATION_TICKS, WITHER_EFFECT_AMPLIFIER, true, true));
            }

            // Armor effect: any armor piece on victim with crystal → Wither on attacker
            for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                    net.minecraft.world.entity.EquipmentSlot.HEAD,
                    net.minecraft.world.entity.EquipmentSlot.CHEST,
                    net.minecraft.world.entity.EquipmentSlot.LEGS,
                    net.minecraft.world.entity.EquipmentSlot.FEET}) {
                if (getTag(victim.getItemBySlot(slot), TAG_WITHER_ARMOR) > 0) {
                    attacker.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.WITHER,
                            WITHER_EFFECT_DURATION_TICKS, WITHER_EFFECT_AMPLIFIER, true, true));
                    break; // only one Wither instance even if multiple armor pieces qualify
                }
            }
        });

        // ── Magic / Draconic crystals — slow durability restore on equipped items ──
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) tickDurabilityRestore(p);
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Core upgrade logic
    // ─────────────────────────────────────────────────────────────────────────

    private static InteractionResult tryCrystalUpgrade(ServerPlayer sp,
                                                        ItemStack mainHand, ItemStack offHand,
                                                        net.minecraft.world.phys.BlockHitResult hitResult, Level world) {

        String tag = null;
        String label = null;

        if (mainHand.is(ModItems.MAGIC_CRYSTAL)) {
            if (!offHand.isDamageableItem()) {
                ModHud.show(sp, "§cThis item has no durability to enhance.", 40);
                return InteractionResult.SUCCESS;
            }
            tag   = TAG_MAGIC_DUR;
            label = "§b✦ Magic Crystal §7— cancels 25% of item damage";

        } else if (mainHand.is(ModItems.VOLATILE_CRYSTAL)) {
            if (!hasAttackDamageValue(offHand)) {
                ModHud.show(sp, "§cVolatile Crystal can only upgrade weapons.", 40);
                return InteractionResult.SUCCESS;
            }
            tag   = TAG_VOLATILE_DMG;
            label = "§c✦ Volatile Crystal §7— +" + VOLATILE_DMG_BONUS + " attack damage";

        } else if (mainHand.is(ModItems.BLAZING_CRYSTAL)) {
            if (!hasMiningValue(offHand)) {
                ModHud.show(sp, "§cBlazing Crystal can only upgrade tools.", 40);
                return InteractionResult.SUCCESS;
            }
            tag   = TAG_BLAZING_EFF;
            label = "§6✦ Blazing Crystal §7— +" + BLAZING_EFF_BONUS + " mining efficiency";

        } else if (mainHand.is(ModItems.RIFT_CRYSTAL)) {
            if (!isArmor(offHand)) {
                ModHud.show(sp, "§cRift Crystal can only upgrade armor.", 40);
                return InteractionResult.SUCCESS;
            }
            tag   = TAG_RIFT_TOUGH;
            label = "§5✦ Rift Crystal §7— +" + RIFT_TOUGH_BONUS + " armor toughness";

        } else if (mainHand.is(ModItems.DRACONIC_CRYSTAL)) {
            if (!offHand.isDamageableItem()) {
                ModHud.show(sp, "§cThis item has no durability to enhance.", 40);
                return InteractionResult.SUCCESS;
            }
            tag   = TAG_DRACONIC_DUR;
            label = "§4✦ Draconic Crystal §7— cancels 50% of item damage";

        } else if (mainHand.is(ModItems.WITHERING_CRYSTAL)) {
            if (hasAttackDamageValue(offHand)) {
                tag   = TAG_WITHER_WEAPON;
                label = "§8✦ Withering Crystal §7— inflicts Wither II (2s) on hit";
            } else if (isArmor(offHand)) {
                tag   = TAG_WITHER_ARMOR;
                label = "§8✦ Withering Crystal §7— attackers suffer Wither II (2s)";
            } else {
                ModHud.show(sp, "§cWithering Crystal can only upgrade weapons or armor.", 40);
                return InteractionResult.SUCCESS;
            }

        } else {
            return InteractionResult.PASS;
        }

        // Per-effect stacking guard: cap at 1 per effect type
        if (getTag(offHand, tag) >= 1) {
            ModHud.show(sp, "§cThis item already has that upgrade.", 40);
            return InteractionResult.SUCCESS;
        }

        // XP cost check — must have enough levels before anything is consumed
        if (!checkXpOrWarn(sp)) return InteractionResult.SUCCESS;

        // Take the XP, apply the new tag, then rebuild the tooltip from the full NBT
        sp.giveExperienceLevels(-XP_LEVEL_COST);
        applyUpgradeTag(offHand, tag);

        // ── Attribute modifiers (hardcoded, one-time) ────────────────────
        if (tag.equals(TAG_RIFT_TOUGH)) {
            applyRiftToughnessAttribute(offHand);
        } else if (tag.equals(TAG_VOLATILE_DMG)) {
            applyVolatileDamageAttribute(offHand);
        } else if (tag.equals(TAG_BLAZING_EFF)) {
            applyBlazingEfficiencyAttribute(offHand);
        }

        rebuildTooltip(offHand);

        // Consume the crystal (not in creative)
        if (!sp.isCreative()) mainHand.shrink(1);

        ModHud.show(sp, "§aUpgrade applied! §r" + label, 40);
        playAnvilEffects(sp, hitResult, world);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult tryRepair(ServerPlayer sp,
                                                ItemStack mainHand, ItemStack offHand,
                                                net.minecraft.world.phys.BlockHitResult hitResult, Level world) {
        if (!offHand.isDamageableItem()) return InteractionResult.PASS;
        if (!offHand.isDamaged()) {
            ModHud.show(sp, "§7That item is already at full durability.", 40);
            return InteractionResult.PASS; // let vanilla anvil GUI handle it
        }
        if (!isRepairMaterial(mainHand, offHand)) return InteractionResult.PASS;

        // XP cost check — repair costs levels just like crystal upgrades
        if (!checkXpOrWarn(sp)) return InteractionResult.SUCCESS;

        int restore = Math.max(1, offHand.getMaxDamage() / 4);
        offHand.setDamageValue(Math.max(0, offHand.getDamageValue() - restore));
        if (!sp.isCreative()) mainHand.shrink(1);
        sp.giveExperienceLevels(-XP_LEVEL_COST);

        ModHud.show(sp, "§aRepaired §f" + offHand.getHoverName().getString()
                + " §aby 25% durability.", 40);
        playAnvilEffects(sp, hitResult, world);
        return InteractionResult.SUCCESS;
    }

    /** Returns true if {@code material} is a valid repair ingredient for {@code toRepair}. */
    private static boolean isRepairMaterial(ItemStack material, ItemStack toRepair) {
        Repairable repairable = toRepair.get(DataComponents.REPAIRABLE);
        return repairable != null && repairable.isValidRepairItem(material);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tooltip — ItemLore compact display
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Rebuilds the full crystal-effect list in the item's ItemLore.
     * Reads the existing NBT tags, writes one line per active effect,
     * then replaces the lore component entirely.
     */
    public static void rebuildTooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();

        int magicDur    = getTag(stack, TAG_MAGIC_DUR);
        int volatileDmg = getTag(stack, TAG_VOLATILE_DMG);
        int blazingEff  = getTag(stack, TAG_BLAZING_EFF);
        int riftTough   = getTag(stack, TAG_RIFT_TOUGH);
        int draconicDur = getTag(stack, TAG_DRACONIC_DUR);
        int witherWeapon = getTag(stack, TAG_WITHER_WEAPON);
        int witherArmor  = getTag(stack, TAG_WITHER_ARMOR);

        if (magicDur > 0)
            lines.add(Component.literal("§b✦ Magic Crystal §7— +25% max durability"));
        if (volatileDmg > 0)
            lines.add(Component.literal("§c✦ Volatile Crystal §7— +" + volatileDmg * VOLATILE_DMG_BONUS + " attack damage"));
        if (blazingEff > 0)
            lines.add(Component.literal("§6✦ Blazing Crystal §7— +" + blazingEff * BLAZING_EFF_BONUS + " mining efficiency"));
        if (riftTough > 0)
            lines.add(Component.literal("§5✦ Rift Crystal §7— +" + riftTough * RIFT_TOUGH_BONUS + " armor toughness"));
        if (draconicDur > 0)
            lines.add(Component.literal("§4✦ Draconic Crystal §7— +50% max durability"));
        if (witherWeapon > 0)
            lines.add(Component.literal("§8✦ Withering Crystal §7— Wither II (2s) on hit"));
        if (witherArmor > 0)
            lines.add(Component.literal("§8✦ Withering Crystal §7— attackers suffer Wither II (2s)"));

        stack.set(DataComponents.LORE, new ItemLore(lines));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Durability interception and restoration
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Reduces raw item damage by the fraction cancelled by the item's crystals; the part of a point
     * left over is dealt by chance, so a single point of wear is cancelled that often.
     * Non-positive amounts are returned unchanged.
     */
    public static int interceptItemDamage(ItemStack stack, int rawDamage) {
        if (rawDamage <= 0) return rawDamage;
        float cancel = 0f;
        if (getTag(stack, TAG_MAGIC_DUR)    > 0) cancel += MAGIC_DUR_CANCEL;
        if (getTag(stack, TAG_DRACONIC_DUR) > 0) cancel += DRACONIC_DUR_CANCEL;
        cancel = Math.min(cancel, 0.95f); // safety cap
        float kept = rawDamage * (1f - cancel);
        return (int) kept + (RANDOM.nextFloat() < kept - (int) kept ? 1 : 0);
    }

    /**
     * Slowly restores durability on crystal-upgraded equipped items.
     * The restore interval is round(4 / cancel) ticks, so a larger
     * cancelled fraction restores durability more often.
     */
    public static void tickDurabilityRestore(ServerPlayer player) {
        int tick = player.tickCount;
        if (tick % 4 != 0) return; // only sample every 4 ticks

        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
        };
        for (EquipmentSlot slot : slots) {
            ItemStack item = player.getItemBySlot(slot);
            if (item.isEmpty() || !item.isDamageableItem() || !item.isDamaged()) continue;
            int magicDur    = getTag(item, TAG_MAGIC_DUR);
            int draconicDur = getTag(item, TAG_DRACONIC_DUR);
            if (magicDur == 0 && draconicDur == 0) continue;

            float cancel = 0f;
            if (magicDur    > 0) cancel += MAGIC_DUR_CANCEL;
            if (draconicDur > 0) cancel += DRACONIC_DUR_CANCEL;

            int restoreInterval = Math.max(1, Math.round(4f / cancel));
            if (tick % restoreInterval == 0) {
                item.setDamageValue(Math.max(0, item.getDamageValue() - 1));
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Stable Identifiers for crystal-added attribute modifiers
    // ─────────────────────────────────────────────────────────────────────────
    private static final Identifier RIFT_TOUGHNESS_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("adventurermod", "rift_toughness_crystal");
    private static final Identifier VOLATILE_DAMAGE_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("adventurermod", "volatile_damage_crystal");
    private static final Identifier BLAZING_EFFICIENCY_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("adventurermod", "blazing_efficiency_crystal");

    /** Returns true if {@code id} is one of the blacksmith crystal-added modifier IDs. */
    public static boolean isBlacksmithCrystalModifierId(Identifier id) {
        return id.equals(RIFT_TOUGHNESS_MODIFIER_ID)
                || id.equals(VOLATILE_DAMAGE_MODIFIER_ID)
                || id.equals(BLAZING_EFFICIENCY_MODIFIER_ID);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Attribute modifier helpers (Rift Crystal = armor toughness)
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Adds +RIFT_TOUGH_BONUS armor toughness as a permanent attribute modifier.
     * Called once when the Rift Crystal is applied via anvil.
     */
    private static void applyRiftToughnessAttribute(ItemStack stack) {
        ItemAttributeModifiers existing =
                stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS,
                withRiftToughnessModifier(existing, stack));
    }

    /** Builds the Rift toughness modifier using the item’s equippable slot. */
    private static ItemAttributeModifiers withRiftToughnessModifier(
            ItemAttributeModifiers existing, ItemStack stack) {
        AttributeModifier modifier = new AttributeModifier(
                RIFT_TOUGHNESS_MODIFIER_ID,
                RIFT_TOUGH_BONUS,
                AttributeModifier.Operation.ADD_VALUE);
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        EquipmentSlotGroup group = equippable != null
                ? EquipmentSlotGroup.bySlot(equippable.slot())
                : EquipmentSlotGroup.ARMOR;
        return existing.withModifierAdded(Attributes.ARMOR_TOUGHNESS, modifier, group);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Attribute modifier helpers (Volatile Crystal = attack damage)
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Adds +VOLATILE_DMG_BONUS attack damage as a permanent attribute modifier.
     * Called once when the Volatile Crystal is applied via anvil.
     */
    private static void applyVolatileDamageAttribute(ItemStack stack) {
        ItemAttributeModifiers existing =
                stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS,
                withVolatileDamageModifier(existing));
    }

    /** Builds the Volatile damage modifier (mainhand only). */
    private static ItemAttributeModifiers withVolatileDamageModifier(ItemAttributeModifiers existing) {
        AttributeModifier modifier = new AttributeModifier(
                VOLATILE_DAMAGE_MODIFIER_ID,
                VOLATILE_DMG_BONUS,
                AttributeModifier.Operation.ADD_VALUE);
        return existing.withModifierAdded(
                Attributes.ATTACK_DAMAGE, modifier, EquipmentSlotGroup.MAINHAND);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Attribute modifier helpers (Blazing Crystal = mining efficiency)
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Adds +BLAZING_EFF_BONUS mining efficiency as a permanent attribute modifier.
     * Called once when the Blazing Crystal is applied via anvil.
     */
    private static void applyBlazingEfficiencyAttribute(ItemStack stack) {
        ItemAttributeModifiers existing =
                stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS,
                withBlazingEfficiencyModifier(existing));
    }

    /** Builds the Blazing mining-efficiency modifier (mainhand only). */
    private static ItemAttributeModifiers withBlazingEfficiencyModifier(ItemAttributeModifiers existing) {
        AttributeModifier modifier = new AttributeModifier(
                BLAZING_EFFICIENCY_MODIFIER_ID,
                BLAZING_EFF_BONUS,
                AttributeModifier.Operation.ADD_VALUE);
        return existing.withModifierAdded(
                Attributes.MINING_EFFICIENCY, modifier, EquipmentSlotGroup.MAINHAND);
    }

    /**
     * Replaces a crystarite item's ATTRIBUTE_MODIFIERS with a rebuild that starts from
     * the item type's default modifiers and re-adds any active crystal modifiers.
     * Items that are not crystarite items are never touched.
     */
    public static void repairAttributeModifiers(ItemStack stack) {
        if (!isCrystariteItem(stack)) return;

        // Snapshot the item type's own default modifiers.
        ItemAttributeModifiers cleanBaseAttrs = new ItemStack(stack.getItem())
                .getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);

        // Rebuild any active crystal modifiers on top of the base.
        ItemAttributeModifiers repaired = cleanBaseAttrs;
        if (getTag(stack, TAG_VOLATILE_DMG) > 0) repaired = withVolatileDamageModifier(repaired);
        if (getTag(stack, TAG_RIFT_TOUGH) > 0)   repaired = withRiftToughnessModifier(repaired, stack);
        if (getTag(stack, TAG_BLAZING_EFF) > 0)  repaired = withBlazingEfficiencyModifier(repaired);

        // Only write back if repaired differs from what is already on the item.
        ItemAttributeModifiers current = stack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (!repaired.equals(current)) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, repaired);
        }
    }

    /** Returns true for items of this mod whose registry path starts with "crystarite_". */
    private static boolean isCrystariteItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals(ExampleMod.MOD_ID)
                && id.getPath().startsWith("crystarite_");
    }

    /**
     * Iterates a player's inventory and equipment slots and repairs the
     * attribute modifiers of any crystarite item found.
     */
    public static void repairPlayerInventory(ServerPlayer player) {
        // Every inventory container slot
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            repairAttributeModifiers(inventory.getItem(i));
        }
        // Every equipment slot
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            repairAttributeModifiers(player.getItemBySlot(slot));
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // NBT helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Increments the per-effect counter under TAG_ROOT in the item's custom data by 1. */
    private static void applyUpgradeTag(ItemStack stack, String key) {
        CustomData existing = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root    = existing.copyTag();
        CompoundTag mod     = root.contains(TAG_ROOT) ? root.getCompound(TAG_ROOT).orElse(new CompoundTag()) : new CompoundTag();
        mod.putInt(key, mod.getInt(key).orElse(0) + 1);
        root.put(TAG_ROOT, mod);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /** Reads a per-effect counter from the item's custom-data NBT. Returns 0 if absent. */
    public static int getTag(ItemStack stack, String key) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return 0;
        CompoundTag root = cd.copyTag();
        if (!root.contains(TAG_ROOT)) return 0;
        return root.getCompound(TAG_ROOT).orElse(new CompoundTag()).getInt(key).orElse(0);
    }

    /** Returns the cumulative Volatile-Crystal damage bonus (count × VOLATILE_DMG_BONUS). */
    public static int getVolatileDamage(ItemStack stack) {
        return getTag(stack, TAG_VOLATILE_DMG) * VOLATILE_DMG_BONUS;
    }

    /** Returns the total fraction of item damage cancelled by the item's crystals. */
    public static float getTotalDurabilityBonus(ItemStack stack) {
        float cancel = 0f;
        if (getTag(stack, TAG_MAGIC_DUR)    > 0) cancel += MAGIC_DUR_CANCEL;
        if (getTag(stack, TAG_DRACONIC_DUR) > 0) cancel += DRACONIC_DUR_CANCEL;
        return cancel;
    }

    /** Returns the cumulative Blazing-Crystal mining efficiency (count × BLAZING_EFF_BONUS). */
    public static float getBlazingEfficiency(ItemStack stack) {
        return getTag(stack, TAG_BLAZING_EFF) * BLAZING_EFF_BONUS;
    }

    /** Returns the cumulative Rift-Crystal armor toughness (count × RIFT_TOUGH_BONUS). */
    public static int getRiftToughness(ItemStack stack) {
        return getTag(stack, TAG_RIFT_TOUGH) * RIFT_TOUGH_BONUS;
    }
    /** Plays anvil-use sound and a short enchant-hit particle burst at the right-clicked block. */
    private static void playAnvilEffects(ServerPlayer sp,
                                          net.minecraft.world.phys.BlockHitResult hitResult,
                                          Level world) {
        world.playSound(null, hitResult.getBlockPos(),
                SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        if (world instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(
                    net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT,
                    hitResult.getBlockPos().getX() + 0.5,
                    hitResult.getBlockPos().getY() + 1.1,
                    hitResult.getBlockPos().getZ() + 0.5,
                    20, 0.3, 0.1, 0.3, 0.3);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Item classification helpers
    // ─────────────────────────────────────────────────────────────────────────

    private static boolean hasAttackDamageValue(ItemStack stack) {
        ItemAttributeModifiers attrs =
                stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry entry : attrs.modifiers()) {
            if (entry.attribute() == Attributes.ATTACK_DAMAGE
                    && entry.slot().test(EquipmentSlot.MAINHAND)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasMiningValue(ItemStack stack) {
        return stack.has(DataComponents.TOOL) && !stack.is(ItemTags.SWORDS);
    }

    private static boolean isArmor(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null) return false;
        EquipmentSlot slot = equippable.slot();
        return slot == EquipmentSlot.HEAD  || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
    }
}
