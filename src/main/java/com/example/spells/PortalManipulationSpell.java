/*
 * Keeps at most two portals per owner in a static map. cast fills slot 0, or slot 1 while
 * sneaking, and tick must run every server tick to expire, draw and teleport. Travel needs both
 * slots of one owner's pair to be set, so one player's portals never link to another player's. A
 * shared map of ready ticks gives each entity a 40-tick wait between trips. tryRemoveByLook and
 * removePortalsForPlayer clear portals from outside the tick.
 */
package com.example.spells;

import com.example.PlayerData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Portal Manipulation: casting opens Portal A where the caster looks,
 * sneak-casting opens Portal B. Once both exist, any entity stepping into one
 * comes out of the other, even in another dimension. Portals last 10 in-game
 * days; the owner removes one by looking at it and right-clicking.
 * Portals live in memory: a server restart, the owner's death or replacing
 * the spell closes them.
 */
public class PortalManipulationSpell implements Spell {

    private static final double PLACE_RANGE = 40.0;
    private static final double REMOVE_RANGE = 8.0;
    /**
     * One in-game day is 24000 ticks, so this is ten days.
     */
    private static final int LIFETIME_TICKS = 24000 * 10;
    private static final int TRAVEL_COOLDOWN_TICKS = 40;
    /**
     * The index matches the slot: 0 is A and 1 is B, for both the names and the colours.
     */
    private static final String[] NAMES = { "A", "B" };
    private static final DustParticleOptions[] COLORS = {
            new DustParticleOptions(0xFF3AA0FF, 1.2f), new DustParticleOptions(0xFFFF8A00, 1.2f) };

    /**
     * A portal 1 block wide and 2 high standing on {@code base}; {@code front} is the
     * horizontal unit vector out of its face (towards where the caster stood), {@code yaw} its heading.
     */
    private record Portal(ResourceKey<Level> dimension, Vec3 base, Vec3 front, float yaw, int expiresAt) {
        /**
         * The box is 1 block wide in x and z, centred on base, and runs from base.y up to base.y +
         * 2.
         */
        AABB box()    { return new AABB(base.x - 0.5, base.y, base.z - 0.5, base.x + 0.5, base.y + 2.0, base.z + 0.5); }
        Vec3 center() { return base.add(0, 1.0, 0); }
        /**
         * The exit lies 1.2 blocks out from the face, beyond the box's 0.5 half-width, so an
         * arrival's feet land outside the box.
         */
        Vec3 exit()   { return base.add(front.scale(1.2)); }
    }

    /** Owner → {Portal A, Portal B}. */
    private static final Map<UUID, Portal[]> PORTALS = new HashMap<>();
    /** Entity → server tick from which it may travel again. */
    private static final Map<UUID, Integer> TRAVEL_READY_AT = new HashMap<>();

    @Override public String id()            { return "portal_manipulation"; }
    @Override public int    manaCost()      { return 40; }
    @Override public int    cooldownTicks() { return 40; }
    @Override public double expReward()     { return 10.0; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        // Sneaking selects slot 1 (Portal B); otherwise slot 0 (Portal A) is used.
        int slot = player.isShiftKeyDown() ? 1 : 0;
        BlockHitResult hit = SpellRaycast.blockRaycast(player, PLACE_RANGE);
        Vec3 base;
        if (hit.getType() == HitResult.Type.BLOCK) {
            // The portal stands in the block beside the face that was hit. On a ceiling hit, it
            // drops one more block so its 2-block height fits below the ceiling.
            BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
            if (hit.getDirection() == Direction.DOWN) pos = pos.below();
            base = Vec3.atBottomCenterOf(pos);
        } else {
            // On a miss, base is set one block below the ray's end, so the portal's centre (base +
            // 1) sits at that end point.
            base = SpellRaycast.blockRaycastEnd(player, PLACE_RANGE).subtract(0, 1.0, 0);
        }
        Vec3 look = player.getLookAngle();
        // front points back toward the caster, flattened to horizontal. Looking straight up or
        // down leaves it near zero, so +z is used instead.
        Vec3 front = new Vec3(-look.x, 0, -look.z);
        front = front.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : front.normalize();
        // The pair is created on an owner's first cast. Casting into a filled slot overwrites that
        // portal and restarts its lifetime.
        Portal[] pair = PORTALS.computeIfAbsent(player.getUUID(), k -> new Portal[2]);
        // Adding 180° to the caster's yaw makes anyone leaving through this portal face along
        // front, away from its face.
        pair[slot] = new Portal(level.dimension(), base, front, player.getYRot() + 180f,
                level.getServer().getTickCount() + LIFETIME_TICKS);

        drawPortal(level, pair[slot], slot);
        level.sendParticles(ParticleTypes.PORTAL, base.x, base.y + 1.0, base.z, 80, 0.3, 0.8, 0.3, 0.5);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.PLAYERS, 1.0f, 0.8f);
        // The message only mentions linking when the other slot already holds a portal.
        player.sendSystemMessage(Component.literal("§dPortal " + NAMES[slot] + " opened"
                + (pair[1 - slot] != null ? " — portals linked." : ".")), true);
    }

    /** Every server tick: expire portals, draw them, and carry entities through linked pairs. */
    public static void tick(MinecraftServer server) {
        if (PORTALS.isEmpty()) return;
        int now = server.getTickCount();
        Iterator<Portal[]> it = PORTALS.values().iterator();
        while (it.hasNext()) {
            Portal[] pair = it.next();
            for (int i = 0; i < 2; i++) {
                // Expired slots are cleared before anything is drawn or used.
                if (pair[i] != null && now >= pair[i].expiresAt()) pair[i] = null;
            }
            // Removing through the iterator drops owners with no portals left, without breaking
            // the loop over the map.
            if (pair[0] == null && pair[1] == null) { it.remove(); continue; }
            for (int i = 0; i < 2; i++) {
                Portal p = pair[i];
                // A portal whose dimension the server does not return is skipped this tick.
                ServerLevel level = p == null ? null : server.getLevel(p.dimension());
                if (level == null) continue;
                // Portals are redrawn every 5 ticks, not on every tick.
                if (now % 5 == 0) drawPortal(level, p, i);
                Portal other = pair[1 - i];
                ServerLevel dest = other == null ? null : server.getLevel(other.dimension());
                if (dest == null) continue;
                // The entities gathered are those alive, not spectating and not riding anything,
                // inside this portal's box.
                for (Entity e : level.getEntities((Entity) null, p.box(),
                        ent -> ent.isAlive() && !ent.isSpectator() && !ent.isPassenger())) {
                    Integer readyAt = TRAVEL_READY_AT.get(e.getUUID());
                    if (readyAt != null && now < readyAt) continue;
                    // The cooldown is stamped before teleporting. For the next 40 ticks, the
                    // entity is skipped by every portal.
                    TRAVEL_READY_AT.put(e.getUUID(), now + TRAVEL_COOLDOWN_TICKS);
                    Vec3 exit = other.exit();
                    // The empty relative set makes the coordinates absolute. The entity keeps its
                    // pitch but takes the exit portal's yaw.
                    e.teleportTo(dest, exit.x, exit.y, exit.z, Set.of(), other.yaw(), e.getXRot(), true);
                    dest.playSound(null, exit.x, exit.y, exit.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.2f);
                }
            }
        }
        // Every 100 ticks, lapsed cooldown entries are purged so the map does not keep every
        // entity that has ever travelled.
        if (now % 100 == 0) TRAVEL_READY_AT.values().removeIf(t -> t <= now);
    }

    /** Removes the owner's portal under the crosshair; true if one was removed. */
    public static boolean tryRemoveByLook(ServerPlayer player) {
        Portal[] pair = PORTALS.get(player.getUUID());
        if (pair == null) return false;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        for (int i = 0; i < 2; i++) {
            Portal p = pair[i];
            // Only portals in the player's current dimension can be removed.
            if (p == null || !p.dimension().equals(player.level().dimension())) continue;
            Vec3 toPortal = p.center().subtract(eye);
            double along = toPortal.dot(look);
            // along is the distance to the centre measured along the view, and the perpendicular
            // miss must be at most 1 block. For example, a centre 5 blocks ahead and 0.8 off-axis
            // is removed, while one 9 blocks ahead is not.
            if (along < 0 || along > REMOVE_RANGE || toPortal.subtract(look.scale(along)).length() > 1.0) continue;
            pair[i] = null;
            // The owner's entry is dropped once both slots are empty, matching the cleanup in
            // tick.
            if (pair[1 - i] == null) PORTALS.remove(player.getUUID());
            ServerLevel level = player.level();
            level.sendParticles(ParticleTypes.POOF, p.base().x, p.base().y + 1.0, p.base().z, 30, 0.3, 0.8, 0.3, 0.05);
            level.playSound(null, p.base().x, p.base().y, p.base().z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 1.5f);
            player.sendSystemMessage(Component.literal("§dPortal " + NAMES[i] + " removed."), true);
            // Only the first matching portal is removed, and slot A is checked first.
            return true;
        }
        return false;
    }

    /** Closes both of the owner's portals; tells {@code player} if given. */
    public static void removePortalsForPlayer(UUID owner, ServerPlayer player) {
        // Both portals are closed even when no player is given; the message only goes out when one
        // is.
        Portal[] pair = PORTALS.remove(owner);
        if (pair != null && player != null) {
            player.sendSystemMessage(Component.literal("§5Your portals have closed."));
        }
    }

    /** A 1×2 oval of the portal's colour. */
    private static void drawPortal(ServerLevel level, Portal p, int slot) {
        // Sideways across the portal's face.
        double sx = -p.front().z, sz = p.front().x;
        // Twenty points trace an ellipse: the cos term goes ±0.5 sideways and the sin term ±1
        // vertically around base.y + 1. This gives an outline 1 block wide and 2 blocks tall.
        for (int k = 0; k < 20; k++) {
            double a = 2 * Math.PI * k / 20;
            level.sendParticles(COLORS[slot],
                    p.base().x + sx * Math.cos(a) * 0.5,
                    p.base().y + 1.0 + Math.sin(a),
                    p.base().z + sz * Math.cos(a) * 0.5,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        // A few swirling particles are added at the centre on top of the coloured outline.
        level.sendParticles(ParticleTypes.PORTAL, p.base().x, p.base().y + 1.0, p.base().z, 4, 0.2, 0.5, 0.2, 0.1);
    }
}
