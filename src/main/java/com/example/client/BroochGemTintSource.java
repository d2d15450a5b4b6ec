package com.example.client;

import com.example.BroochRoll;
import com.example.ModDataComponents;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tints a brooch layer by the rarity of the stack's rolled brooch data component.
 * Falls back to the configured color when the stack has no roll.
 */
public record BroochGemTintSource(int fallback) implements ItemTintSource {

    /**
     * The JSON field is named "default" and maps to fallback.
     */
    public static final MapCodec<BroochGemTintSource> MAP_CODEC =
        Codec.INT.fieldOf("default").xmap(BroochGemTintSource::new, BroochGemTintSource::fallback);

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
        BroochRoll roll = stack.get(ModDataComponents.ROLLED_BROOCH);
        // OR-ing in 0xFF000000 forces full alpha, so a colour given without alpha bits draws
        // opaque. For example, 0x3366CC becomes 0xFF3366CC.
        if (roll == null) return fallback | 0xFF000000;
        return roll.rarity().tintColor() | 0xFF000000;
    }

    @Override
    public MapCodec<? extends ItemTintSource> type() {
        return MAP_CODEC;
    }
}
