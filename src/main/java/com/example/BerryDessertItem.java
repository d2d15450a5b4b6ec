package com.example;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Berry dessert items.
 * Eating one grants the player the agility knowledge buff and has a 5% chance to heal.
 * The glowing variant also grants 3 minutes of Glowing effect.
 */
public class BerryDessertItem extends Item {
    private static final int AGILITY_BUFF_DURATION_TICKS = 3600; // 3 minutes
    private final boolean glowing;

    public BerryDessertItem(Properties properties, boolean glowing) {
        super(properties);
        this.glowing = glowing;
    }

    @Override
    public ItemStack finishUsingItem(
            ItemStack stack, Level level, LivingEntity entity) {
        // The base call runs first, and its returned stack is handed back unchanged in every path.
        ItemStack result = super.finishUsingItem(stack, level, entity);

        // The buffs are added only on the server and only when a player eats. Other entities still
        // get the base result.
        if (level.isClientSide() || !(entity instanceof Player player)) return result;

        // This uses a fixed 3600 ticks rather than adding to the remaining time, unlike the cake
        // and cookie bites.
        ModMobEffects.applyExclusiveStatBuff(player, ModMobEffects.AGILITY_KNOWLEDGE,
                AGILITY_BUFF_DURATION_TICKS, 0);

        // 5% chance of an instant heal
        if (entity.getRandom().nextFloat() < 0.05f) {
            entity.addEffect(new MobEffectInstance(
                    MobEffects.INSTANT_HEALTH, 1, 0));
        }

        if (glowing) {
            // Glowing reuses the agility duration, so both last 3600 ticks (3 minutes at 20 ticks
            // per second).
            entity.addEffect(new MobEffectInstance(
                    MobEffects.GLOWING, AGILITY_BUFF_DURATION_TICKS, 0));
        }

        return result;
    }
}
