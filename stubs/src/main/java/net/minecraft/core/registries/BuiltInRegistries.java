// Stand-in for Minecraft's BuiltInRegistries: one registry per key of Registries, filled by registration.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new HashMap<>();

    public static final Registry<net.minecraft.world.item.Item> ITEM = create(Registries.ITEM);
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.storage.loot.functions.LootItemFunction>> LOOT_FUNCTION_TYPE = create(Registries.LOOT_FUNCTION_TYPE);
    public static final Registry<net.minecraft.world.damagesource.DamageType> DAMAGE_TYPE = create(Registries.DAMAGE_TYPE);
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);

    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = create(Registries.FLUID);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final Registry<net.minecraft.world.entity.npc.villager.VillagerType> VILLAGER_TYPE = create(Registries.VILLAGER_TYPE);
    public static final Registry<net.minecraft.world.entity.npc.villager.VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION);
    public static final Registry<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURE = create(Registries.FEATURE);

    static {
        // Data-driven registries: no field here, reached through RegistryAccess.
        create(Registries.ENCHANTMENT);
        // These six start empty and hold only what code registers into them, whereas the game
        // loads them from data packs for each world.
        create(Registries.BIOME);
        create(Registries.STRUCTURE);
        create(Registries.CONFIGURED_FEATURE);
        create(Registries.PLACED_FEATURE);
        create(Registries.LOOT_TABLE);
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        // Each registry starts empty here; in the game the vanilla entries, such as every block,
        // item and sound, are already present, so a vanilla id that no code registers finds
        // nothing in this stub.
        Registry<T> registry = new Registry<>(key);
        BY_KEY.put(key, registry);
        return registry;
    }

    /** The registry under a key of {@link Registries}, for {@code RegistryAccess} lookups. */
    public static Registry<?> byKey(ResourceKey<?> key) {
        Registry<?> registry = BY_KEY.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry " + key);
        }
        return registry;
    }
}
