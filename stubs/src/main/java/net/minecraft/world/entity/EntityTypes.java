// Stand-in for Minecraft's EntityTypes: the vanilla entity types the mod names, each with its factory.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.*;

public final class EntityTypes {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = EntityType.LIGHTNING_BOLT;
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = EntityType.vanilla("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5f, 0.5f);
    public static final EntityType<net.minecraft.world.entity.projectile.arrow.Arrow> ARROW = EntityType.vanilla("arrow", net.minecraft.world.entity.projectile.arrow.Arrow::new, MobCategory.MISC, 0.5f, 0.5f);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = EntityType.vanilla("item_display", Display.ItemDisplay::new, MobCategory.MISC, 0.0f, 0.0f);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = EntityType.vanilla("block_display", Display.BlockDisplay::new, MobCategory.MISC, 0.0f, 0.0f);
    public static final EntityType<Zombie> ZOMBIE = EntityType.vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Husk> HUSK = EntityType.vanilla("husk", Husk::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> SKELETON = EntityType.vanilla("skeleton", net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Stray> STRAY = EntityType.vanilla("stray", net.minecraft.world.entity.monster.skeleton.Stray::new, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.WitherSkeleton> WITHER_SKELETON = EntityType.vanilla("wither_skeleton", net.minecraft.world.entity.monster.skeleton.WitherSkeleton::new, MobCategory.MONSTER, 0.7f, 2.4f);
    public static final EntityType<Spider> SPIDER = EntityType.vanilla("spider", Spider::new, MobCategory.MONSTER, 1.4f, 0.9f);
    public static final EntityType<CaveSpider> CAVE_SPIDER = EntityType.vanilla("cave_spider", CaveSpider::new, MobCategory.MONSTER, 0.7f, 0.5f);
    public static final EntityType<Witch> WITCH = EntityType.vanilla("witch", Witch::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<EnderMan> ENDERMAN = EntityType.vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6f, 2.9f);
    /** No golem behaviour here: a plain mob a story quest names. */
    public static final EntityType<PathfinderMob> IRON_GOLEM = EntityType.vanilla("iron_golem", (type, level) -> new PathfinderMob(type, level) {}, MobCategory.MISC, 1.4f, 2.7f);
    public static final EntityType<net.minecraft.world.entity.npc.villager.Villager> VILLAGER = EntityType.vanilla("villager", net.minecraft.world.entity.npc.villager.Villager::new, MobCategory.MISC, 0.6f, 1.95f);

    private EntityTypes() {
    }
}
