/*
 * Holds the fixed purple quest templates in a static map keyed by id, filled once during class
 * initialization. all and get serve lookups. pickFor keeps the templates whose level the player
 * has reached and that the player has not completed, then draws one uniformly with the supplied
 * random source. Registering an id twice would replace the template but keep its first position in
 * the order.
 */
package com.example.quest;

import com.example.ModItems;
import com.example.quest.QuestObjective.Requirement;
import com.example.quest.QuestObjective.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The purple quest templates, by id, in registration order. */
public final class PurpleQuestRegistry {

    /**
     * LinkedHashMap keeps registration order, which also fixes the order of the eligible list in
     * pickFor and so which template a given random index selects.
     */
    private static final Map<String, PurpleQuestTemplate> TEMPLATES = new LinkedHashMap<>();

    static {
        // Requirements name targets by registry id string. Reward items come from suppliers that
        // build a new stack on each call. A minimum level of 0 makes this template open from the
        // very start.
        register(new PurpleQuestTemplate("lost_caravan", "The Lost Caravan", 0,
                QuestObjective.of(Type.RETRIEVE_ITEM, new Requirement("minecraft:leather", 8),
                        new Requirement("minecraft:string", 8), new Requirement("minecraft:wheat", 16)),
                "A caravan of ours never came home. Nobody asks why the nitwits always know the roads it took. "
                        + "Bring what it carried and I'll tell you where it was really going.",
                QuestReward.of().item(() -> new ItemStack(Items.EMERALD, 4)).coins(300).levelXp(800)));
        // This is a kill objective with one count per mob type: ten skeletons and ten zombies,
        // tracked separately.
        register(new PurpleQuestTemplate("bone_tithe", "The Bone Tithe", 2,
                QuestObjective.of(Type.KILL_MOB, new Requirement("minecraft:skeleton", 10),
                        new Requirement("minecraft:zombie", 10)),
                "Once the dead paid a tithe to the living. Now they take it back every night. Collect it for me.",
                QuestReward.of().item(() -> new ItemStack(ModItems.MAGIC_CRYSTAL, 2)).coins(450).levelXp(1200)));
        // Crystal requirements use this mod's own item ids rather than vanilla ones.
        register(new PurpleQuestTemplate("crystal_ledger", "The Crystal Ledger", 3,
                QuestObjective.of(Type.RETRIEVE_ITEM, new Requirement("adventurermod:magic_crystal", 3),
                        new Requirement("adventurermod:volatile_crystal", 2)),
                "Every coin in this land was once weighed against a crystal. The ledger must balance again.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 2)).coins(600).levelXp(1500)));
        register(new PurpleQuestTemplate("ashes_of_the_dynasty", "Ashes of the Dynasty", 5,
                QuestObjective.of(Type.RETRIEVE_ITEM, new Requirement("minecraft:blaze_rod", 10),
                        new Requirement("minecraft:magma_cream", 10), new Requirement("minecraft:nether_wart", 16)),
                "The fortress lords burned their own records before they fell. Bring me what still burns down there.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 3)).coins(900).levelXp(2500)));
        // Level 7 is the highest minimum level here, so a player at level 7 or above sees every
        // template they have not completed.
        register(new PurpleQuestTemplate("whispers_below", "Whispers Below", 7,
                QuestObjective.of(Type.RETRIEVE_ITEM, new Requirement("minecraft:echo_shard", 4),
                        new Requirement("minecraft:sculk", 32)),
                "Something under the deepest stone still remembers our names. Bring me its echoes.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 4)).coins(1200).levelXp(4000)));
    }

    private PurpleQuestRegistry() {
    }

    private static void register(PurpleQuestTemplate template) {
        TEMPLATES.put(template.id, template);
    }

    /**
     * Returns the map's live values view in registration order, not a copy.
     */
    public static Iterable<PurpleQuestTemplate> all() {
        return TEMPLATES.values();
    }

    /** The template with this id, or null when unknown. */
    public static PurpleQuestTemplate get(String id) {
        // A null id returns null directly instead of querying the map.
        return id == null ? null : TEMPLATES.get(id);
    }

    /** A random template the player may take (level reached, not completed yet), or null. */
    static PurpleQuestTemplate pickFor(int playerLevel, QuestProgress progress, RandomSource random) {
        // Example: a player at level 3 who has completed crystal_ledger gets lost_caravan and
        // bone_tithe, in that order, and nextInt(2) then selects index 0 or 1.
        List<PurpleQuestTemplate> eligible = new ArrayList<>();
        for (PurpleQuestTemplate t : TEMPLATES.values()) {
            if (t.minLevel <= playerLevel && !progress.hasCompletedPurple(t.id)) eligible.add(t);
        }
        // Returns null when nothing qualifies, for example a level 1 player who has already
        // completed lost_caravan.
        return eligible.isEmpty() ? null : eligible.get(random.nextInt(eligible.size()));
    }
}
