/*
 * Implements the Rift Sword's charged teleport, keeping the charge in the stack's custom data. The
 * value sits under "rift_charge" inside the CrystalUpgradeHandler.TAG_ROOT compound. setCharge is
 * the one writer: it clamps the value to the stack's own maximum and rewrites the lore at the same
 * time, so the tooltip follows the stored value. use reads the charge and casts a ray along the
 * player's gaze. It teleports the player, then spends one charge and starts a cooldown. Each
 * instance carries its own maximum, which subclasses set through the protected constructor.
 */
package com.example;

import com.example.network.ModHud;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Rift Sword: each rift charge lets its wielder step through a rift up to
 * {@value #RIFT_STEP_RANGE} blocks along their gaze. A ready rift charge in a Mana Well
 * refills it to its maximum charge. The charge is kept in the item's custom data and shown in its lore.
 */
public class RiftSwordItem extends Item {
    public static final int MAX_CHARGE = 20;
    private static final String TAG_CHARGE = "rift_charge";
    private static final double RIFT_STEP_RANGE = 12.0;
    private static final int RIFT_STEP_COOLDOWN_TICKS = 20;

    private final int maxCharge;

    public RiftSwordItem(Properties properties) {
        this(properties, MAX_CHARGE);
    }

    /**
     * maxCharge is per item instance; maxChargeOf reads it back from whichever sword a stack
     * holds.
     */
    protected RiftSwordItem(Properties properties, int maxCharge) {
        super(properties);
        this.maxCharge = maxCharge;
    }

    /**
     * This overload always shows the default maximum of 20, even for a sword built with another
     * maximum.
     */
    public static List<Component> buildLore(int charge) {
        return buildLore(charge, MAX_CHARGE);
    }

    public static List<Component> buildLore(int charge, int maxCharge) {
        return List.of(
                Component.literal("§5Rift Charge: §d" + charge + "/" + maxCharge),
                Component.literal("§7Right-click to step through a rift."),
                Component.literal("§7Recharge it with a rift charge in a Mana Well."));
    }

    public static int maxChargeOf(ItemStack stack) {
        // A stack that is not a Rift Sword gets 0, so setCharge on it stores 0.
        return stack.getItem() instanceof RiftSwordItem sword ? sword.maxCharge : 0;
    }

    public static int getCharge(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A missing component, root compound or key each read as 0 charge.
        if (data == null) return 0;
        return data.copyTag().getCompound(CrystalUpgradeHandler.TAG_ROOT)
                .flatMap(root -> root.getInt(TAG_CHARGE)).orElse(0);
    }

    /** Stores the charge (clamped to the sword's maximum) and rewrites the lore line. */
    public static void setCharge(ItemStack stack, int charge) {
        int max = maxChargeOf(stack);
        // With a maximum of 20, a charge of 25 is stored as 20 and -3 as 0.
        int value = Math.max(0, Math.min(charge, max));
        // copyTag yields a separate tag, so the edit only takes effect once the stack.set below
        // runs; other keys in the root compound are kept.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag root = tag.getCompound(CrystalUpgradeHandler.TAG_ROOT).orElse(new CompoundTag());
        root.putInt(TAG_CHARGE, value);
        tag.put(CrystalUpgradeHandler.TAG_ROOT, root);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The lore is replaced as a whole, so any other lore lines on the stack are dropped.
        stack.set(DataComponents.LORE, new ItemLore(buildLore(value, max)));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without acting; the charge check, teleport and charge change
        // happen on the server only.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        int charge = getCharge(stack);
        if (charge <= 0) {
            ModHud.show(player, "§5The Rift Sword has no charge left. Recharge it in a Mana Well.", 60);
            return InteractionResult.FAIL;
        }
        Vec3 from = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The ray runs from the eyes up to 12 blocks along the look vector, stops at block
        // collision shapes and passes through fluids.
        BlockHitResult hit = level.clip(new ClipContext(from, from.add(look.scale(RIFT_STEP_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Stop just short of a wall; the feet land an eye-height below the aimed point, or on a floor that is hit.
        Vec3 target = hit.getType() == HitResult.Type.MISS ? hit.getLocation() : hit.getLocation().subtract(look.scale(0.6));
        // With an eye height of 1.62 and a miss, the feet land 12 blocks ahead and 1.62 below that
        // end point; a hit on a block's top face puts the feet at that face's height instead.
        Vec3 feet = hit.getType() != HitResult.Type.MISS && hit.getDirection() == Direction.UP
                ? new Vec3(target.x, hit.getLocation().y, target.z)
                : target.subtract(0, player.getEyeHeight(), 0);

        serverLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 30, 0.3, 0.6, 0.3, 0.4);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.teleportTo(feet.x, feet.y, feet.z);
        // Clearing fall distance stops a fall begun before the step from hurting the player on
        // landing.
        player.resetFallDistance();
        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, feet.x, feet.y + 1, feet.z, 30, 0.3, 0.6, 0.3, 0.1);
        level.playSound(null, feet.x, feet.y, feet.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.2f);

        // Charge is spent only after the teleport; at 1 charge this leaves 0, and the next use
        // shows the message and fails.
        setCharge(stack, charge - 1);
        // The 20-tick cooldown allows at most one rift step per second from this item.
        player.getCooldowns().addCooldown(stack, RIFT_STEP_COOLDOWN_TICKS);
        return InteractionResult.SUCCESS;
    }
}
