// Stand-in for Minecraft's DamageSources: a level's factory for the damage sources the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource magic() {
        return source(DamageTypes.MAGIC, null);
    }

    /** What burning deals each second. */
    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE, null);
    }

    /** What the Wither effect deals. */
    public DamageSource wither() {
        return source(DamageTypes.WITHER, null);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT, null);
    }

    /** What /kill and LivingEntity.kill() deal. */
    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }

    public DamageSource arrow(Entity arrow, Entity shooter) {
        return new DamageSource(BuiltInRegistries.DAMAGE_TYPE.getOrThrow(DamageTypes.ARROW), arrow, shooter);
    }

    /** An explosion set off by causing (PLAYER_EXPLOSION) or by nobody (EXPLOSION). */
    public DamageSource explosion(Entity direct, Entity causing) {
        Holder<DamageType> type = BuiltInRegistries.DAMAGE_TYPE.getOrThrow(causing != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION);
        return new DamageSource(type, direct, causing);
    }

    private static DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        Holder<DamageType> type = BuiltInRegistries.DAMAGE_TYPE.getOrThrow(key);
        return new DamageSource(type, entity, entity);
    }
}
