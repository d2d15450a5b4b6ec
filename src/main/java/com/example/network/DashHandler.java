package com.example.network;

import com.example.LevelEventHandler;
import com.example.PlayerData;
import com.example.PlayerDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of the dash. It checks Agility, applies velocity, and then blocks damage for a few
 * ticks.
 */
public class DashHandler {

    // Duration of post-dash invincibility in server ticks (5 ticks ≈ 250 ms)
    private static final int DASH_IFRAME_TICKS = 5;
    // Cooldown between successive dashes (2 s)
    private static final int DASH_COOLDOWN_TICKS = 40;

    // playerUUID -> server game-tick when i-frames expire
    private static final Map<UUID, Integer> dashIframeExpiryTick = new HashMap<>();

    public static void register() {
        // ---- C→S: receive dash request ----
        ServerPlayNetworking.registerGlobalReceiver(DashPacket.TYPE, (payload, context) -> {
            byte direction = payload.direction();
            float yaw      = payload.yaw();
            float pitch    = payload.pitch();
            ServerPlayer player = context.player();
            context.server().execute(() -> handleDash(player, direction, yaw, pitch));
        });

        // ---- Allow / block incoming damage for players in their i-frame window ----
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof ServerPlayer player)) return true;
            // An entry exists only after a dash. It is removed here on the first damage check past
            // expiry, and a stale entry left behind only allows damage.
            Integer expiry = dashIframeExpiryTick.get(player.getUUID());
            if (expiry == null) return true;
            int nowTick = player.level().getServer().getTickCount();
            // Damage is blocked while nowTick < expiry, that is, for DASH_IFRAME_TICKS ticks
            // counted from the dash tick.
            if (nowTick >= expiry) {
                // Window elapsed — clean up and allow
                dashIframeExpiryTick.remove(player.getUUID());
                return true;
            }
            return false; // block damage during i-frames
        });
    }

    private static void handleDash(ServerPlayer player, byte direction, float yaw, float pitch) {
        PlayerData data = PlayerDataManager.get(player);

        // ---- 1. Require Agility Tier I ----
        int baseTier = LevelEventHandler.getStatTierIndex(data.agilityXp);
        int giftTierBonus = data.getGiftTierBonus(PlayerData.GiftStat.AGILITY);
        double DASH_GIFT_WEIGHT = 0.5;
        // The gift bonus counts half. Base tier 0 with a gift bonus of 2 gives exactly 1.0 and may
        // dash, while a bonus of 1 gives 0.5 and is refused.
        double effectiveTier = baseTier + giftTierBonus * DASH_GIFT_WEIGHT;
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.AGILITY);

        if (effectiveTier < 1.0) {
            player.sendSystemMessage(Component.literal("§cYou need Agility Tier I to dash!"));
            return;
        }

        // ---- 2. Cooldown (2 s) ----
        long now = System.currentTimeMillis();
        // Measured in wall-clock milliseconds against lastDashTimeMs, not in game ticks, so it
        // does not stretch when the server lags.
        long cooldownMs = 2000L;
        if (now - data.lastDashTimeMs < cooldownMs) {
            return; // Still on cooldown
        }
        // Set only after the tier check passes, so a refused dash does not start a cooldown.
        data.lastDashTimeMs = now;

        // ---- 3. Calculate velocity (base + Agility tier + weighted gift bonus) ----
        double baseT = Math.max(0.0, Math.min(1.0, (baseTier - 1) / 10.0));
        // Only the base part is clamped to 0..1, and giftT is added unclamped, so t can pass 1 and
        // speed can exceed BASE_MAX_DASH_VEL. Base tier 1 gives baseT 0, and tier 11 or higher
        // gives 1.
        double giftT = ((giftTierBonus * DASH_GIFT_WEIGHT) / 10.0);
        double t = baseT + giftT;

        // 5^1.55 is about 12.12, times 0.127 is about 1.54, so the cap is about 2.04 blocks per
        // tick. At t = 0 forward speed is 0.5, and both are scaled by limiter.
        double BASE_MAX_DASH_VEL = 0.5 + Math.pow(5.0, 1.55) * 0.127;
        double forwardVel = (0.5 + t * (BASE_MAX_DASH_VEL - 0.5)) * limiter;
        double sideVel = forwardVel * 0.6; // sideways dashes are slightly weaker

        // yaw and pitch are sent by the client
        double yawRad   = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);

        // Horizontal forward direction (ignoring pitch — strafe directions don't tilt)
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);
        // Right vector = 90° CW from forward (top-down view): (-fwdZ, fwdX)
        double rightX = -fwdZ;
        double rightZ =  fwdX;

        // Full 3D look direction — x/z from yaw, y tilted by pitch
        // Minecraft: higher pitch = looking DOWN, so vy decreases as pitch increases
        double lookX = -Math.sin(yawRad) * Math.cos(pitchRad);
        double lookY = -Math.sin(pitchRad);
        double lookZ =  Math.cos(yawRad)  * Math.cos(pitchRad);

        double velX, velY, velZ;
        // Any value other than 1–3, including 0, falls through to the forward dash.
        switch (direction) {
            case 1 -> {
                // Backward: horizontal only
                velX = -fwdX * sideVel; velY = 0; velZ = -fwdZ * sideVel;
            }
            case 2 -> {
                // Left: horizontal only
                velX = -rightX * sideVel; velY = 0; velZ = -rightZ * sideVel;
            }
            case 3 -> {
                // Right: horizontal only
                velX = rightX * sideVel; velY = 0; velZ = rightZ * sideVel;
            }
            default -> {
                // Forward: flies in full look direction (up, down, or diagonal)
                velX = lookX * forwardVel; velY = lookY * forwardVel; velZ = lookZ * forwardVel;
            }
        }

        // ---- 4. Apply velocity — hurtMarked forces velocity sync to client ----
        player.setDeltaMovement(new Vec3(velX, velY, velZ));
        player.hurtMarked = true;

        // ---- 5. Grant short i-frames after the dash ----
        ServerLevel level = player.level();
        // Stored as a server tick count, so i-frames follow game time even though the cooldown
        // uses wall-clock time.
        dashIframeExpiryTick.put(player.getUUID(),
                level.getServer().getTickCount() + DASH_IFRAME_TICKS);

        // ---- 6. Grant Agility XP for the dash ----
        LevelEventHandler.grantDashAgilityXp(level.getServer(), player, data);

        // ---- 7. Effects ----
        level.sendParticles(ParticleTypes.CLOUD,
                player.getX(), player.getY(), player.getZ(),
                25, 0.5, 0.3, 0.5, 0.0);

        level.playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.WIND_CHARGE_THROW,
                SoundSource.PLAYERS, 0.6f, 1.8f);
    }
}
