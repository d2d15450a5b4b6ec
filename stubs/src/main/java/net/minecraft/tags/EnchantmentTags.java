// Stand-in for Minecraft's EnchantmentTags: the enchantment tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = TagKey.vanilla(Registries.ENCHANTMENT, "curse",
            "binding_curse", "vanishing_curse");

    private EnchantmentTags() {
    }
}
