/*
 * Builds fixed written-book item stacks of story lore, each from a title and three pages of text.
 * Every public factory passes its strings to the private book helper. The helper wraps each string
 * as an unfiltered text page and stores the pages on a fresh written book. Nothing is cached, so
 * each call returns a new, independent stack.
 */
package com.example.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/** Lore books handed out by story stages: written books of the world's forgotten past. */
public final class LoreBookFactory {

    /**
     * Only static factories are exposed, so the constructor is private and the class is never
     * instantiated.
     */
    private LoreBookFactory() {
    }

    /**
     * The five public factories below share one shape: a title and three pages, handed to book in
     * reading order. Only the text differs between them.
     */
    public static ItemStack ashboundHollow() {
        return book("The Ashbound Hollow",
                "Before the villages, there was the Hollow: a valley where the first crystal-binders lived. "
                        + "They learned that a crystal remembers every spell poured into it.",
                "They poured in too much. The valley burned for a year and a day, and the ash never settled. "
                        + "The binders who walked out no longer took any trade.",
                "Their children are still among us. They refuse work, yet they always have something to offer. "
                        + "Some call them nitwits.");
    }

    public static ItemStack prismConcord() {
        return book("The Prism Concord",
                "After the Hollow, the survivors struck a pact with the villages: crystal for obedience, "
                        + "knowledge for bread. It was written in light, on a prism no one can now find.",
                "The Concord set the worth of copper, iron, gold and emerald against one crystal. "
                        + "Every coin you carry still keeps that count.",
                "Those who refused the Concord left for the woods and the far mansions. "
                        + "The villagers named them Illagers.");
    }

    public static ItemStack farstrikeRange() {
        return book("The Farstrike Range",
                "On the high range lived an order of archers who never missed. Their vow was to guard the "
                        + "Concord until their bones gave out.",
                "Their bones did give out. Their vow did not. At night they still stand their watch, "
                        + "and they still draw the bow.",
                "Whoever taught the dead to march in step learned it from them.");
    }

    public static ItemStack cinderDynasty() {
        return book("The Cinder Dynasty",
                "Beneath the world, kings ruled from fortresses of dark brick, and their fire never went out. "
                        + "Their servants were the blazes, their treasure the blazing crystal.",
                "When the Concord reached them, they burned their records rather than sign it. "
                        + "The fire took the kings as well.",
                "What walks their halls now remembers only the burning.");
    }

    public static ItemStack hollowChoir() {
        return book("The Hollow Choir",
                "The last guard of the Cinder Dynasty sang to keep the fortress fires alive. "
                        + "When the kings fell, the song turned black, and the singers with it.",
                "Far below, in a city older than the Hollow, something answered. It still listens, "
                        + "and it spreads wherever a sound is made.",
                "If you go down there, walk softly. The choir is not finished.");
    }

    /**
     * Pages follow argument order, and an empty pages array would give a book with no pages. The
     * title is stored as passed, without truncation. QuestBookFactory cuts its titles to 32
     * characters, and the five titles here are all shorter than that, the longest being 19.
     */
    private static ItemStack book(String title, String... pages) {
        List<Filterable<Component>> content = new ArrayList<>();
        // Filterable.passThrough uses the same text for the raw and the filtered view, so no
        // separate filtered version of a page is kept.
        for (String page : pages) content.add(Filterable.passThrough(Component.literal(page)));
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        // The author is fixed as "Unknown" and the generation is 2, while quest books use 0. The
        // final true marks the content as resolved, so the literal page text is shown as given.
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(title), "Unknown", 2, content, true));
        return stack;
    }
}
