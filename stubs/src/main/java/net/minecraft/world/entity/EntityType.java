// Stand-in for Minecraft's EntityType: a factory for one kind of entity, with its size and category.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0f, 0.0f);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = net.minecraft.core.Registry.register(BuiltInRegistries.ENTITY_TYPE,
            Identifier.withDefaultNamespace("player"), new EntityType<>(null, MobCategory.MISC, 0.6f, 1.8f, true));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean canSummon;
    /** Set for the game's fire-immune types (EntityTypes). */
    boolean fireImmune;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean canSummon) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.canSummon = canSummon;
    }

    static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, category, width, height, true);
        return net.minecraft.core.Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), type);
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Creates the entity standing on the block above pos, prepares it as a fresh spawn and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) {
            return null;
        }
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public boolean canSummon() {
        return canSummon;
    }

    /** Whether entities of this type take no fire damage and do not burn. */
    public boolean fireImmune() {
        return fireImmune;
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** The loot table a death of this type rolls: {@code <namespace>:entities/<path>} of its id (none for an unregistered type). */
    public ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getDefaultLootTable() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? null : ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
    }

    public Holder<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
    }

    /** The id's path, without namespace. */
    public String toShortString() {
        return getDescriptionName();
    }

    String getDescriptionName() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity" : id.getPath();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Builds a mod's entity type: factory, category, size, whether /summon may make it. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;
        private boolean canSummon = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> noSummon() {
            canSummon = false;
            return this;
        }

        /**
         * The key is ignored here, unlike the game, whose build uses it for the type's description
         * id and default loot table; this builder also has no fireImmune option, so every type it
         * builds reports false from fireImmune().
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, width, height, canSummon);
        }
    }
}
