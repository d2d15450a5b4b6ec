// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement (kept while the server runs, not saved); completing one is announced in chat.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.criteria()));
    }

    /** Meets a criterion; the award that completes an advancement with a display is announced in every player's chat. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress advancementProgress = getOrStartProgress(advancement);
        boolean wasDone = advancementProgress.isDone();
        boolean granted = advancementProgress.grantProgress(criterion);
        if (granted && !wasDone && advancementProgress.isDone() && advancement.title() != null) {
            player.getServer().getPlayerList().broadcastSystemMessage(Component.translatable("chat.type.advancement.task",
                    player.getDisplayName(), Component.literal("[" + advancement.title().getString() + "]")), false);
        }
        return granted;
    }
}
