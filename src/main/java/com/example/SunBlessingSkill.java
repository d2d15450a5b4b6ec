package com.example;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sun Blessing (tier 3, legendary): stronger and faster by day, weaker and slower at night.
 * Mirror of {@link NightBlessingSkill}.
 */
public final class SunBlessingSkill {

    private static final Identifier DAMAGE_ID = Identifier.fromNamespaceAndPath("adventurermod", "sun_blessing_damage");
    private static final Identifier SPEED_ID = Identifier.fromNamespaceAndPath("adventurermod", "sun_blessing_speed");

    private SunBlessingSkill() {}

    static void tick(ServerPlayer player, boolean equipped) {
        NightBlessingSkill.set(player, DAMAGE_ID, SPEED_ID, !equipped ? 0 : player.level().isBrightOutside() ? 1 : -1);
    }

    public static void remove(ServerPlayer player) {
        NightBlessingSkill.set(player, DAMAGE_ID, SPEED_ID, 0);
    }
}
