/*
 * Drives brooch sockets, coin bundles, crystal upgrades, armour mana bonuses and added loot
 * through a running game: each test issues commands and inventory slot clicks through Play, then
 * checks the stacks, player data and entities that result. All tests share one Play, its player
 * and that player's PlayerData, built once in start, so the level, skills, blocks and inventory
 * one test leaves behind are what the next one meets. Several tests reset the level first or close
 * the inventory they opened for that reason. Helpers summon penned mobs, count and remove drops,
 * sum a bundle's coins, measure weapon wear and measure armour-reduced damage.
 */
package com.example.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.BroochAffixType;
import com.example.BroochRarity;
import com.example.BroochRoll;
import com.example.CoinBundleContents;
import com.example.CoinBundleItem;
import com.example.CrystalUpgradeHandler;
import com.example.ModDataComponents;
import com.example.ModItems;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.menu.CoinChestMenu;
import com.example.network.CoinPickupToastPacket;
import com.example.network.CoinPouchConvertPacket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Brooches, coins, crystals and loot, driven through the game as ExampleMod wires them. */
class GearAndCoinsTest {
    /**
     * Static, so JUnit makes one directory for the whole class, and the single Play below runs in
     * it.
     */
    @TempDir
    static Path dir;
    /**
     * Shared by every test; see the overview.
     */
    static Play play;
    static ServerPlayer player;
    static PlayerData data;

    /**
     * The loot hook is registered before Play is built, so it is already in place when the game
     * loads its loot tables.
     */
    @BeforeAll
    static void start() throws Exception {
        // As a data pack could: a zombie always drops one bone, so a bonus drop can be counted.
        LootTableEvents.MODIFY.register((key, table, source, registries) -> {
            // Matches the vanilla zombie table only; every other table passes through unchanged.
            if (key.identifier().equals(Identifier.withDefaultNamespace("entities/zombie"))) {
                // One pool with one bone entry, so each kill yields one bone from here; doubled
                // drops then show as exactly two.
                table.pool(LootPool.lootPool().add(LootItem.lootTableItem(Items.BONE)).build());
            }
        });
        play = new Play(dir);
        player = play.game.player();
        // The same PlayerData object the mod updates, so a test can set maxMana directly and read
        // the mod's recalculation back.
        data = PlayerDataManager.get(player);
    }

    @Test
    void broochSocketsIntoArmourAppliesItsAffixesAndPopsBackOut() {
        play.run("/adventurer set level Player 0"); // its zombie, by a level-0 player, has no level, armour or spell to roll
        // A rare roll with four affixes: 0.10f reads as +10% max mana, and 1f as a 100% chance for
        // the other three.
        BroochRoll roll = new BroochRoll(BroochRarity.RARE, List.of(new BroochRoll.AffixRoll(BroochAffixType.MAX_MANA, 0.10f),
                new BroochRoll.AffixRoll(BroochAffixType.CRITICAL_CHANCE, 1f), new BroochRoll.AffixRoll(BroochAffixType.FORTUNE, 1f),
                new BroochRoll.AffixRoll(BroochAffixType.LOOTING, 1f)));
        // In the player inventory menu, slot 36 is the first hotbar slot, 9 the first main slot, 5
        // to 8 the armour slots and 45 the off hand.
        play.run("give minecraft:iron_chestplate", "key inventory");
        play.clickSlot(36, false);
        play.clickSlot(9, false);
        play.run("give adventurermod:brooch");
        // The held stack is hotbar slot 0, which is menu slot 36, where the next click picks it
        // up.
        player.getMainHandItem().set(ModDataComponents.ROLLED_BROOCH, roll); // as the loot rolls it
        play.clickSlot(36, false);
        play.clickSlot(9, true); // right-clicked onto the chestplate
        assertEquals(roll, player.getInventory().getItem(9).get(ModDataComponents.SOCKETED_BROOCH));
        assertTrue(player.containerMenu.getCarried().isEmpty(), "the brooch is used up");

        // A known base of 100, so +10% gives exactly 110.
        data.maxMana = 100;
        play.clickSlot(9, false);
        // Menu slot 6 is the chest armour slot.
        play.clickSlot(6, false); // worn
        // Ten ticks let the mod recompute max mana from the worn armour.
        play.run("tick 10");
        assertEquals(110, data.maxMana, "+10% max mana from the socketed brooch");
        assertEquals(6.0, player.getAttributeValue(Attributes.ARMOR), "the worn chestplate's armour");
        LivingEntity zombie = summon("minecraft:zombie");
        float health = zombie.getHealth();
        play.run("attack " + zombie.getId());
        // The zombie has no armour, so it loses the full critical hit: with attack damage 1 that
        // is 1 × 1.5 = 1.5 health.
        assertEquals(player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5, health - zombie.getHealth(), 1e-4,
                "a 100% Critical Chance makes each hit a critical strike");
        // Fortune and Looting at 100%: a broken block and a killed mob drop their drops twice.
        play.run("setblock 3 64 3 adventurermod:magic_blaze_torch", "break 3 64 3");
        assertEquals(2, dropped(ModItems.MAGIC_BLAZE_TORCH));
        // At 1 health the next hit kills; the 20 ticks let its hurt immunity from the first hit
        // run out.
        zombie.setHealth(1f);
        play.run("tick 20", "attack " + zombie.getId());
        assertTrue(zombie.isRemoved());
        // The added pool's single bone, doubled by the 100% Looting.
        assertEquals(2, dropped(Items.BONE));

        // A level-up rebuilds max mana: the brooch then adds what it adds to a fresh character.
        play.run("/adventurer set level Player 3", "tick 10");
        // Max mana after a rebuild at level 3 with the brooch worn.
        int withBrooch = data.maxMana;
        play.clickSlot(6, false); // taken off
        play.run("tick 10", "/adventurer set level Player 3");
        // Rebuilt again without the brooch: a fresh value of, say, 120 rounds to 132 with +10%,
        // which must equal withBrooch.
        assertEquals(Math.round(data.maxMana * 1.1f), withBrooch, "the bonus leaves with the armour");
        assertEquals(0.0, player.getAttributeValue(Attributes.ARMOR));

        // Right-clicking the carried armour onto an empty slot pops the brooch out (ArmorSocketMixin).
        play.clickSlot(10, true);
        assertEquals(roll, player.getInventory().getItem(10).get(ModDataComponents.ROLLED_BROOCH));
        // Read from the client player, so the server must have sent the cursor change back.
        ItemStack carried = Minecraft.getInstance().player.containerMenu.getCarried();
        assertTrue(carried.is(Items.IRON_CHESTPLATE) && carried.get(ModDataComponents.SOCKETED_BROOCH) == null, "shown on the cursor");
        // Closes the inventory so the next test starts with no screen open.
        play.run("key inventory");
    }

    /** How many of the item lie dropped around the player; they are taken away. */
    private static int dropped(net.minecraft.world.item.Item item) {
        int n = 0;
        // Looks 16 blocks out around the player's box and keeps only stacks of the item; it adds
        // stack counts, not entity counts.
        for (ItemEntity drop : player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(16), e -> e.getItem().is(item))) {
            n += drop.getItem().getCount();
            // Discarded so a later count only sees new drops.
            drop.discard();
        }
        return n;
    }

    @Test
    void coinBundleHoldsConvertsAndCatchesPickedUpCoins() {
        // Collects each toast the server sends to the client during this test.
        List<CoinPickupToastPacket> toasts = new ArrayList<>();
        ClientPlayNetworking.standin$observe(CoinPickupToastPacket.TYPE, payload -> toasts.add(payload));

        // Using the bundle opens its coin chest menu on the server.
        play.run("give adventurermod:coin_bundle", "use");
        assertTrue(player.containerMenu instanceof CoinChestMenu, "the bundle opens its coin chest");
        AbstractContainerMenu menu = player.containerMenu;
        // A bone placed on slot 0 is refused and stays on the cursor.
        menu.setCarried(new ItemStack(Items.BONE));
        menu.clicked(0, 0, net.minecraft.world.inventory.ContainerInput.PICKUP, player);
        assertTrue(menu.getCarried().is(Items.BONE), "only coins go in");
        menu.setCarried(new ItemStack(ModItems.COPPER_COIN, 25));
        menu.clicked(0, 0, net.minecraft.world.inventory.ContainerInput.PICKUP, player);
        // Two convert requests for slot 0 leave the 25 copper as 5 copper and 2 iron, as checked
        // below.
        ClientPlayNetworking.send(new CoinPouchConvertPacket(0, true));
        ClientPlayNetworking.send(new CoinPouchConvertPacket(0, true));
        // The bundle's stored contents are read only after its menu is closed.
        player.closeContainer();

        ItemStack bundle = player.getMainHandItem();
        assertEquals(5, coins(bundle, ModItems.COPPER_COIN), "20 copper became 2 iron");
        assertEquals(2, coins(bundle, ModItems.IRON_COIN));

        // Zombies the player kills at level 5 drop the coins MobScaler adds to their loot table (1 in 10 drops none).
        play.run("/adventurer set level Player 5");
        // Attack damage 1000 makes each hit a kill; it goes back to 1 after the loop so later
        // tests see the usual hits.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
        // Up to 20 zombies, stopping at the first toast. The regex pulls the entity id that
        // follows " as " in the summon output.
        for (int i = 0; i < 20 && toasts.isEmpty(); i++) {
            play.run("attack " + play.run("summon minecraft:zombie 0.5 64 0.5").replaceAll("(?s).* as (\\d+).*", "$1"), "tick");
        }
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
        assertFalse(toasts.isEmpty());
        // The 7 are the 5 copper and 2 iron already held. The sum counts coins, not their worth,
        // so an iron coin counts as 1, and each toast's amount must match what went in.
        assertEquals(7 + toasts.stream().mapToInt(CoinPickupToastPacket::amount).sum(), coins(bundle, null),
                "picked-up coins go into the bundle, each pickup with its toast");
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            // Tier.ofItem is null for anything that is not a coin, so no coin stack may be left in
            // any inventory slot.
            assertNull(CoinBundleContents.Tier.ofItem(player.getInventory().getItem(i).getItem()), "none stay loose");
        }
    }

    /** The bundle's coins of that kind (null: of every kind). */
    private static long coins(ItemStack bundle, net.minecraft.world.item.Item coin) {
        // A long, since the counts of many stacks are added; with coin null every stack counts.
        long n = 0;
        for (ItemStack s : CoinBundleItem.loadContainer(bundle).getItems()) {
            if (coin == null || s.is(coin)) n += s.getCount();
        }
        return n;
    }

    @Test
    void crystalsUpgradeAndRepairGearAtAnAnvilAndMagicCrystalsSpareDurability() {
        data.setSkillTier3(Skill.BLACKSMITH);
        // Levels to spend: the scythe repair below must lower them.
        player.experienceLevel = 30;
        // The anvil that every "use 3 64 0" below targets.
        play.run("setblock 3 64 0 minecraft:anvil");
        play.run("give adventurermod:crystarite_sword", "key inventory");
        play.clickSlot(36, false);
        // The crystal is used from the main hand, so the gear it upgrades waits in the off hand.
        play.clickSlot(45, false); // into the off hand
        play.run("key inventory");
        ItemStack sword = player.getOffhandItem();
        play.run("give adventurermod:magic_crystal", "use 3 64 0");
        assertEquals(1, CrystalUpgradeHandler.getTag(sword, CrystalUpgradeHandler.TAG_MAGIC_DUR));
        assertTrue(player.getMainHandItem().isEmpty(), "the crystal is used up");

        // 8 points of wear less a quarter leaves 6.
        sword.hurtAndBreak(8, player, EquipmentSlot.OFFHAND);
        assertEquals(6, sword.getDamageValue(), "a Magic Crystal cancels a quarter of the wear");
        // Worn on a copy, so the sword's own damage stays at 6 for the mending check.
        ItemStack worn = sword.copy();
        for (int i = 0; i < 100; i++) worn.hurtAndBreak(1, player, EquipmentSlot.OFFHAND);
        // A single point cannot lose a quarter, yet some of the 100 hits are cancelled; at most 6
        // + 100 would mean none were.
        assertTrue(worn.getDamageValue() < 106, "a point at a time, it cancels some too: " + worn.getDamageValue());
        // 40 ticks held in the off hand must bring the damage below 6.
        play.run("tick 40");
        assertTrue(sword.getDamageValue() < 6, "and mends it over time");

        // Hits wear a sword a point each; the Magic one, wielded, mends between them.
        play.run("tick 100", "key inventory");
        play.clickSlot(45, false);
        play.clickSlot(36, false);
        play.run("key inventory");
        assertEquals(0, player.getMainHandItem().getDamageValue(), "mended whole");
        // A villager does not hit back; its 1000 health lets it survive all eight hits of the two
        // measurements.
        LivingEntity villager = summon("minecraft:villager"); // it does not hit back
        villager.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        villager.setHealth(1000);
        int magicWear = wearOverFourHits(villager);
        play.run("give adventurermod:crystarite_sword");
        // A plain sword loses 1 a hit, so 4 over four hits is the baseline the Magic sword must
        // beat.
        assertEquals(4, wearOverFourHits(villager), "a plain sword");
        assertTrue(magicWear < 4, "the Magic one wore " + magicWear);
        villager.discard();

        play.run("give adventurermod:scythe", "key inventory");
        // Worn to 500 so the anvil repair shows as a fall in damage.
        player.getMainHandItem().setDamageValue(500);
        play.clickSlot(36, false);
        play.clickSlot(45, false);
        play.clickSlot(36, false);
        play.run("key inventory");
        ItemStack scythe = player.getOffhandItem();
        int levels = player.experienceLevel;
        play.run("give minecraft:netherite_scrap", "use 3 64 0");
        // Integer division: a quarter of the maximum damage comes off the 500.
        assertEquals(500 - scythe.getMaxDamage() / 4, scythe.getDamageValue(), "repaired by a quarter at the anvil");
        assertTrue(player.experienceLevel < levels, "for levels");

        // A Rift Crystal adds +4 toughness to a diamond chestplate's +2: its tooltip merges the two lines into one.
        play.run("give minecraft:diamond_chestplate", "key inventory");
        play.clickSlot(36, false);
        play.clickSlot(45, false);
        play.clickSlot(36, false);
        // The Rift Crystal goes on at the anvil, then the inventory is reopened to show the
        // tooltip.
        play.run("key inventory", "give adventurermod:rift_crystal", "use 3 64 0", "key inventory");
        play.clickSlot(45, false);
        play.clickSlot(45, false); // picked up and put back: the mouse rests on it
        // The texts drawn on the open screen, here the hovered chestplate's tooltip.
        List<String> tooltip = play.texts("screen").stream().map(Play.Text::text).toList();
        assertTrue(tooltip.containsAll(List.of("When on Body:", "+8 Armor")), tooltip.toString());
        // Exactly one toughness line, showing 2 + 4 = 6 merged into one.
        assertEquals(List.of("+6 Armor Toughness"), tooltip.stream().filter(t -> t.contains("Armor Toughness")).toList());
        int lore = tooltip.indexOf("§5✦ Rift Crystal §7— +4 armor toughness");
        assertTrue(lore > 0 && lore < tooltip.indexOf("When on Body:"), "the crystal's lore line, before the attribute lines: " + tooltip);
        play.run("key inventory");
    }

    /** What the held item wears over four hits a second apart. */
    private static int wearOverFourHits(LivingEntity target) {
        // The held stack is read once, so the wear is measured on the same stack.
        ItemStack held = player.getMainHandItem();
        int before = held.getDamageValue();
        // 20 ticks after each hit let the attack recharge and the target's hurt immunity end
        // before the next one.
        for (int i = 0; i < 4; i++) play.run("attack " + target.getId(), "tick 20");
        return held.getDamageValue() - before;
    }

    @Test
    void aWitheringSwordWithersItsVictimAndARiftChestplateTakesMoreOfAHit() {
        play.run("/adventurer set level Player 0"); // its zombie, by a level-0 player, has no level, power or spell to roll
        data.setSkillTier3(Skill.BLACKSMITH);
        player.experienceLevel = 30;
        play.run("setblock 3 64 0 minecraft:anvil", "key inventory");
        // The iron sword goes to the off hand and takes the Withering Crystal at the anvil.
        upgradeAtTheAnvil("minecraft:iron_sword", "adventurermod:withering_crystal");
        play.clickSlot(45, false);
        play.clickSlot(36, false); // wielded
        LivingEntity zombie = summon("minecraft:zombie");
        play.run("attack " + zombie.getId());
        float afterHit = zombie.getHealth();
        // Amplifier 1 is level II.
        assertEquals(1, zombie.getEffect(MobEffects.WITHER).getAmplifier(), "Wither II");
        play.run("tick 40");
        assertEquals(afterHit - 1f, zombie.getHealth(), "1 a second: the first fell within the hit's immunity");
        // Gone after the 40 ticks.
        assertFalse(zombie.hasEffect(MobEffects.WITHER), "for 2 seconds");
        zombie.discard();

        // The same chestplate worn before and after its Rift Crystal: its +4 toughness lets less of a hit through.
        play.run("give minecraft:iron_chestplate");
        play.clickSlot(36, false);
        play.clickSlot(6, false);
        // Damage taken through the plain chestplate, worn in slot 6.
        float plain = hitFor10();
        play.clickSlot(6, false);
        play.clickSlot(36, false);
        // The chestplate, put back at slot 36, goes to the off hand here and takes the crystal.
        upgradeAtTheAnvil(null, "adventurermod:rift_crystal");
        play.clickSlot(45, false);
        play.clickSlot(6, false);
        float rift = hitFor10();
        // plain below 10 shows the armour counts at all, and rift below plain shows the added
        // toughness.
        assertTrue(rift < plain && plain < 10f, "took " + rift + " with the Rift Crystal, " + plain + " without");
        play.clickSlot(6, false);
        play.clickSlot(36, false);
        play.run("key inventory");
    }

    /** With the inventory open: the hotbar's first stack (given as {@code item}, unless null) goes to the off hand and the crystal is used on the anvil. */
    private static void upgradeAtTheAnvil(String item, String crystal) {
        // With null, whatever already lies in hotbar slot 0 is upgraded.
        if (item != null) play.run("give " + item);
        play.clickSlot(36, false);
        play.clickSlot(45, false);
        // Needs the anvil at 3 64 0 that the calling test places.
        play.run("give " + crystal, "use 3 64 0");
    }

    /** A mob held by stone on four sides, so it cannot walk up to the player and hit it. */
    static LivingEntity summon(String id) {
        // Stone on the four sides of the block at x -2, z 0; summoning at -1.5, 0.5 puts the mob
        // in that block.
        play.run("setblock -3 64 0 minecraft:stone", "setblock -1 64 0 minecraft:stone", "setblock -2 64 -1 minecraft:stone", "setblock -2 64 1 minecraft:stone");
        // The regex takes the id after " as " in the summon output, which is then looked up in the
        // player's level.
        return (LivingEntity) player.level().getEntity(Integer.parseInt(
                play.run("summon " + id + " -1.5 64 0.5").replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    /** The health a fresh 10-damage zombie hit takes off the player, once the worn armour counts. */
    private static float hitFor10() {
        // Ten ticks let the worn armour's attributes apply before the hit.
        play.run("tick 10");
        player.setHealth(20f);
        // Full health and no hurt immunity, so the 10 damage is not blocked and the loss can be
        // read off 20.
        player.invulnerableTime = 0;
        LivingEntity zombie = summon("minecraft:zombie");
        // Dealt as a zombie attack so that the armour reduces it; the zombie is only the damage
        // source.
        player.hurtServer(player.level(), player.level().damageSources().mobAttack(zombie), 10f);
        zombie.discard();
        return 20f - player.getHealth();
    }

    @Test
    void grindstoneGrindsChunksAndCrystariteArmourRaisesMana() {
        play.run("setblock 4 64 0 minecraft:grindstone", "give adventurermod:magic_crystal_chunk 2", "use 4 64 0");
        // Of the two chunks, one is used on the grindstone.
        assertEquals(1, player.getMainHandItem().getCount());
        int crystals = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.MAGIC_CRYSTAL)) crystals += player.getInventory().getItem(i).getCount();
        }
        // Counts every Magic Crystal in the inventory, in all slots.
        assertEquals(5, crystals);

        // A base of 200: +2% from each of the two pieces gives 200 + 4 + 4 = 208.
        data.maxMana = 200;
        play.run("give adventurermod:crystarite_helmet", "key inventory");
        play.clickSlot(36, false);
        // Slot 5 is the head slot and 8 the feet slot.
        play.clickSlot(5, false);
        play.run("give adventurermod:crystarite_boots");
        play.clickSlot(36, false);
        play.clickSlot(8, false);
        play.run("key inventory", "tick 10");
        assertEquals(208, data.maxMana, "+2% max mana a piece");
        play.run("tick 10");
        assertEquals(208, data.maxMana, "applied once, not stacked each time");
        play.run("key inventory");
        play.clickSlot(5, false);
        play.clickSlot(36, false);
        play.clickSlot(8, false);
        // The two pieces go to hotbar slots 36 and 37.
        play.clickSlot(37, false);
        play.run("key inventory", "tick 10");
        assertEquals(200, data.maxMana, "taken off with the armour");
    }

    /**
     * For the unchecked cast of the loot table registry below.
     */
    @SuppressWarnings("unchecked")
    @Test
    void lootTablesGainCoinsBroochesAndCrystals() {
        // The command output lists each item given with its table, which is how the added copper
        // coin shows.
        String given = play.run("/loot give Player loot minecraft:chests/simple_dungeon");
        assertTrue(given.contains(" item.adventurermod.copper_coin minecraft:chests/simple_dungeon\n"), given);
        int copper = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.COPPER_COIN)) {
                copper += player.getInventory().getItem(i).getCount();
                // The coins are removed so they do not carry into counts made later.
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
        assertTrue(copper >= 3 && copper <= 8, "a vanilla chest gains 3 to 8 copper coins: " + copper);
        // An unknown table gives the registry error in chat rather than any loot.
        assertTrue(play.run("/loot give Player loot minecraft:chests/nowhere")
                .contains("[chat] Can't find element 'minecraft:chests/nowhere' in registry 'minecraft:loot_table'"));

        // A blaze's table gains the mod's pool: a Blazing Crystal and Magic Blaze Powder, each one kill in five.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
        boolean blazing = false, powder = false;
        // Up to 100 blazes; each kill's drops are counted and removed by dropped.
        for (int i = 0; i < 100 && !(blazing && powder); i++) {
            play.run("attack " + play.run("summon minecraft:blaze 3 64 3").replaceAll("(?s).* as (\\d+).*", "$1"));
            blazing |= dropped(ModItems.BLAZING_CRYSTAL) > 0;
            powder |= dropped(ModItems.MAGIC_BLAZE_POWDER) > 0;
        }
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
        assertTrue(blazing && powder);

        LootTable challenger = ((Registry<LootTable>) BuiltInRegistries.byKey(Registries.LOOT_TABLE))
                .getValue(Identifier.fromNamespaceAndPath("adventurermod", "chests/challenger_chest"));
        boolean brooch = false, crystal = false;
        // A fixed seed, so the 200 rolls come out the same on each run.
        RandomSource random = RandomSource.create(7);
        for (int i = 0; i < 200 && !(brooch && crystal); i++) {
            // Each roll of the challenger chest table, kept until both a brooch and a Magic
            // Crystal have appeared.
            for (ItemStack s : challenger.getRandomItems(new LootContext(random))) {
                if (s.is(ModItems.BROOCH)) {
                    assertNotNull(s.get(ModDataComponents.ROLLED_BROOCH), "a looted brooch comes rolled");
                    brooch = true;
                }
                crystal |= s.is(ModItems.MAGIC_CRYSTAL);
            }
        }
        assertTrue(brooch && crystal);
    }
}
