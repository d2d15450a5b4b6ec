/*
 * Fires a volley of 25 arrows from a 5x5 grid set in front of the caster's eyes as soon as the
 * spell is cast. It then repeats the volley through DelayedTask every 6 ticks, for nine more
 * volleys. Damage is worked out once at cast time and captured by the repeating callback, so every
 * volley uses that value. The callback returns false, which ends the repeats early, once the
 * caster dies, is removed or is in a different level.
 */
package com.example.spells;

import com.example.PlayerData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Infinite Arrows: for 3 seconds the caster looses a 5x5 grid of arrows
 * along their look every few ticks. Each arrow deals 4 damage + 1 per magic
 * tier (15 at max tier). The arrows can't be picked up.
 */
public class InfiniteArrowsSpell implements Spell {

    private static final int VOLLEY_INTERVAL_TICKS = 6;
    private static final int VOLLEYS = 10;          // 10 × 6 ticks = 3 s
    private static final double BASE_DAMAGE = 4.0;
    private static final double MAX_DAMAGE = 15.0;
    private static final float ARROW_SPEED = 3.0f;
    private static final double GRID_SPACING = 0.6;

    @Override public String id()            { return "infinite_arrows"; }
    @Override public int    manaCost()      { return 60; }
    @Override public int    cooldownTicks() { return 600; }
    @Override public double expReward()     { return 20.0; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        // Each magic tier adds one point to the base of 4, capped at 15 before staffBoost is
        // applied. For example, tier 5 gives 9, and tier 11 or above gives 15.
        double damage = SpellApplier.staffBoost(player,
                Math.min(MAX_DAMAGE, BASE_DAMAGE + SpellApplier.getMagicTier(data)));
        volley(level, player, damage);
        // One volley has already been fired above, so VOLLEYS - 1 repeats make 10 in total.
        DelayedTask.repeat(VOLLEY_INTERVAL_TICKS, VOLLEYS - 1, () -> {
            if (!player.isAlive() || player.isRemoved() || player.level() != level) return false;
            volley(level, player, damage);
            return true;
        });
    }

    private static void volley(ServerLevel level, ServerPlayer player, double damage) {
        Vec3 look = player.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes look parallel to world up, and the cross product is
        // then nearly zero. Falling back to the x axis keeps the grid from collapsing to one
        // point.
        right = right.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(look).normalize();
        // The grid's centre sits 1.5 blocks ahead of the eyes, along the view.
        Vec3 origin = player.getEyePosition().add(look.scale(1.5));
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                // The offsets run from -1.2 to +1.2 blocks on each axis, since i and j range over
                // -2..2 and are multiplied by 0.6.
                Vec3 p = origin.add(right.scale(i * GRID_SPACING)).add(up.scale(j * GRID_SPACING));
                Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), null);
                arrow.setPos(p.x, p.y, p.z);
                arrow.shoot(look.x, look.y, look.z, ARROW_SPEED, 1.0f);
                // Arrow damage is speed × base damage.
                arrow.setBaseDamage(damage / ARROW_SPEED);
                arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
                level.addFreshEntity(arrow);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0f, 1.2f);
    }
}
