// Stand-in for Minecraft's DamageTypeTags: the damage type tags the stand-in's damage rules check, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

/**
 * These tag members are fixed in code, while the game takes them from data packs, which can change
 * them.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = TagKey.vanilla(Registries.DAMAGE_TYPE, "bypasses_armor",
            "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve",
            "fall", "ender_pearl", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill",
            "sonic_boom", "outside_border");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = TagKey.vanilla(Registries.DAMAGE_TYPE, "bypasses_resistance",
            "out_of_world", "generic_kill");
    public static final TagKey<DamageType> IS_FIRE = TagKey.vanilla(Registries.DAMAGE_TYPE, "is_fire",
            "in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");

    private DamageTypeTags() {
    }
}
