/*
 * Wraps a server player and its PlayerData as a SpellCasterContext. The caster's level, entity and
 * creative flag come from the player, and magic tier, boost and damage sources come from
 * SpellApplier helpers.
 */
package com.example.spells;

import com.example.PlayerData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Adapter that implements SpellCasterContext for a player — delegates
 * to the existing SpellApplier helpers.
 */
public final class PlayerCasterContext implements SpellCasterContext {

    private final ServerPlayer player;
    private final PlayerData data;

    public PlayerCasterContext(ServerPlayer player, PlayerData data) {
        this.player = player;
        this.data = data;
    }

    public ServerPlayer player() { return player; }
    public PlayerData data()     { return data;   }

    /**
     * Read at call time, so it follows the player after a dimension change.
     */
    @Override public ServerLevel level()  { return player.level(); }
    @Override public LivingEntity entity() { return player;        }

    /**
     * The tier comes from the PlayerData given to the constructor, not from the player, so that
     * data must belong to this player.
     */
    @Override public int magicTier() {
        return SpellApplier.getMagicTier(data);
    }

    @Override public double applyBoost(double baseAmount) {
        return SpellApplier.staffBoost(player, baseAmount);
    }

    @Override public DamageSource magicDamage() {
        return SpellApplier.magicDamage(level(), player);
    }

    @Override public DamageSource fireDamage() {
        return SpellApplier.fireDamage(level(), player);
    }

    @Override public boolean isCreative() {
        return player.isCreative();
    }
}
