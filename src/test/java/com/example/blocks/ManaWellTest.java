/*
 * Plays the Mana Well's modes end to end: each test sends console lines to one shared Play game
 * and checks the well's block entity getters, the player's inventory, and the text the game
 * printed. A `ModHudTextPayload` observer copies HUD messages into `hud`, and `use` returns them
 * together with the console's reply to the use. Helpers place wells and hoppers, put an item in
 * hand or empty it, count an item across the inventory, and fill wells. The game, player and `hud`
 * buffer are set up once and shared by all tests, so each test builds at its own coordinates and
 * several move the player back to 0.5 64 0.5 before they end.
 */
package com.example.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ModItems;
import com.example.ManaWellBlock;
import com.example.ManaWellBlockEntity;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.RiftSwordItem;
import com.example.network.ModHudTextPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.AABB;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Mana Well's modes, played through the game's console lines. */
class ManaWellTest {
    /**
     * JUnit hands the whole class one temporary directory, which `Play` is given as its folder.
     */
    @TempDir
    static Path dir;
    static Play play;
    /**
     * Holds the HUD messages received since the last `use` call, one per line.
     */
    static final StringBuilder hud = new StringBuilder();
    static ServerPlayer player;

    /**
     * Runs once before any test, so every test acts through the same player.
     */
    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        // The HUD line is drawn by the client, which is not in this build: keep its text.
        ClientPlayNetworking.standin$observe(ModHudTextPayload.TYPE, payload -> hud.append(payload.text()).append('\n'));
    }

    /**
     * Places a well with `setblock` and returns the block entity created at that position, which
     * the test then queries directly.
     */
    static ManaWellBlockEntity well(int x, int y, int z) {
        play.run("setblock " + x + " " + y + " " + z + " adventurermod:mana_well");
        return (ManaWellBlockEntity) player.level().getBlockEntity(new BlockPos(x, y, z));
    }

    /** Uses the item (null: an empty hand) on the block and returns what the player saw. */
    static String use(String item, BlockPos pos) {
        // Cleared first so the returned text holds only the messages caused by this use.
        hud.setLength(0);
        if (item == null) {
            // Empty the hand into a free slot of the inventory.
            var inventory = player.getInventory();
            // Moves the held stack into the first empty slot other than the selected one; the loop
            // stops as soon as the hand is empty, and if no slot is free the hand stays full.
            for (int i = 0; i < inventory.getContainerSize() && !player.getMainHandItem().isEmpty(); i++) {
                if (i != inventory.getSelectedSlot() && inventory.getItem(i).isEmpty()) {
                    inventory.setItem(i, player.getMainHandItem());
                    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                }
            }
        } else {
            // The tests read the given stack from the main hand straight after `give`, so the item
            // ends up held for the `use` below.
            play.run("give " + item);
        }
        // The console's reply to the use comes first, then any HUD lines the interaction sent.
        return play.run("use " + pos.getX() + " " + pos.getY() + " " + pos.getZ()) + hud;
    }

    /** Places a hopper and, standing beside it, clicks a stack of the item into its first slot through its screen. */
    static HopperBlockEntity hopper(int x, int y, int z, String item, int count) {
        // Teleports the player to the centre of the block east of the hopper (x + 1.5, z + 0.5),
        // so it is in reach, then uses the hopper to open its screen.
        play.run("setblock " + x + " " + y + " " + z + " minecraft:hopper", "tp " + (x + 1.5) + " 64 " + (z + 0.5),
                "give " + item + " " + count, "use " + x + " " + y + " " + z);
        // The drawn "container.hopper" title is the anchor from which the slot positions on screen
        // are worked out.
        Play.Text title = Play.find(play.texts("screen"), "container.hopper");
        AbstractContainerMenu menu = player.containerMenu;
        // Finds the inventory slot holding the exact held stack by identity, not by item type.
        Slot hand = menu.slots.stream().filter(s -> s.getItem() == player.getMainHandItem()).findFirst().orElseThrow();
        // The first click picks the stack up from the hand's slot and the second puts it down in
        // menu slot 0, the hopper's first slot.
        for (Slot slot : List.of(hand, menu.slots.get(0))) {
            // The title is drawn 8 right and 6 below the container's corner, so subtracting those
            // gives the origin, and +8 reaches the middle of a 16-pixel slot; e.g. a title at x
            // 100 and a slot at x 44 gives a click at 100 - 8 + 44 + 8 = 144.
            play.run("click " + (title.x() - 8 + slot.x + 8) + " " + (title.y() - 6 + slot.y + 8));
        }
        // The inventory key closes the hopper screen before the block entity is returned.
        play.run("key inventory");
        return (HopperBlockEntity) player.level().getBlockEntity(new BlockPos(x, y, z));
    }

    /**
     * Adds up the stacks of the item in every inventory slot; returns 0 if none hold it.
     */
    static int count(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /** Two crystal chunks fill a well to its 1000 mana. */
    static void fill(BlockPos... wells) {
        // Each pass gives every well a chunk and then waits 200 ticks; the first test shows a
        // chunk adds 500 mana, so two passes take an empty well to 1000.
        for (int i = 0; i < 2; i++) {
            for (BlockPos p : wells) use("adventurermod:magic_crystal_chunk", p);
            play.run("tick 200");
        }
    }

    @Test
    void crystalsChargeTheWellWhichRefillsRiftSwordStaffAndSneakingPlayer() {
        BlockPos pos = new BlockPos(4, 64, 4);
        ManaWellBlockEntity w = well(4, 64, 4);
        // A magic crystal starts a charge, and a second one is refused while it runs.
        use("adventurermod:magic_crystal", pos);
        assertTrue(w.isCharging());
        assertTrue(use("adventurermod:magic_crystal", pos).contains("already charging"));
        play.run("tick 200");
        // After 200 ticks the crystal's charge has put 100 mana in the well.
        assertEquals(100, w.getStoredMana());
        use("adventurermod:magic_crystal_chunk", pos);
        play.run("tick 200");
        // The chunk adds 500: 100 + 500 = 600.
        assertEquals(600, w.getStoredMana());

        // The sword is refused until a rift crystal has prepared a rift charge.
        assertTrue(use("adventurermod:rift_sword", pos).contains("no rift charge"));
        use("adventurermod:rift_crystal", pos);
        // The rift crystal takes its 100 mana at once: 600 - 100 = 500.
        assertEquals(500, w.getStoredMana());
        play.run("tick 600");
        assertTrue(w.isRiftReady());
        play.run("give adventurermod:rift_sword");
        ItemStack sword = player.getMainHandItem();
        // The sword is emptied first so that the refill to its maximum can be seen.
        RiftSwordItem.setCharge(sword, 0);
        play.run("use 4 64 4");
        assertEquals(RiftSwordItem.maxChargeOf(sword), RiftSwordItem.getCharge(sword));
        assertFalse(w.isRiftReady());

        play.run("give adventurermod:magic_staff");
        ItemStack staff = player.getMainHandItem();
        staff.setDamageValue(50);
        play.run("use 4 64 4");
        // The staff is repaired by 20 (damage 50 to 30), and the well pays 100 mana for it: 500 to
        // 400.
        assertEquals(30, staff.getDamageValue());
        assertEquals(400, w.getStoredMana());

        // Sneaking beside the well draws one mana a tick into the player.
        PlayerData data = PlayerDataManager.get(player);
        // Set to zero so that the mana drawn from the well can be measured.
        data.mana = 0;
        // The centre of the block just east of the well at 4 64 4.
        play.run("tp 5.5 64 4.5");
        // The sneak key toggles, so a second press releases it.
        play.run("key sneak");
        play.run("tick 10");
        play.run("key sneak");
        // Stepping away before the checks stops any further drawing.
        play.run("tp 0.5 64 0.5");
        // Ten ticks of sneaking draw ten mana: 400 - 10 = 390.
        assertEquals(390, w.getStoredMana());
        assertTrue(data.mana >= 10, "its own regeneration may add one");

        // A withering crystal charges a pulse that withers the living around the well.
        use("adventurermod:withering_crystal", pos);
        play.run("tick 600");
        // The player, moved a few blocks from the well, is within the pulse's reach.
        assertTrue(player.hasEffect(MobEffects.WITHER));
    }

    @Test
    void goldAndLapisBlocksTurnAppleAndBeetrootIntoEnchantedOnes() {
        // The third well is kept spare for the break test at the end.
        BlockPos gold = new BlockPos(8, 64, 4), lapis = new BlockPos(8, 64, -4), spare = new BlockPos(8, 64, 0);
        ManaWellBlockEntity g = well(8, 64, 4), l = well(8, 64, -4), w = well(8, 64, 0);
        // An empty well refuses a gold block.
        assertTrue(use("minecraft:gold_block", gold).contains("must be fully charged"));
        fill(gold, lapis, spare);
        play.run("give minecraft:gold_block 10");
        // Each use puts one block from the held stack of ten into the well.
        for (int i = 0; i < 10; i++) play.run("use 8 64 4");
        assertEquals(10, g.getGildingBlockCount());
        use(null, gold);
        // An empty hand takes one block back: 10 becomes 9, and the player holds that one.
        assertEquals(9, g.getGildingBlockCount());
        assertEquals(1, count(Items.GOLD_BLOCK));
        // Putting it back restores ten blocks, after which an apple starts the gilding spin.
        use("minecraft:gold_block", gold);
        use("minecraft:apple", gold);
        assertTrue(g.isGildingSpinning());

        play.run("give minecraft:lapis_block 10");
        for (int i = 0; i < 10; i++) play.run("use 8 64 -4");
        use("minecraft:beetroot", lapis);
        assertTrue(l.isArcaneSpinning());

        // Both spins finish within 400 ticks.
        play.run("tick 400");
        // Empty-hand uses collect the enchanted results.
        use(null, gold);
        use(null, lapis);
        assertEquals(1, count(Items.ENCHANTED_GOLDEN_APPLE));
        assertEquals(1, count(ModItems.ENCHANTED_ARCANE_BEETROOT));
        // The spin uses up all ten blocks, and giving away a full well's worth sets the cooldown.
        assertEquals(0, g.getGildingBlockCount());
        assertTrue(g.getCooldownTicks() > 0, "a full well's worth given away puts it to rest");

        // Broken by the player, a well gives back the gold blocks it holds, and drops itself.
        int blocks = count(Items.GOLD_BLOCK);
        // The stack of two is used twice, so the spare well holds 2 blocks.
        play.run("give minecraft:gold_block 2", "use 8 64 0", "use 8 64 0");
        assertEquals(2, w.getGildingBlockCount());
        // After the break the player stands on the spot for one tick to pick up the drops.
        play.run("break 8 64 0", "tp 8.5 64 0.5", "tick");
        assertEquals(blocks + 2, count(Items.GOLD_BLOCK));
        assertEquals(1, count(ModItems.MANA_WELL));

        // The resting well broken and placed again is still resting: its drop carries the rest to the new well.
        play.run("give minecraft:air", "break 8 64 4", "tp 8.5 64 4.5", "tick", "use 8 63 4", "tp 0.5 64 0.5", "tick");
        ManaWellBlockEntity placed = (ManaWellBlockEntity) player.level().getBlockEntity(gold);
        // Placing gives a new block entity, so the rest it shows must have come with the dropped
        // item.
        assertNotSame(g, placed);
        assertTrue(placed.getCooldownTicks() > 0);
        assertTrue(player.level().getBlockState(gold).getValue(ManaWellBlock.RESTING));
    }

    @Test
    void catalystsPrimeACrystariteChargeThatForgesNetheriteTakenByHopper() {
        BlockPos pos = new BlockPos(-8, 64, 8);
        ManaWellBlockEntity w = well(-8, 64, 8);
        // The crystarite charm needs a full well.
        fill(pos);
        use("adventurermod:minotaur_horn", pos);
        // The minotaur horn alone does not start the charm; the drake claw completes the pair.
        assertFalse(w.isCrystariteCharmCharging());
        use("adventurermod:drake_claw", pos);
        assertTrue(w.isCrystariteCharmCharging());
        // The charm takes 2400 ticks to be ready; then a netherite helmet starts a 6000-tick
        // forging.
        play.run("tick 2400");
        assertTrue(w.isCrystariteCharmReady());
        use("minecraft:netherite_helmet", pos);
        assertTrue(w.isCrystariteCharging());
        play.run("tick 6000");
        assertTrue(w.isCrystariteReady());

        // A hopper below takes the result; one on top feeds crystals.
        assertFalse(w.canTakeItemThroughFace(1, w.getItem(1), Direction.UP));
        play.run("setblock -8 63 8 minecraft:hopper");
        HopperBlockEntity below = (HopperBlockEntity) player.level().getBlockEntity(pos.below());
        // Every slot of the hopper below is filled with bones, so it has no room for the result.
        for (int i = 0; i < below.getContainerSize(); i++) {
            below.setItem(i, new ItemStack(Items.BONE));
        }
        play.run("tick");
        assertTrue(w.isCrystariteReady(), "with no slot free the hopper sets the result back into the well");
        below.clearContent();
        play.run("tick");
        // Once the hopper is cleared, one tick moves the helmet into its first slot.
        assertTrue(below.getItem(0).is(ModItems.CRYSTARITE_HELMET));
        assertFalse(w.isCrystariteReady());
        assertTrue(w.getCooldownTicks() > 0, "the forging gave a full well's worth away");
        ItemStack crystal = new ItemStack(ModItems.MAGIC_CRYSTAL);
        // UP is the top face that a hopper above pushes through; a resting well refuses crystals
        // even there.
        assertFalse(w.canPlaceItemThroughFace(0, crystal, Direction.UP), "a resting well takes no crystal");
        ManaWellBlockEntity fresh = well(-8, 64, 12);
        // A fresh well takes crystals only from above, not through the bottom face.
        assertFalse(fresh.canPlaceItemThroughFace(0, crystal, Direction.DOWN));
        assertTrue(fresh.canPlaceItemThroughFace(0, crystal, Direction.UP));
        // Setting slot 0 directly starts a charge, just as a crystal used by hand does.
        fresh.setItem(0, crystal);
        assertTrue(fresh.isCharging());
    }

    @Test
    void aHopperOnTopFeedsTheWellAMagicCrystalThatStartsTheCharge() {
        ManaWellBlockEntity w = well(12, 64, -8);
        // The hopper sits on top of the well, one block above it.
        HopperBlockEntity hopper = hopper(12, 65, -8, "adventurermod:magic_crystal", 1);
        assertTrue(hopper.getItem(0).is(ModItems.MAGIC_CRYSTAL), "clicked into the hopper");
        // One tick lets the hopper push the crystal down into the well.
        play.run("tick");
        assertTrue(w.isCharging(), "the hopper put it down into the well");
        assertTrue(hopper.isEmpty());
        // Moved back to the shared starting point for the tests that follow.
        play.run("tp 0.5 64 0.5");
    }

    @Test
    void aHopperUnderAWellWithXpChargesTakesOutTheBottlesFilledFromAbove() {
        BlockPos pos = new BlockPos(12, 64, -12);
        ManaWellBlockEntity w = well(12, 64, -12);
        use("adventurermod:magic_crystal", pos);
        // 200 ticks give the well the 100 mana that quartz needs.
        play.run("tick 200");
        use("minecraft:quartz", pos);
        // 20 ticks turn the quartz into an XP charge before a hopper is placed below.
        play.run("tick 20", "setblock 12 63 -12 minecraft:hopper");
        HopperBlockEntity below = (HopperBlockEntity) player.level().getBlockEntity(pos.below());
        // The hopper above is fed three glass bottles.
        HopperBlockEntity above = hopper(12, 65, -12, "minecraft:glass_bottle", 3);
        play.run("tick 40");
        // Half the fills are free: the one charge fills one bottle or more.
        int filled = 3 - above.getItem(0).getCount();
        assertTrue(filled >= 1, "the glass bottles went into the well");
        // Every bottle that went in came out below as an experience bottle.
        assertTrue(below.getItem(0).is(Items.EXPERIENCE_BOTTLE) && below.getItem(0).getCount() == filled, "taken out below: " + below.getItem(0));
        // Slot 2 holds filled bottles inside the well, and it is empty once the hopper below has
        // taken them.
        assertTrue(w.getItem(2).isEmpty(), "none left in the well");
        play.run("tp 0.5 64 0.5");
    }

    @Test
    void quartzMakesXpChargesForBottlesDepositsWithdrawalsAndAPrivateVault() {
        BlockPos pos = new BlockPos(-8, 64, -8);
        ManaWellBlockEntity w = well(-8, 64, -8);
        // Quartz is refused while the well holds less than 100 mana.
        assertTrue(use("minecraft:quartz", pos).contains("at least 100 mana"));
        use("adventurermod:magic_crystal", pos);
        play.run("tick 200");
        use("minecraft:quartz", pos);
        play.run("tick 20");
        assertEquals(1, w.getXpCharges());
        // Diamond is refused while the XP charge is in use.
        assertTrue(use("minecraft:diamond", pos).contains("busy with its enchanting charge"));

        // Sneaking on the well pays 10 XP a charge.
        player.giveExperiencePoints(100);
        int xp = player.totalExperience;
        // The player stands on the well's own block.
        play.run("tp -7.5 64 -7.5");
        play.run("key sneak");
        play.run("tick 40");
        play.run("key sneak");
        assertTrue(w.getXpCharges() > 1);
        // Each charge beyond the first cost 10 XP; e.g. 4 charges means 30 XP fewer.
        assertEquals(xp - 10 * (w.getXpCharges() - 1), player.totalExperience);

        int charges = w.getXpCharges();
        xp = player.totalExperience;
        use(null, pos);
        // An empty hand takes one charge back out as 10 XP.
        assertEquals(charges - 1, w.getXpCharges());
        assertEquals(xp + 10, player.totalExperience);
        use("minecraft:glass_bottle", pos);
        // A glass bottle fills one experience bottle from a charge.
        assertEquals(1, count(Items.EXPERIENCE_BOTTLE));

        // The Magic Ender Eye binds the well as a private vault and hands back its shared charges.
        charges = w.getXpCharges();
        xp = player.totalExperience;
        use("adventurermod:magic_ender_eye", pos);
        play.run("tick 200");
        assertTrue(w.isPersonalVaultActive());
        assertEquals(0, w.getXpCharges());
        // Binding takes 200 ticks, empties the shared charges and pays each back as 10 XP.
        assertEquals(xp + 10 * charges, player.totalExperience);
        // A bound vault refuses quartz.
        assertTrue(use("minecraft:quartz", pos).contains("bound Private XP Vault"));
        PlayerData data = PlayerDataManager.get(player);
        play.run("key sneak");
        play.run("tick 20");
        play.run("key sneak");
        // Twenty ticks of sneaking on the well put 10 XP into the player's own store.
        assertEquals(10, data.personalManaWellXp);
        use(null, pos);
        // An empty hand takes it all back, and a second try reports none left.
        assertEquals(0, data.personalManaWellXp);
        assertTrue(use(null, pos).contains("0 charges"));
        play.run("tp 0.5 64 0.5");
    }

    @Test
    void teleportWellsWithTheSameCodeCarryThePlayerForMana() {
        // The helper well, two blocks from `a`, is there only to supply mana for the jump.
        BlockPos a = new BlockPos(-12, 64, 0), b = new BlockPos(12, 64, 12), helper = new BlockPos(-12, 64, 2);
        ManaWellBlockEntity wa = well(-12, 64, 0), wb = well(12, 64, 12);
        ManaWellBlockEntity wh = well(-12, 64, 2);
        // The eye is refused by a well that is not full.
        assertTrue(use("adventurermod:magic_ender_eye", a).contains("fully charged"));
        fill(a, b);
        use("adventurermod:magic_ender_eye", a);
        use("adventurermod:magic_ender_eye", b);
        // The chunk gives the helper 500 mana within the 200 ticks that bind the eyes.
        use("adventurermod:magic_crystal_chunk", helper);
        play.run("tick 200");
        assertTrue(wa.isTeleportActive() && wb.isTeleportActive());
        use("minecraft:diamond", a);
        // With a diamond in `a` alone, no other well shares its code.
        assertTrue(use(null, a).contains("Couldn't locate another"));
        use("minecraft:diamond", b);
        assertEquals(1, wb.getTeleportCodeCount());
        // Zeroed so the mana for the jump has to come from a well.
        PlayerDataManager.get(player).mana = 0;
        use(null, a);
        // The player lands one block above well `b`.
        assertEquals(new BlockPos(12, 65, 12), player.blockPosition());
        // The helper pays the jump: 500 - 200 = 300.
        assertEquals(300, wh.getStoredMana(), "the 200 mana came from the well beside");

        // Sneaking with an empty hand takes the code item back.
        int diamonds = count(Items.DIAMOND);
        // The sneak key is pressed and released around the empty-hand use.
        play.run("key sneak");
        use(null, b);
        play.run("key sneak");
        assertEquals(0, wb.getTeleportCodeCount());
        assertEquals(diamonds + 1, count(Items.DIAMOND));
        play.run("tp 0.5 64 0.5");
    }

    @Test
    void aVolatileChargeBlowsUpHurtingTheLivingAroundAndBreakingBlocks() {
        // Far from the other wells: a power-10 blast reaches some 17 blocks through air.
        BlockPos pos = new BlockPos(60, 64, 60), floor = new BlockPos(60, 63, 60), beside = new BlockPos(62, 64, 60);
        ManaWellBlockEntity w = well(60, 64, 60);
        // Stone under the well and two blocks east lets the blast's block breaking be checked.
        play.run("setblock 60 63 60 minecraft:stone", "setblock 62 64 60 minecraft:stone");
        use("adventurermod:magic_crystal", pos);
        // The well needs 100 mana from a crystal before the volatile crystal is taken.
        play.run("tick 200");
        use("adventurermod:volatile_crystal", pos);
        assertTrue(w.isVolatileCharging());
        // Stops one tick before the blast so the zombies can be placed in time.
        play.run("tick 599");
        // Summoned as the charge ends, they stand where they are put when it goes off.
        LivingEntity near = summon("minecraft:zombie 61.5 64 60.5"), far = summon("minecraft:zombie 79.5 64 60.5");
        // The last tick of the charge sets off the blast.
        play.run("tick");
        assertTrue(near.isDeadOrDying(), "beside the well");
        assertTrue(far.isAlive() && far.getHealth() < far.getMaxHealth(), "19 blocks away, less than twice the power: hurt less");
        for (BlockPos p : List.of(pos, floor, beside)) {
            assertTrue(player.level().getBlockState(p).isAir(), p + " broken");
        }
        // Looks for a dropped well item within one block of where the well stood.
        assertFalse(player.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1), e -> e.getItem().is(ModItems.MANA_WELL)).isEmpty(),
                "the well drops itself, as blocks do in a TNT blast");
    }

    static LivingEntity summon(String line) {
        // The entity id is taken from the last " as <number>" in the summon reply; `(?s)` lets
        // `.*` run across lines.
        return (LivingEntity) player.level().getEntity(Integer.parseInt(play.run("summon " + line).replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    @Test
    void wellStateSurvivesSavingAndLoading() {
        BlockPos pos = new BlockPos(0, 64, 12);
        ManaWellBlockEntity w = well(0, 64, 12);
        use("adventurermod:magic_crystal", pos);
        // 50 ticks into the charge, so the saved tag holds a partial count.
        play.run("tick 50");
        // The full metadata includes the block entity's type id, which `loadStatic` needs to build
        // the right class.
        CompoundTag tag = w.saveWithFullMetadata(RegistryAccess.BUILT_IN);
        BlockEntity loaded = BlockEntity.loadStatic(pos, w.getBlockState(), tag, RegistryAccess.BUILT_IN);
        ManaWellBlockEntity copy = assertInstanceOf(ManaWellBlockEntity.class, loaded);
        assertTrue(copy.isCharging());
        // Both the charging flag and the 50 elapsed ticks survive the round trip.
        assertEquals(50, copy.getChargeTicks());
    }
}
