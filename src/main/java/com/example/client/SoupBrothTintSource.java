package com.example.client;

import com.example.ModDataComponents;
import com.example.SoupContents;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tints a soup's broth layer with the broth color stored in the stack's soup contents.
 * Falls back to the configured color when the stack has none.
 */
public record SoupBrothTintSource(int fallback) implements ItemTintSource {

    public static final MapCodec<SoupBrothTintSource> MAP_CODEC =
        Codec.INT.fieldOf("default").xmap(SoupBrothTintSource::new, SoupBrothTintSource::fallback);

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
        SoupContents contents = stack.get(ModDataComponents.SOUP_CONTENTS);
        if (contents == null) return fallback | 0xFF000000;
        return contents.color() | 0xFF000000;
    }

    @Override
    public MapCodec<? extends ItemTintSource> type() {
        return MAP_CODEC;
    }
}
