package com.example.quest;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.mojang.math.Transformation;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Owns quest-giver marker entities ({@link Display.ItemDisplay} riding a Villager).
 *
 * <p>Story givers get a green marker, random givers a yellow one, and purple markers
 * are used for {@link QuestType#PURPLE}.
 * Markers are hidden from players who don't need them (see {@link #playerNeedsQuest}).
 *
 * <h3>Persistence</h3>
 * The giver UUID → marker ItemDisplay UUID link is written to level SavedData
 * ({@link MarkerLinkState}) at {@link #spawnMarker} and removed at {@link #removeMarker}.
 * A marker that was riding its villager can be re-adopted later without being re-spawned.
 *
 * <p>{@link #reconcileGiverMarker} re-adopts or re-spawns the marker of a story giver
 * that has no recorded marker.
 */
public final class QuestGiverMarkerManager {

    private QuestGiverMarkerManager() {}

    // ── Lazy item templates ───────────────────────────────────────────────────
    // Created on first use rather than at class initialisation.

    private static ItemStack storyIconTemplate;
    private static ItemStack randomIconTemplate;
    private static ItemStack purpleIconTemplate;

    /**
     * The templates are shared, so callers copy them before giving one to an entity.
     */
    private static ItemStack storyIcon() {
        if (storyIconTemplate == null)
            storyIconTemplate = new ItemStack(Items.DYED_BUNDLE.pick(DyeColor.GREEN));
        return storyIconTemplate;
    }

    private static ItemStack randomIcon() {
        if (randomIconTemplate == null)
            randomIconTemplate = new ItemStack(Items.DYED_BUNDLE.pick(DyeColor.YELLOW));
        return randomIconTemplate;
    }

    private static ItemStack purpleIcon() {
        if (purpleIconTemplate == null)
            purpleIconTemplate = new ItemStack(Items.DYED_BUNDLE.pick(DyeColor.PURPLE));
        return purpleIconTemplate;
    }

    /**
     * Floating icon 0.85 blocks above the villager's origin, at half scale.
     */
    private static final Transformation MARKER_TRANSFORM = new Transformation(
        new Vector3f(0f, 0.85f, 0f),
        new Quaternionf(),
        new Vector3f(0.5f, 0.5f, 0.5f),
        new Quaternionf()
    );

    // ── In-memory link maps ───────────────────────────────────────────────────

    /** markerUUID → giverUUID.  Keeps O(1) lookup when a player starts tracking a marker. */
    private static final Map<UUID, UUID> markerToVillager = new HashMap<>();

    /** giverUUID → markerUUID.  O(1) lookup when removing / respawning by giver ID. */
    private static final Map<UUID, UUID> villagerToMarker = new HashMap<>();

    /**
     * Levels whose {@link MarkerLinkState} has already been pulled into the in-memory maps.
     * Lazy-loaded on first touch so we have a {@link ServerLevel} reference.
     */
    private static final Set<ServerLevel> loadedLevels =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * The identity set loads each level instance once. putIfAbsent lets links already in memory
     * win over the persisted snapshot. The maps are shared across levels and keyed only by UUID.
     */
    private static void ensureLoaded(ServerLevel level) {
        if (!loadedLevels.add(level)) return;
        for (var entry : MarkerLinkState.get(level).snapshot().entrySet()) {
            villagerToMarker.putIfAbsent(entry.getKey(), entry.getValue());
            markerToVillager.putIfAbsent(entry.getValue(), entry.getKey());
        }
    }

    // ── Registration ──────────────────────────────────────────────────────────

    /**
     * Registers the START_TRACKING hook that hides markers from players who don't
     * need them and records story giver sightings for those who do.
     */
    public static void register() {
        // This runs after the client has been sent the spawn, so the remove packet below takes the
        // marker back off that client.
        EntityTrackingEvents.START_TRACKING.register((EntityTrackingEvents.StartTracking) (entity, player) -> {
            UUID villagerUuid = markerToVillager.get(entity.getUUID());
            // Entities that are not linked markers are ignored, which covers nearly every tracking
            // event.
            if (villagerUuid == null) return;
            if (playerNeedsQuest(player, villagerUuid)) {
                recordStoryGiverSighting(player, villagerUuid, entity);
            } else {
                // This player doesn't need the marker: remove it from their client.
                player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
            }
        });
    }

    /**
     * If {@code villagerUuid} is a story quest giver and the player has no story quest,
     * no story village origin and hasn't completed the story, records the sighting in
     * {@link QuestProgress}.
     */
    private static void recordStoryGiverSighting(ServerPlayer player, UUID villagerUuid, Entity marker) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Only givers with a village origin, meaning story givers, are recorded.
        if (VillageQuestGiverState.get(level).findVillageOriginByGiver(villagerUuid) == null) return;

        PlayerData data = PlayerDataManager.get(player);
        QuestProgress progress = data.questProgress;
        // Only seed before the story has started.
        if (progress.storyQuest != null
                || progress.storyVillageOrigin != null
                || progress.storyComplete()) return;
        // Each sighting overwrites the previous one, so the latest sighting wins. The position is
        // the marker's, which matches its villager while mounted.
        progress.lastSeenStoryGiverUuid = villagerUuid;
        progress.lastSeenStoryGiverPos = marker.blockPosition();
    }

    // ── Marker lifecycle ──────────────────────────────────────────────────────

    /**
     * Spawns a floating marker passenger-mounted on {@code villager}.
     *
     * <p>Persists the link to {@link MarkerLinkState} so the marker can be re-adopted later.
     *
     * <p>No-op for re-spawn: if the villager already has a recorded marker (live or orphaned)
     * the caller must first call {@link #removeMarker(ServerLevel, UUID)}.
     */
    public static void spawnMarker(Villager villager, QuestType type) {
        UUID villagerUuid = villager.getUUID();
        // This check is cheap and runs before loading. It is repeated below because ensureLoaded
        // can add a persisted link for this villager.
        if (villagerToMarker.containsKey(villagerUuid)) return;
        if (!villager.isAlive()) return;
        if (!(villager.level() instanceof ServerLevel level)) return;
        ensureLoaded(level);
        if (villagerToMarker.containsKey(villagerUuid)) return;

        Display.ItemDisplay display = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, level);
        ItemStack icon = switch (type) {
            // The stack is copied so the entity never shares the template.
            case STORY  -> storyIcon().copy();
            case RANDOM -> randomIcon().copy();
            case PURPLE -> purpleIcon().copy();
        };
        display.setItemStack(icon);
        display.setItemTransform(ItemDisplayContext.FIXED);
        // CENTER so the icon always faces the camera.
        display.setBillboardConstraints(Display.BillboardConstraints.CENTER);
        display.setTransformation(MARKER_TRANSFORM);
        display.setNoGravity(true);
        // Place before mounting so the marker starts at the villager's position.
        display.setPos(villager.getX(), villager.getY(), villager.getZ());
        // The display is added to the world before mounting, because it has to exist in the level
        // to ride.
        level.addFreshEntity(display);
        boolean ridden = display.startRiding(villager, true, false);
        // On failure the display is discarded and no link is recorded, so a later call can try
        // again.
        if (!ridden || display.getVehicle() != villager) {
            display.discard();
            return;
        }

        // The links are recorded only after addFreshEntity. A START_TRACKING event fired during
        // spawning found no link and hid nothing, and the loop below covers that.
        markerToVillager.put(display.getUUID(), villagerUuid);
        villagerToMarker.put(villagerUuid, display.getUUID());
        MarkerLinkState.get(level).put(villagerUuid, display.getUUID());

        // Fan out to existing players who should not see this marker.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            // Only players in this level can be tracking the marker.
            if (p.level() == level && !playerNeedsQuest(p, villagerUuid)) {
                p.connection.send(new ClientboundRemoveEntitiesPacket(display.getId()));
            }
        }
    }

    /**
     * Ensures a story giver has a linked marker.
     *
     * <p>Does nothing if a marker is already recorded or the villager isn't a story giver.
     * Otherwise re-adopts an {@link Display.ItemDisplay} already riding the villager, or
     * spawns a new story marker.
     */
    public static void reconcileGiverMarker(ServerLevel level, Villager villager) {
        UUID villagerUuid = villager.getUUID();
        ensureLoaded(level);
        // Any recorded link stops this here, even when the marker entity is not loaded.
        if (villagerToMarker.containsKey(villagerUuid)) return;

        boolean isStoryGiver =
            VillageQuestGiverState.get(level).findVillageOriginByGiver(villagerUuid) != null;
        if (!isStoryGiver) return;

        // Re-adopt any marker that still rides the villager.
        Display.ItemDisplay existing = findRidingItemDisplay(villager);
        if (existing != null) {
            markerToVillager.put(existing.getUUID(), villagerUuid);
            villagerToMarker.put(villagerUuid, existing.getUUID());
            MarkerLinkState.get(level).put(villagerUuid, existing.getUUID());
        } else {
            // spawnMarker repeats its own checks, and its ensureLoaded is a no-op at this point.
            spawnMarker(villager, QuestType.STORY);
        }
    }

    /** Returns the first {@link Display.ItemDisplay} riding {@code villager}, or {@code null}. */
    private static Display.ItemDisplay findRidingItemDisplay(Villager villager) {
        for (Entity passenger : villager.getPassengers()) {
            if (passenger instanceof Display.ItemDisplay d) return d;
        }
        return null;
    }

    /** In-memory-only removal. */
    public static void removeMarker(UUID villagerUuid) {
        // The persisted link is left in place. Because the level stays in loadedLevels, it is not
        // read back into memory while this level instance lives.
        UUID markerUuid = villagerToMarker.remove(villagerUuid);
        if (markerUuid == null) return;
        markerToVillager.remove(markerUuid);
        // NOTE: caller is responsible for discarding the live entity if it is currently
        // loaded. We can't find it without a ServerLevel; the overload below
        // (with ServerLevel) does the entity lookup too.
    }

    /**
     * Discards the marker if it is loaded and clears the in-memory and persisted links.
     */
    public static void removeMarker(ServerLevel level, UUID villagerUuid) {
        ensureLoaded(level);
        // The id is read before the in-memory removal below drops it.
        UUID markerUuid = villagerToMarker.get(villagerUuid);
        removeMarker(villagerUuid);
        // The persisted link is cleared even when there was no in-memory link.
        MarkerLinkState.get(level).remove(villagerUuid);
        if (markerUuid == null) return;

        Entity marker = level.getEntity(markerUuid);
        // An unloaded marker stays in the world with no link. reconcileGiverMarker can re-adopt it
        // later if it still rides a story giver.
        if (marker == null) return;

        marker.discard();
    }

    /**
     * Sends or removes the marker's spawn packet for one player, based on whether they
     * need it right now. No-op if the marker isn't currently loaded server-side.
     */
    public static void refreshVisibility(ServerPlayer player, UUID villagerUuid) {
        if (!(player.level() instanceof ServerLevel level)) return;
        ensureLoaded(level);
        UUID markerUuid = villagerToMarker.get(villagerUuid);
        if (markerUuid == null) return;
        Entity marker = level.getEntity(markerUuid);
        if (marker == null) return;
        if (playerNeedsQuest(player, villagerUuid)) {
            // The spawn packet has to come first, because the data and passenger packets refer to
            // an entity id the client must already know.
            player.connection.send(new ClientboundAddEntityPacket(marker, 0, marker.blockPosition()));
            List<SynchedEntityData.DataValue<?>> nonDefaults = marker.getEntityData().getNonDefaultValues();
            // getNonDefaultValues gives null when every value is at its default, and then there is
            // nothing to send.
            if (nonDefaults != null)
                player.connection.send(new ClientboundSetEntityDataPacket(marker.getId(), nonDefaults));
            Entity vehicle = marker.getVehicle();
            if (vehicle != null)
                player.connection.send(new ClientboundSetPassengersPacket(vehicle));
        } else {
            // This is sent even if the client never had the marker.
            player.connection.send(new ClientboundRemoveEntitiesPacket(marker.getId()));
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    /**
     * Returns true if {@code player} needs to see this quest giver — i.e. either:
     * <ul>
     *   <li>they have an active story quest from this specific giver, or</li>
     *   <li>they have an active random quest from this giver, or</li>
     *   <li>they haven't started the story and this villager is a story giver, or</li>
     *   <li>this villager is a registered random-quest giver.</li>
     * </ul>
     */
    public static boolean playerNeedsQuest(ServerPlayer player, UUID villagerUuid) {
        // Loads the random-giver registry for this level before the isRegistered check at the end.
        if (player.level() instanceof ServerLevel level) RandomQuestGiverTracker.load(level);
        PlayerData data = PlayerDataManager.get(player);
        // The checks below go from cheapest to costliest. The pre-acceptance condition mirrors the
        // one in recordStoryGiverSighting.
        QuestProgress pq = data.questProgress;

        // Active story quest from this specific giver.
        if (pq.storyQuest != null && villagerUuid.equals(pq.storyQuest.giverUuid)) return true;

        // Active random quest from this giver (keyed by giver UUID).
        if (pq.randomQuests.containsKey(villagerUuid)) return true;

        // Pre-acceptance story giver: the player hasn't started the story yet.
        if (pq.storyQuest == null && pq.storyVillageOrigin == null && !pq.storyComplete()
                && player.level() instanceof ServerLevel level
                && VillageQuestGiverState.get(level).findVillageOriginByGiver(villagerUuid) != null)
            return true;

        // Registered random-quest givers are visible to everyone.
        return RandomQuestGiverTracker.isRegistered(villagerUuid);
    }
}
