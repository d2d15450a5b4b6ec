/*
 * Registers the mod's sound events in the built-in sound event registry under the "adventurermod"
 * namespace, one per static field. Each field's initializer performs its registration when the
 * class is initialized. Most sounds use variable-range events; the golden creeper spawn sound gets
 * a fixed range instead.
 */
package com.example.sound;

import com.example.ExampleMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class ModSoundEvents {

    /**
     * Initializers run in declaration order during class initialization, so each of these ids is
     * registered exactly once.
     */
    public static final SoundEvent NIGHTSTALKER_DRAKE_ROAR = register("nightstalker_drake_roar");
    public static final SoundEvent NIGHTSTALKER_DRAKE_AMBIENT = register("nightstalker_drake_ambient");
    public static final SoundEvent NIGHTSTALKER_DRAKE_HURT = register("nightstalker_drake_hurt");
    public static final SoundEvent NIGHTSTALKER_DRAKE_DEATH = register("nightstalker_drake_death");
    public static final SoundEvent DENIZEN_AMBIENT_1 = register("denizen_ambient_1");
    public static final SoundEvent DENIZEN_AMBIENT_2 = register("denizen_ambient_2");
    public static final SoundEvent DENIZEN_AMBIENT_ATTACK = register("denizen_ambient_attack");
    public static final SoundEvent DENIZEN_HURT = register("denizen_hurt");
    public static final SoundEvent DENIZEN_BEGIN_TRADE = register("denizen_begin_trade");
    public static final SoundEvent GOLDEN_CREEPER_DEATH = register("golden_creeper_death");
    // Fixed 100-block range so the spawn sound carries far.
    public static final SoundEvent GOLDEN_CREEPER_SPAWN = registerFixedRange("golden_creeper_spawn", 100.0F);
    public static final SoundEvent LIGHTNING_CLOAK_ELECTRICITY_LOOP = register("lightning_cloak_electricity_loop");

    private static SoundEvent register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("adventurermod", name);
        // Variable-range events take their audible distance from the volume each sound is played
        // at.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static SoundEvent registerFixedRange(String name, float range) {
        Identifier id = Identifier.fromNamespaceAndPath("adventurermod", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createFixedRangeEvent(id, range));
    }

    /**
     * Its body only logs, but calling it forces class initialization, which runs every
     * registration above first.
     */
    public static void register() {
        ExampleMod.LOGGER.info("Registering sound events for adventurermod");
    }
}
