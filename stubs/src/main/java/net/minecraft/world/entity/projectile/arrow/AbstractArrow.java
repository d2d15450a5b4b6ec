// Stand-in for Minecraft's AbstractArrow: flies by its motion, hurts the first entity it meets (speed x base damage, Power raising it), then is gone.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private ItemStack firedFromWeapon;
    public Pickup pickup = Pickup.DISALLOWED;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack firedFromWeapon) {
        this(type, level);
        this.firedFromWeapon = firedFromWeapon;
        setOwner(owner);
        setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
        pickup = Pickup.ALLOWED;
    }

    /** Moves with gravity; gone on hitting an entity or a block, or after a minute. */
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isRemoved()) {
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) {
            to = block.getLocation();
        }
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(this, from, to, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0),
                e -> e != getOwner() && e.isAlive() && !e.isSpectator() && e.isPickable(), Double.MAX_VALUE);
        if (hit != null) {
            float damage = (float) Math.ceil(getDeltaMovement().length() * (baseDamage + powerBonus(level)));
            hit.getEntity().hurtServer(level, level.damageSources().arrow(this, getOwner()), damage);
            discard();
        } else if (block.getType() != HitResult.Type.MISS || tickCount > 1200) {
            discard();
        } else {
            setPos(to);
            setDeltaMovement(getDeltaMovement().scale(0.99).add(0, isNoGravity() ? 0 : -0.05, 0));
        }
    }

    /** The game's Power on the weapon it was shot from: 0.5 a level and 0.5 more on the base damage. */
    private double powerBonus(ServerLevel level) {
        int power = firedFromWeapon == null ? 0 : EnchantmentHelper.getItemEnchantmentLevel(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER), firedFromWeapon);
        return power > 0 ? power * 0.5 + 0.5 : 0.0;
    }

    /**
     * Stand-in hook for a mob's ranged attack (the game's skeletons and crossbow users): shot from its owner at 1.6 toward
     * the target's lower third, raised by a fifth of the distance across, and added to the level.
     */
    public void standin$shootAt(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        shoot(dx, target.getY(1.0 / 3.0) - getY() + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6f, 14 - level().getDifficulty().ordinal() * 4);
        level().addFreshEntity(this);
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
