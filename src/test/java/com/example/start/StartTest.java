/*
 * Starts the game once and checks that the mod initialised. The evidence comes from the text
 * captured at start-up, from the live registries and from later commands. It covers the written
 * config file, registry entries found by reflection over the mod's holder classes, one server
 * receiver for each client payload type, the command tree, the chat warning for a different server
 * version, and advancements granted by play or by backfill.
 */
package com.example.start;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.AdvancementUtil;
import com.example.ModBlockEntities;
import com.example.ModBlocks;
import com.example.ModDataComponents;
import com.example.ModItems;
import com.example.ModMenuTypes;
import com.example.ModMobEffects;
import com.example.Play;
import com.example.PlayerDataManager;
import com.example.entity.ModEntityTypes;
import com.example.network.*;
import com.example.sound.ModSoundEvents;
import com.example.spells.ModParticleTypes;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod starts (config, registries, handlers, commands) with no exception; its advancements are granted and announced. */
class StartTest {
    @TempDir
    static Path dir;
    static Play play;
    /** What the start printed, before any test runs a line. */
    static String started;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        // Captured straight after the start, so no test output is mixed in.
        started = play.output();
    }

    @Test
    void theModStartsWithConfigRegistriesAndHandlers() throws Exception {
        assertTrue(started.contains("[game] Player joined the world"), started);
        // Either word anywhere in the start-up text fails the test, and the assertion message is
        // the whole text.
        assertFalse(started.contains("Exception") || started.contains("bad line"), started);
        // Files.size throws if the file is missing, so this checks both that the file exists and
        // that it is not empty.
        assertTrue(Files.size(dir.resolve("config/adventurermod/adventurermod.json")) > 0, "config written to config/");

        // Each holder class is checked against the registry of its own kind, so a field of another
        // type in the same class is ignored.
        assertAllRegistered(ModItems.class, BuiltInRegistries.ITEM, net.minecraft.world.item.Item.class);
        assertAllRegistered(ModBlocks.class, BuiltInRegistries.BLOCK, net.minecraft.world.level.block.Block.class);
        assertAllRegistered(ModBlockEntities.class, BuiltInRegistries.BLOCK_ENTITY_TYPE, net.minecraft.world.level.block.entity.BlockEntityType.class);
        assertAllRegistered(ModEntityTypes.class, BuiltInRegistries.ENTITY_TYPE, net.minecraft.world.entity.EntityType.class);
        assertAllRegistered(ModSoundEvents.class, BuiltInRegistries.SOUND_EVENT, net.minecraft.sounds.SoundEvent.class);
        assertAllRegistered(ModParticleTypes.class, BuiltInRegistries.PARTICLE_TYPE, net.minecraft.core.particles.ParticleType.class);
        assertAllRegistered(ModMobEffects.class, BuiltInRegistries.MOB_EFFECT, net.minecraft.world.effect.MobEffect.class);
        assertAllRegistered(ModDataComponents.class, BuiltInRegistries.DATA_COMPONENT_TYPE, net.minecraft.core.component.DataComponentType.class);
        assertAllRegistered(ModMenuTypes.class, BuiltInRegistries.MENU, net.minecraft.world.inventory.MenuType.class);
        // The loot function is looked up directly by its id, not through a holder class.
        assertNotNull(BuiltInRegistries.LOOT_FUNCTION_TYPE.getValue(Identifier.fromNamespaceAndPath("adventurermod", "roll_brooch")));

        // Every client-to-server payload type has its server receiver (a second registration is refused).
        for (CustomPacketPayload.Type<?> type : List.of(DashPacket.TYPE, FirstSpellPacket.TYPE, SecondSpellPacket.TYPE,
                FirstSpellPacketB.TYPE, SecondSpellPacketB.TYPE, PsychicControlPacket.TYPE, ExtraSlotsClickPacket.TYPE,
                LockOnPacket.TYPE, OpenCodexPacket.TYPE, EquipSkillPacket.TYPE, ApplyGiftPacket.TYPE, LimiterPacket.TYPE,
                DenizenShopConvertPacket.TYPE, DenizenShopSellConfirmPacket.TYPE, DenizenShopBuyPacket.TYPE,
                CoinPouchConvertPacket.TYPE, DrakeMountedAttackPayload.TYPE, DrakeCycleMountedAttackPayload.TYPE)) {
            // registerGlobalReceiver returning false is the proof that a receiver already exists;
            // the empty lambda is never installed, and the message names the id of any type that
            // is missing a receiver.
            assertFalse(ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> { }), type.id() + " has no receiver");
        }
        assertTrue(play.run("/adventurer info").contains("== Adventurer Stats: Player =="), "commands registered");
    }

    @Test
    void aServerOfAnotherModVersionIsNamedInChat() {
        ServerPlayer player = play.game.player();
        // On join the versions matched, so no received message mentions a version.
        assertTrue(player.received.stream().noneMatch(m -> m.getString().contains("version")), "the same version on join: no warning");
        // The server's packet names another version, and the warning comes out in chat after the
        // next tick.
        ServerPlayNetworking.send(player, new VersionCheckPacket("0.9.0"));
        assertTrue(play.run("tick").contains("[chat] §e[Adventurer] The server runs version 0.9.0 of the mod; you have 1.0.0."));
    }

    /** Each public static field of the holder of the registry's kind (a value or a holder) is registered in it. */
    @SuppressWarnings("unchecked")
    private static void assertAllRegistered(Class<?> holder, Registry<?> registry, Class<?> kind) throws IllegalAccessException {
        // Counts only fields of the requested kind, so a holder with none fails the check at the
        // end.
        int checked = 0;
        for (Field field : holder.getFields()) {
            // Instance fields yield null, which matches neither branch below and is skipped.
            Object value = Modifier.isStatic(field.getModifiers()) ? field.get(null) : null;
            // Fields held as Holder.Reference are matched by the kind of the value they hold and
            // checked by the key's identifier.
            if (value instanceof Holder.Reference<?> ref && kind.isInstance(ref.value())) {
                assertTrue(registry.containsKey(ref.key().identifier()), holder.getSimpleName() + "." + field.getName());
                checked++;
            } else if (kind.isInstance(value)) {
                assertNotNull(((Registry<Object>) registry).getKey(value), holder.getSimpleName() + "." + field.getName());
                checked++;
            }
        }
        // Without this check, a holder with no matching fields would pass having checked nothing.
        assertTrue(checked > 0, holder.getSimpleName() + " has no " + kind.getSimpleName());
    }

    @Test
    void advancementsAreGrantedAndBackfilled() {
        ServerPlayer player = play.game.player();
        var advancements = player.getServer().getAdvancements();
        var goldenCreeper = advancements.get(Identifier.fromNamespaceAndPath("adventurermod", "golden_creeper_advancement"));
        var manaWell = advancements.get(Identifier.fromNamespaceAndPath("adventurermod", "mana_well_experience_advancement"));
        // Precondition: the kill below is the first thing that completes this advancement.
        assertFalse(player.getAdvancements().getOrStartProgress(goldenCreeper).isDone());

        // The player kills a Golden Creeper (weakened to one hit): the advancement is done, and chat announces it.
        String summoned = play.run("summon adventurermod:golden_creeper 3 64 0");
        // The trim and the (?s) regex reduce the summon output to the entity id digits after " as
        // ".
        int id = Integer.parseInt(summoned.trim().replaceAll("(?s).* as (\\d+).*", "$1"));
        ((LivingEntity) player.level().getEntity(id)).setHealth(0.5F);
        assertTrue(play.run("attack " + id).contains("[chat] Player has made the advancement [Midas Touch]"));
        assertTrue(player.getAdvancements().getOrStartProgress(goldenCreeper).isDone());

        // Grants advancements from what PlayerData already holds; with personalManaWellXp still at
        // its starting value, the mana well advancement stays undone.
        AdvancementUtil.backfillAll(player, PlayerDataManager.get(player));
        assertFalse(player.getAdvancements().getOrStartProgress(manaWell).isDone(), "no vault XP, nothing to backfill");
        PlayerDataManager.get(player).personalManaWellXp = 10;
        // Running the backfill again after setting the XP to 10 completes the advancement, which
        // shows that backfill reads the current data each time.
        AdvancementUtil.backfillAll(player, PlayerDataManager.get(player));
        assertTrue(player.getAdvancements().getOrStartProgress(manaWell).isDone());
    }
}
