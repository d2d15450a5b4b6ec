package com.example;

import com.example.network.ModHud;
import com.example.network.SyncPlayerDataPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Grimoire of one tier: reading it rolls a Skill/Spell of that tier, learns it for good and
 * puts it into the tier's slot (the off-hand fills the second slot of Tiers 2 and 4).
 * After {@link PlayerData#GRIMOIRE_PITY_THRESHOLD} reads of a tier without a new skill,
 * the next read is sure to give one not learned yet. GrimoireRollAnimator sees the read
 * (grimoiresUsed and the newly learned skill) and plays the roll on the action bar.
 */
public class GrimoireItem extends Item {
    private static final int ROLL_COOLDOWN_TICKS = 60;

    private final int tier;

    public GrimoireItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        ItemStack stack = player.getItemInHand(hand);
        PlayerData data = PlayerDataManager.get(sp);

        int slot = (hand == InteractionHand.OFF_HAND && (tier == 2 || tier == 4)) ? 1 : 0;
        if (slot == 1 && !data.hasSecondSlot(tier)) {
            int unlock = tier == 2 ? PlayerData.TIER2_SECOND_SLOT_LEVEL : PlayerData.TIER4_SECOND_SLOT_LEVEL;
            ModHud.show(sp, "§cYour second Tier " + tier + " slot unlocks at Adventurer Level " + unlock + ".", 60);
            return InteractionResult.FAIL;
        }

        // Pity: this read counts; at the threshold the roll only picks unlearned skills.
        int pity = data.getPityCounter(tier) + 1;
        Skill rolled = pity >= PlayerData.GRIMOIRE_PITY_THRESHOLD ? SkillRoller.rollNew(data, tier) : null;
        if (rolled == null) rolled = SkillRoller.roll(data, tier);
        boolean isNew = !data.isUnlocked(rolled);
        data.setPityCounter(tier, isNew ? 0 : pity);
        data.grimoiresUsed++;
        data.unlockSkill(rolled);

        sp.getCooldowns().addCooldown(stack, ROLL_COOLDOWN_TICKS);
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 1.0f);

        SkillEquipper.equip(sp, data, tier, slot, rolled);
        if (!isNew) {
            // Only new skills get the roll animation; a known one is simply named.
            sp.sendSystemMessage(Component.literal("§7The grimoire reveals " + rolled.rarity.colorCode + rolled.displayName
                    + " §7(" + rolled.rarity.displayName + "), already learned."));
        }
        ServerPlayNetworking.send(sp, SyncPlayerDataPacket.of(data, sp.registryAccess()));
        return InteractionResult.CONSUME;
    }
}
