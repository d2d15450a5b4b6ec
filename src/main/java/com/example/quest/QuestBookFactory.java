/*
 * Builds a written quest book from an active quest. The first page holds the title, the quest kind
 * and the progress lines, then comes one page per lore string, then a rewards page. The quest id
 * is written to the book's custom data. The lookup helpers read that id back and scan every
 * inventory slot to find or clear a player's copies. progressLines and prettify also provide the
 * text QuestFeedback uses in chat.
 */
package com.example.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Quest books: a written book per active quest showing its title, objective progress, lore and
 * rewards, tagged with the quest id in its custom data so it can be found and refreshed.
 */
public final class QuestBookFactory {

    /**
     * Books already in inventories carry this key, so renaming it would stop those books from
     * being recognised.
     */
    private static final String QUEST_ID_KEY = "adventurermod_quest_id";

    private QuestBookFactory() {
    }

    public static ItemStack createFor(ActiveQuest quest, RegistryAccess registries) {
        List<Filterable<Component>> pages = new ArrayList<>();
        // Section-sign codes style the text: l is bold, r resets, and 2, 5 and 6 colour story,
        // purple and random quests. The story flag is checked before the purple flag.
        StringBuilder first = new StringBuilder("§l").append(quest.resolveTitle()).append("§r\n")
                .append(quest.isStory ? "§2Story Quest" : quest.isPurple ? "§5Purple Quest" : "§6Random Quest")
                .append("§r\n\n");
        for (String line : progressLines(quest)) first.append(line).append('\n');
        // The turn-in note is added only once every requirement is met, so it appears as soon as
        // the objective is satisfied.
        if (quest.isObjectiveSatisfied()) first.append("\n§2Ready to turn in!");
        pages.add(Filterable.passThrough(Component.literal(first.toString())));
        for (String lore : quest.resolveLore()) {
            pages.add(Filterable.passThrough(Component.literal(lore)));
        }
        QuestReward reward = quest.resolveReward();
        StringBuilder rewards = new StringBuilder("§lRewards§r\n\n");
        // Each preview stack becomes a line of count and display name, such as "2x Diamond".
        for (ItemStack stack : reward.previewItems(registries)) {
            rewards.append(stack.getCount()).append("x ").append(stack.getHoverName().getString()).append('\n');
        }
        // The XP line appears only for a positive amount, so a reward without XP shows just its
        // items.
        if (reward.levelXpAmount() > 0) rewards.append(reward.levelXpAmount()).append(" Level EXP\n");
        pages.add(Filterable.passThrough(Component.literal(rewards.toString())));

        String title = quest.resolveTitle();
        // Only the book's title field is cut. A 40-character title keeps its first 32 characters
        // there, while the first page still shows it in full.
        if (title.length() > 32) title = title.substring(0, 32); // written book title limit
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(title), "Quest Giver", 0, pages, true));
        CompoundTag tag = new CompoundTag();
        tag.putString(QUEST_ID_KEY, quest.questId);
        book.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return book;
    }

    /** Puts a fresh book for the quest in the player's inventory, dropping it when full. */
    static void giveTo(ServerPlayer player, ActiveQuest quest) {
        ItemStack book = createFor(quest, player.level().registryAccess());
        // add returns false when the stack could not be placed. The book is then dropped at the
        // player, so it is not lost.
        if (!player.getInventory().add(book)) player.drop(book, false);
    }

    /** The quest id a quest book belongs to, or null for any other stack. */
    static String questIdOf(ItemStack stack) {
        // Any stack that is not a written book returns null at once. A book without the key
        // returns null through orElse.
        if (!stack.is(Items.WRITTEN_BOOK)) return null;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag reads from a copy, so looking up the id never changes the stack.
        return data == null ? null : data.copyTag().getString(QUEST_ID_KEY).orElse(null);
    }

    public static boolean playerHasBookFor(ServerPlayer player, String questId) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // questId.equals(null) is false, so stacks that are not quest books never match.
            // questId itself must not be null.
            if (questId.equals(questIdOf(inv.getItem(i)))) return true;
        }
        return false;
    }

    public static void removeAllCopies(ServerPlayer player, String questId) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Every matching slot is cleared, so duplicate copies are removed as well.
            if (questId.equals(questIdOf(inv.getItem(i)))) inv.setItem(i, ItemStack.EMPTY);
        }
    }

    /** One line per requirement, e.g. "Zombie: 3/5 killed", or the location objective's state. */
    static List<String> progressLines(ActiveQuest quest) {
        List<String> lines = new ArrayList<>();
        if (quest.isLocationObjective()) {
            // A location objective gets a single line, with no counts.
            lines.add(quest.objectiveComplete ? "Objective complete!" : "Find: " + prettify(quest.resolveTargetId()));
            return lines;
        }
        // Every type other than kill and attack reads as "retrieved".
        String verb = switch (quest.resolveObjectiveType()) {
            case KILL_MOB -> "killed";
            case ATTACK_MOB -> "punched";
            default -> "retrieved";
        };
        for (QuestObjective.Requirement req : quest.resolveRequirements()) {
            // Example: a kill requirement on minecraft:zombie for 10, with 3 counted so far, gives
            // "Zombie: 3/10 killed".
            lines.add(prettify(req.targetId()) + ": " + quest.count(req.targetId()) + "/" + req.amount() + " " + verb);
        }
        return lines;
    }

    /** "minecraft:iron_golem" -> "Iron Golem". */
    static String prettify(String id) {
        // With no colon, indexOf returns -1, the +1 makes it 0, and the whole id is kept.
        String path = id.substring(id.indexOf(':') + 1);
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            // Empty pieces, from a doubled, leading or trailing underscore, are skipped, so no
            // stray spaces appear.
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
