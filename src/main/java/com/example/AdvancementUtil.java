package com.example;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Grants the mod's advancements ({@code adventurermod:<path>}) by awarding all their remaining
 * criteria. An advancement the server doesn't know is skipped.
 */
public final class AdvancementUtil {

    private AdvancementUtil() {}

    public static void grant(ServerPlayer player, String advancementPath) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        AdvancementHolder advancement = server.getAdvancements().get(
                Identifier.fromNamespaceAndPath(ExampleMod.MOD_ID, advancementPath));
        if (advancement == null) return;
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        if (progress.isDone()) return;
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }

    /**
     * Grants advancements whose condition the saved data already shows (for saves made before the
     * advancement existed): a private XP vault balance means the player has used an XP Mana Well.
     */
    public static void backfillAll(ServerPlayer player, PlayerData data) {
        if (data.personalManaWellXp > 0) grant(player, "mana_well_experience_advancement");
    }
}
