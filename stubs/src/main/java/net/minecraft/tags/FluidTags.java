// Stand-in for Minecraft's FluidTags: the fluid tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.vanilla(Registries.FLUID, "water", "water", "flowing_water");
    public static final TagKey<Fluid> LAVA = TagKey.vanilla(Registries.FLUID, "lava", "lava", "flowing_lava");

    private FluidTags() {
    }
}
