// Stand-in for Minecraft's EntityTypes: the vanilla entity types the mod names, each with its factory.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.level.Level;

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
    /** Hostile mobs quests name, with no class of their own here: plain monsters that close in and hit (a zombified piglin is a zombie). */
    public static final EntityType<Monster> PIGLIN = EntityType.vanilla("piglin", EntityTypes::melee, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Zombie> ZOMBIFIED_PIGLIN = EntityType.vanilla("zombified_piglin", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> HOGLIN = EntityType.vanilla("hoglin", EntityTypes::melee, MobCategory.MONSTER, 1.3965f, 1.4f);
    public static final EntityType<net.minecraft.world.entity.monster.illager.Pillager> PILLAGER = EntityType.vanilla("pillager", net.minecraft.world.entity.monster.illager.Pillager::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> VINDICATOR = EntityType.vanilla("vindicator", EntityTypes::melee, MobCategory.MONSTER, 0.6f, 1.95f);
    /** Mobs MobScaler names, plain: the bosses it scales and the mobs whose loot tables it adds to. */
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = EntityType.vanilla("wither", net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER, 0.9f, 3.5f);
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> ENDER_DRAGON = EntityType.vanilla("ender_dragon", net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER, 16.0f, 8.0f);
    public static final EntityType<Monster> BLAZE = EntityType.vanilla("blaze", (type, level) -> new Monster(type, level) {}, MobCategory.MONSTER, 0.6f, 1.8f);
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.AbstractSkeleton> BOGGED = EntityType.vanilla("bogged", (type, level) -> new net.minecraft.world.entity.monster.skeleton.AbstractSkeleton(type, level) {}, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<Zombie> DROWNED = EntityType.vanilla("drowned", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.AbstractSkeleton> PARCHED = EntityType.vanilla("parched", (type, level) -> new net.minecraft.world.entity.monster.skeleton.AbstractSkeleton(type, level) {}, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<net.minecraft.world.entity.monster.cubemob.Slime> SLIME = EntityType.vanilla("slime", net.minecraft.world.entity.monster.cubemob.Slime::new, MobCategory.MONSTER, 0.52f, 0.52f);
    public static final EntityType<Zombie> ZOMBIE_VILLAGER = EntityType.vanilla("zombie_villager", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    /** No golem behaviour here: a plain mob a story quest names. */
    public static final EntityType<PathfinderMob> IRON_GOLEM = EntityType.vanilla("iron_golem", (type, level) -> new PathfinderMob(type, level) {}, MobCategory.MISC, 1.4f, 2.7f);
    public static final EntityType<net.minecraft.world.entity.npc.villager.Villager> VILLAGER = EntityType.vanilla("villager", net.minecraft.world.entity.npc.villager.Villager::new, MobCategory.MISC, 0.6f, 1.95f);

    static { // the game's default movement speed, attack damage and follow range of the mobs that attack
        // Max health is never set here, so piglins, piglin brutes, hoglins, vindicators and
        // pillagers keep the monster default rather than the game's 16, 50, 40, 24 and 24.
        // Witches, slimes, blazes, the wither, the ender dragon, iron golems and villagers get no
        // default attributes at all, while the game registers them for every living type.
        attacks(0.23, 3.0, 35.0, ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER);
        attacks(0.23, 5.0, 35.0, ZOMBIFIED_PIGLIN);
        attacks(0.25, 2.0, 16.0, SKELETON, STRAY, BOGGED, PARCHED, CREEPER);
        attacks(0.25, 4.0, 16.0, WITHER_SKELETON);
        attacks(0.3, 2.0, 16.0, SPIDER, CAVE_SPIDER);
        attacks(0.3, 7.0, 64.0, ENDERMAN);
        attacks(0.35, 5.0, 16.0, PIGLIN);
        attacks(0.35, 7.0, 16.0, PIGLIN_BRUTE);
        attacks(0.3, 6.0, 16.0, HOGLIN);
        attacks(0.35, 5.0, 12.0, VINDICATOR);
        attacks(0.35, 5.0, 32.0, PILLAGER);
        // The game also makes zombified piglins fire immune, but this list leaves them out, so
        // here ZOMBIFIED_PIGLIN burns like a zombie.
        for (EntityType<?> type : new EntityType<?>[] {WITHER_SKELETON, WITHER, ENDER_DRAGON, BLAZE}) { // the game's fire-immune ones
            type.fireImmune = true;
        }
    }

    private EntityTypes() {
    }

    @SafeVarargs
    private static void attacks(double speed, double damage, double followRange, EntityType<? extends Monster>... types) {
        for (EntityType<? extends Monster> type : types) {
            FabricDefaultAttributeRegistry.register(type, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, speed)
                    .add(Attributes.ATTACK_DAMAGE, damage).add(Attributes.FOLLOW_RANGE, followRange));
        }
    }

    /** A monster with no class of its own that closes in on its target and hits it, as the game's attack goal has it. */
    private static Monster melee(EntityType<Monster> type, Level level) {
        return new Monster(type, level) {
            @Override
            protected void registerGoals() {
                super.registerGoals();
                goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
            }
        };
    }
}
