// Stand-in for Minecraft's WitherBoss: a monster with its spawn-invulnerability countdown; no attacks.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    /** As the game's: Wither does not take on it. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return !effect.getEffect().equals(MobEffects.WITHER) && super.canBeAffected(effect);
    }

    public int getInvulnerableTicks() {
        return invulnerableTicks;
    }

    /** As when built from soul sand and skulls: 220 ticks invulnerable, starting at a third of its health. */
    public void makeInvulnerable() {
        invulnerableTicks = 220;
        setHealth(getMaxHealth() / 3.0F);
    }

    /** While invulnerable, the countdown runs on the server and it heals 10 every 10 ticks. */
    @Override
    public void tick() {
        super.tick();
        if (invulnerableTicks > 0 && !level().isClientSide()) {
            invulnerableTicks--;
            if (tickCount % 10 == 0) {
                heal(10.0F);
            }
        }
    }
}
