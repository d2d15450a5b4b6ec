/*
 * Exercises the nightstalker drake in a running game as a wild foe, as a tamed mount and as a
 * breeder. Tests summon drakes on the line z = 0, drive them with commands run through play.run,
 * and read the results from entity state, from the player's motion and from HUD text the server
 * sends. HUD lines reach the hud list through one observer registered in start(), and tests clear
 * the list before an action so that only that action's messages are checked. All three tests share
 * the player, the level and the world directory.
 */
package com.example.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModBlocks;
import com.example.ModItems;
import com.example.NightstalkerDrakeEggBlock;
import com.example.Play;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import com.example.entity.NightstalkerDrakeEntity;
import com.example.entity.NightstalkerDrakeRearPart;
import com.example.network.DrakeCycleMountedAttackPayload;
import com.example.network.DrakeMountedAttackPayload;
import com.example.network.ModHudTextPayload;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DrakeTest {
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;
    /**
     * Every ModHudTextPayload text in arrival order, appended by the observer set up in start().
     */
    static final List<String> hud = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = player.level();
        // Registered once for the class, so the list keeps growing across tests unless a test
        // clears it.
        ClientPlayNetworking.standin$observe(ModHudTextPayload.TYPE, p -> hud.add(p.text()));
    }

    static NightstalkerDrakeEntity summon(double x) {
        String out = play.run("summon adventurermod:nightstalker_drake " + x + " 64 0");
        // Reads the id after the last " as " in the summon output; the cast fails if the entity is
        // not a drake.
        return (NightstalkerDrakeEntity) level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    @Test
    void wildDrakeSpawnsScaledWithItsRearPartAndHornsAndSlamsThePlayer() {
        NightstalkerDrakeEntity drake = summon(6);
        // Checks the base attribute, which the message puts at 250 before its level raises it.
        assertTrue(drake.getAttributeBaseValue(Attributes.MAX_HEALTH) >= 250.0, "base health 250, raised by its level");
        assertTrue(MobTierTracker.getLevel(drake.getUUID()) > 0, "a wild drake gets a level from the nearest player");
        // One tick lets the rear hitbox appear beside the body before it is searched for within 8
        // blocks.
        play.run("tick");
        List<NightstalkerDrakeRearPart> rear = level.getEntitiesOfClass(NightstalkerDrakeRearPart.class, drake.getBoundingBox().inflate(8));
        assertEquals(1, rear.size(), "the rear hitbox follows the body");
        // A huge health pool lets the player live through up to 3000 ticks of attacks.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000);
        boolean horn = false, slam = false;
        // Runs until both attacks have been seen or 3000 ticks pass. Motion is zeroed and health
        // restored after each reading, so each tick's velocity comes only from that tick's hits: a
        // vertical speed over 1.5 counts as the horn, and a horizontal speed of 2 or more with
        // vertical under 1 counts as the slam.
        for (int t = 0; t < 3000 && !(horn && slam); t++) {
            play.run("tick");
            Vec3 v = player.getDeltaMovement();
            horn |= v.y > 1.5;
            slam |= v.horizontalDistance() >= 2.0 && v.y < 1.0;
            player.setDeltaMovement(Vec3.ZERO);
            player.setHealth(player.getMaxHealth());
        }
        assertSame(player, drake.getTarget(), "a wild drake attacks players on sight");
        assertTrue(horn, "horn attack launches the target upward");
        assertTrue(slam, "slam knocks the target away");
        drake.discard();
    }

    @Test
    void tamedDrakeIsSaddledRiddenAndFiresTheSelectedMountedAttack() {
        NightstalkerDrakeEntity drake = summon(3);
        // A single feed may fail to tame it, so up to 60 porkchops are given, stopping as soon as
        // it is tame.
        for (int i = 0; i < 60 && !drake.isTame(); i++) {
            play.run("give minecraft:porkchop", "use " + drake.getId());
        }
        assertTrue(drake.isTame(), "pork tames it, one in three");
        assertSame(player, drake.getOwner());
        // Once tamed, it must hold no target.
        assertNull(drake.getTarget());

        play.run("give minecraft:saddle", "use " + drake.getId());
        assertTrue(drake.hasSaddle());
        // The empty hand makes the use a mount, not another feed or saddle.
        play.run("give minecraft:air", "use " + drake.getId());
        assertSame(drake, player.getVehicle(), "right-click on a saddled drake mounts it");
        assertSame(player, drake.getControllingPassenger());
        double x = drake.getX();
        // The player looks 20 blocks along +x at eye height, and the forward key is given before
        // and after 20 ticks. The drake must travel more than 2 blocks along x and stay within 0.1
        // of z = 0.
        play.run("look " + (x + 20) + " " + player.getEyePosition().y + " 0", "key forward", "tick 20", "key forward");
        assertTrue(drake.getX() > x + 2, "forward held, the drake carries its rider the way it looks: " + drake.position());
        assertEquals(0.0, drake.getZ(), 0.1);
        assertSame(drake, player.getVehicle());

        Mob victim = (Mob) level.getEntity(Integer.parseInt(play.run("summon minecraft:zombie " + drake.getX() + " 64 3")
                .trim().replaceAll("(?s).* as (\\d+).*", "$1")));
        // The zombie is moved 4 blocks ahead of the drake on its line so that it is within reach
        // of the slam.
        victim.setPos(drake.getX() + 4, drake.getY(), drake.getZ());
        hud.clear();
        // Two cycles move the selection on to Ground Slam, and the HUD must name it.
        ClientPlayNetworking.send(new DrakeCycleMountedAttackPayload());
        ClientPlayNetworking.send(new DrakeCycleMountedAttackPayload());
        assertTrue(hud.contains("Mounted attack: Ground Slam"), String.valueOf(hud));
        float before = victim.getHealth();
        ClientPlayNetworking.send(new DrakeMountedAttackPayload());
        // Seventeen ticks give the slam time to land before its damage and its knockback along +x
        // are checked.
        play.run("tick 17");
        assertTrue(victim.getHealth() < before, "the slam hits all around");
        assertTrue(victim.getDeltaMovement().x >= 2.0, "and blasts it away");

        hud.clear();
        // Only five ticks later the slam is still recharging, so the second attack is refused with
        // a HUD message.
        play.run("tick 5");
        ClientPlayNetworking.send(new DrakeMountedAttackPayload());
        assertTrue(hud.stream().anyMatch(s -> s.contains("Ground Slam is recharging")), String.valueOf(hud));

        float ownerHealth = player.getHealth();
        // The rider strikes its own mount: neither the drake nor the rider may lose health.
        drake.hurtServer(level, level.damageSources().playerAttack(player), 5.0F);
        assertEquals(drake.getMaxHealth(), drake.getHealth(), "its rider cannot hurt it");
        assertEquals(ownerHealth, player.getHealth());
        drake.discard();
        victim.discard();
    }

    @Test
    void tamedDrakesFedPorkLayAnEggThatHatchesATamedBaby() {
        // Two drakes four blocks apart, so both are within 12 blocks of the first when the egg is
        // searched for.
        List<NightstalkerDrakeEntity> pair = List.of(summon(-8), summon(-12));
        for (NightstalkerDrakeEntity drake : pair) {
            for (int i = 0; i < 60 && !drake.isTame(); i++) {
                play.run("give minecraft:porkchop", "use " + drake.getId());
            }
            // One more porkchop after taming puts each drake in love.
            play.run("give minecraft:porkchop", "use " + drake.getId());
            assertTrue(drake.isInLove(), "pork puts a healthy tamed drake in love");
        }
        // Eighty ticks for the pair to breed; breeding must yield exactly one egg item within 12
        // blocks and no baby drake.
        play.run("tick 80");
        List<ItemEntity> eggs = level.getEntitiesOfClass(ItemEntity.class, pair.get(0).getBoundingBox().inflate(12),
                e -> e.getItem().is(ModItems.NIGHTSTALKER_DRAKE_EGG));
        assertEquals(1, eggs.size(), "breeding lays one egg, no live baby");
        assertTrue(level.getEntitiesOfClass(NightstalkerDrakeEntity.class, pair.get(0).getBoundingBox().inflate(12)).stream()
                .noneMatch(NightstalkerDrakeEntity::isBaby));
        // They are discarded before the egg is placed, so only the baby can be found near it
        // later.
        pair.forEach(NightstalkerDrakeEntity::discard); // tamed, they would follow their owner to the egg

        player.setPos(10, 64, 10);
        // Using the egg on the top face of block (12, 63, 10) places it one block above, at (12,
        // 64, 10).
        play.run("give adventurermod:nightstalker_drake_egg", "use 12 63 10");
        BlockPos egg = new BlockPos(12, 64, 10);
        assertTrue(level.getBlockState(egg).is(ModBlocks.NIGHTSTALKER_DRAKE_EGG));
        // After 12001 ticks the egg's HATCH property must read 2.
        play.run("tick 12001");
        assertEquals(2, level.getBlockState(egg).getValue(NightstalkerDrakeEggBlock.HATCH), "cracked twice");
        // After 6000 more ticks the block must be air and a baby must stand within 2 blocks, owned
        // by the player nearby.
        play.run("tick 6000");
        assertTrue(level.getBlockState(egg).isAir(), "hatched");
        NightstalkerDrakeEntity baby = level.getEntitiesOfClass(NightstalkerDrakeEntity.class, new AABB(egg).inflate(2)).get(0);
        assertTrue(baby.isBaby());
        assertSame(player, baby.getOwner(), "tamed to the nearby player");
        baby.discard();
    }
}
