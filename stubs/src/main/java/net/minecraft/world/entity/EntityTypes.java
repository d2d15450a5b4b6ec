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
    public static final EntityType<Creeper> CREEPER = EntityType.vanilla("creeper", Creeper::new, MobCategory.MONSTER, 0.6f, 1.7f);
    public static final EntityType<net.minecraft.world.entity.monster.piglin.PiglinBrute> PIGLIN_BRUTE = EntityType.vanilla("piglin_brute", net.minecraft.world.entity.monster.piglin.PiglinBrute::new, MobCategory.MONSTER, 0.6f, 1.95f);
    /** Hostile mobs quests name, with no class of their own here: plain monsters. */
    public static final EntityType<Monster> PIGLIN = EntityType.vanilla("piglin", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = EntityType.vanilla("zombified_piglin", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> HOGLIN = EntityType.vanilla("hoglin", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 1.3965f, 1.4f);
    public static final EntityType<Monster> PILLAGER = EntityType.vanilla("pillager", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> VINDICATOR = EntityType.vanilla("vindicator", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.95f);
    /** Mobs MobScaler names, plain: the bosses it scales and the mobs whose loot tables it adds to. */
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = EntityType.vanilla("wither", net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER, 0.9f, 3.5f);
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> ENDER_DRAGON = EntityType.vanilla("ender_dragon", net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER, 16.0f, 8.0f);
    public static final EntityType<Monster> BLAZE = EntityType.vanilla("blaze", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.8f);
    public static final EntityType<Monster> BOGGED = EntityType.vanilla("bogged", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<Zombie> DROWNED = EntityType.vanilla("drowned", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> PARCHED = EntityType.vanilla("parched", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<net.minecraft.world.entity.monster.cubemob.Slime> SLIME = EntityType.vanilla("slime", net.minecraft.world.entity.monster.cubemob.Slime::new, MobCategory.MONSTER, 0.52f, 0.52f);
    public static final EntityType<Zombie> ZOMBIE_VILLAGER = EntityType.vanilla("zombie_villager", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    /** No golem behaviour here: a plain mob a story quest names. */
    public static final EntityType<PathfinderMob> IRON_GOLEM = EntityType.vanilla("iron_golem", (type, level) -> new PathfinderMob(type, level) {}, MobCategory.MISC, 1.4f, 2.7f);
    public static final EntityType<net.minecraft.world.entity.npc.villager.Villager> VILLAGER = EntityType.vanilla("villager", net.minecraft.world.entity.npc.villager.Villager::new, MobCategory.MISC, 0.6f, 1.95f);

    private EntityTypes() {
    }
}
