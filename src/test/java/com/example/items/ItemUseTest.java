/*
 * One server game and its player, shared by every test here, check the mod's items by running
 * console commands through Play: give, use, look, tick, attack and summon. The setup checks that
 * the guide was handed out once on join, then empties the first slot. Each test then gives itself
 * the items it needs and reads the outcome from the player's inventory, PlayerData, effects,
 * position or the level. State carries over between tests because nothing is reset: mana, effects,
 * leftover stacks and position all stay.
 */
package com.example.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModCreativeTab;
import com.example.ModItems;
import com.example.ModMobEffects;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.RiftSwordItem;
import com.example.Skill;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's items from the console: registered, in the creative tab, and each item with a use of its own doing its job. */
class ItemUseTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        // count adds up stack sizes over every slot, so this holds only if exactly one guide
        // exists in the whole inventory.
        assertEquals(1, count(ModItems.ADVENTURERS_GUIDE), "the guide is given on first join");
        player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    @Test
    void everyItemIsRegisteredUnderItsIdAndSitsInTheCreativeTab() {
        // These ids are strings such as "adventurermod:brooch", which makes a plain set comparison
        // with the tab's contents possible.
        Set<String> ids = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("adventurermod")).map(Identifier::toString).collect(Collectors.toSet());
        // This number is fixed, so it must change whenever an item is added to or removed from
        // ModItems.
        assertEquals(71, ids.size(), "ModItems registers 71 items");
        assertEquals(ModItems.BROOCH, BuiltInRegistries.ITEM.getValue(Identifier.parse("adventurermod:brooch")));
        // The tab's display items become item ids, and a set drops duplicates and ignores order.
        Set<String> inTab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ModCreativeTab.ADVENTURER_TAB_KEY.identifier())
                .getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString())
                .collect(Collectors.toSet());
        // With the two excluded, the equality below means the tab holds every other mod item and
        // nothing else; a non-mod item in the tab would fail it.
        ids.removeAll(Set.of("adventurermod:homemade_soup", "adventurermod:homemade_sandwich")); // made from ingredients only
        assertEquals(ids, inTab);
    }

    @Test
    void grimoiresPotionsAndBundlesAreUsedFromTheHand() {
        // This is one PlayerData object read and written throughout; the mana fields are set
        // directly on it.
        PlayerData data = PlayerDataManager.get(player);

        play.run("give adventurermod:second_grimoire", "use");
        // This expects 1 because no earlier grimoire use adds to the count on this shared player.
        assertEquals(1, data.grimoiresUsed);
        assertNotNull(data.getSkillForSlot(2, 0), "the rolled Tier 2 skill is learned and equipped");
        assertTrue(player.getMainHandItem().isEmpty(), "the grimoire is used up");

        // Magic staff: a cast costs 20% less mana and wears the staff.
        data.mana = data.maxMana = 1000;
        ItemStack staff = new ItemStack(ModItems.MAGIC_STAFF);
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, staff);
        // This fixes the skill being cast so that its cost is known: a manaCost of 50 would be
        // rounded to 40 after the 20% cut, leaving 960.
        data.setSkillTier2(Skill.CHAIN_LIGHTNING_BOLT);
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new com.example.network.FirstSpellPacket());
        assertEquals(1000 - Math.round(com.example.spells.SpellRegistry.get(Skill.CHAIN_LIGHTNING_BOLT).manaCost() * 0.8f), data.mana);
        // One cast adds exactly one point of damage to the staff.
        assertEquals(1, staff.getDamageValue());

        data.mana = 0;
        data.maxMana = 100;
        play.run("give adventurermod:refined_mana_potion", "use");
        // Starting from 0 of 100, the potion must leave exactly 60.
        assertEquals(60, data.mana);
        // An amplifier of 1 is the effect's second level.
        assertEquals(1, player.getEffect(ModMobEffects.MAGIC_KNOWLEDGE).getAmplifier());
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));

        // Hunger at amplifier 255 drains the food bar quickly, so the beetroot can be eaten; 100
        // ticks are that effect's 5 seconds.
        play.run("give adventurermod:enchanted_arcane_beetroot", "/effect give @s minecraft:hunger 5 255", "tick 100", "use");
        assertEquals(1, player.getEffect(ModMobEffects.KNOWLEDGE).getAmplifier());

        play.run("give adventurermod:old_bundle", "use");
        assertTrue(player.getMainHandItem().isEmpty(), "the bundle breaks");
        int rewards = 0;
        // This counts every non-empty stack other than glass bottles, which earlier potions may
        // have left. Any other leftover stack also counts, so this gives a lower bound only.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty() && !s.is(Items.GLASS_BOTTLE)) rewards++;
        }
        assertTrue(rewards >= 1, "the bundle's rewards land in the inventory");
    }

    @Test
    void weaponsStepThroughRiftsAndPoison() {
        play.run("tp 0.5 64 0.5", "give adventurermod:rift_sword", "use");
        // The sum is 64 exactly when z is still 0.5: without charge, use does not move the player.
        assertEquals(64.0, player.getZ() + 63.5, 1e-9, "no charge, no step");
        RiftSwordItem.setCharge(player.getMainHandItem(), 2);
        // A gaze target at y 65.6, ten blocks ahead on z, keeps the look nearly level from a
        // player standing at y 64.
        play.run("look 0.5 65.6 10.5", "use");
        assertTrue(player.getZ() > 8, "stepped through a rift along the gaze");
        // One step spends one charge, so 2 becomes 1.
        assertEquals(1, RiftSwordItem.getCharge(player.getMainHandItem()));
        // The look target is at floor height three blocks ahead, which tilts the gaze downward.
        play.run("tick 20", "look " + player.getX() + " 64 " + (player.getZ() + 3), "use");
        assertEquals(64.0, player.getY(), 1e-9, "looking down at the floor, the step lands on it");

        // Any static access loads EntityTypes, so its entity types register; the string itself is
        // discarded.
        EntityTypes.ZOMBIE.toString(); // the vanilla entity types register as they load
        int spider = summon(0.5, 64, 2.5); // not undead: the undead take no Poison
        play.run("give adventurermod:crystal_knife", "attack " + spider);
        assertTrue(((LivingEntity) player.level().getEntity(spider)).hasEffect(MobEffects.POISON));
        int slain = summon(0.5, 64, 3.5);
        // This is read while the knife is held and before Slayer is set, so it is the knife's own
        // damage.
        float knife = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Set, attack and clear run in one batch, so Slayer is never left on for later steps.
        play.run("/adventurer skill set Player tier1 slayer", "attack " + slain, "/adventurer skill clear Player tier1");
        LivingEntity hit = (LivingEntity) player.level().getEntity(slain);
        // The expected health is the maximum minus a tenth minus the knife's damage. With a
        // maximum of 16 and a knife dealing 4, that is 16 × 0.9 − 4 = 10.4.
        assertEquals(hit.getMaxHealth() * 0.9f - knife, hit.getHealth(), 1e-4, "Slayer adds a tenth of its health to the hit");
        assertTrue(hit.hasEffect(MobEffects.POISON), "a hit the skill makes stronger is still a hit: it poisons");
    }

    @Test
    void magicBlazeTorchIsPlacedOnTheBlock() {
        // Using the stone's top face puts the torch in the block above it, at (5, 65, 5).
        play.run("setblock 5 64 5 minecraft:stone", "give adventurermod:magic_blaze_torch 2", "use 5 64 5");
        assertEquals("adventurermod:magic_blaze_torch",
                BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(new BlockPos(5, 65, 5)).getBlock()).toString());
        // One of the two torches given is used up.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    private static int count(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private static int summon(double x, double y, double z) {
        String out = play.run("summon minecraft:spider " + x + " " + y + " " + z);
        // This reads the last space-separated word of the summon output as the entity id; output
        // not ending in a number throws NumberFormatException.
        return Integer.parseInt(out.substring(out.lastIndexOf(' ') + 1).trim());
    }
}
