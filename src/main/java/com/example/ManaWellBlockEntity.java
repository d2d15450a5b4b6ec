/*
 * Runs a multi-purpose mana well block on the server. It stores mana charged from crystals, hands
 * that mana to sneaking players, runs timed rituals (rift, volatile, wither, crystarite, gilding,
 * arcane), keeps a store of XP charges, and can become a private XP vault or a teleport well
 * linked to other wells by a code of up to three items. The static serverTick drives all of it
 * once per game tick: it first picks one main mana state (charging, then cooldown, then idle
 * hand-out) and then ticks every ritual whose flags are set. Rituals begin through the try*
 * methods, which check the matching canAccept* gate, set flags and call setChanged; each tick
 * method counts up to a fixed duration and then flips to a ready or finished state. Floating item
 * display entities are spawned for visuals, tagged with the well's position, and discarded or
 * swept when a stage ends or the block goes away, while hoppers reach the same try* methods
 * through the WorldlyContainer slot methods.
 */
package com.example;

import com.example.network.ModHud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * All well state lives in plain fields; most flags and counters are written in saveAdditional and
 * read in loadAdditional, while display references, deposit streaks, countdowns and orbit counters
 * exist only at runtime and start over after a load.
 */
public class ManaWellBlockEntity extends BlockEntity implements WorldlyContainer {
    /**
     * Ticks for a magic crystal charge to finish, 10 seconds at 20 ticks per second; it is also
     * the denominator of the progress used for particles and the HUD percentage.
     */
    public static final int CHARGE_TIME_TICKS = 200;
    /**
     * Mana added when a normal crystal finishes; tickCharging caps the sum at MAX_STORED_MANA, so
     * 950 + 100 ends at 1000.
     */
    public static final int MANA_PER_CHARGE = 100;
    /**
     * Mana added when a crystal chunk finishes, under the same cap, so a chunk charged into a well
     * holding 700 only reaches 1000.
     */
    public static final int MANA_PER_CHARGE_CHUNK = 500;
    /**
     * Upper bound of storedMana, and also the manaGivenAway total at which registerManaGivenAway
     * empties the well and starts its rest.
     */
    public static final int MAX_STORED_MANA = 1000;
    /**
     * Length of the rest period in ticks; formatTime shows 6000 ticks as 5:00.
     */
    public static final int COOLDOWN_TICKS = 6000;
    /**
     * Mana tickReady moves to a sneaking player per tick, further limited by the player's free
     * room and the well's stock.
     */
    public static final int MANA_PER_TICK = 1;
    /**
     * Mana a rift crystal costs; it is paid when charging starts and counts toward manaGivenAway.
     */
    public static final int RIFT_MANA_COST = 100;
    /**
     * Half-width of the box searched for a sneaking player; the box is a cube around the block,
     * not a sphere, so it is five blocks wide.
     */
    public static final double INTERACT_RANGE = 2.0;
    /**
     * Mana each tryRepairStaff call takes; like other spending it also counts toward
     * manaGivenAway.
     */
    public static final int STAFF_REPAIR_MANA_COST = 100;
    public static final int STAFF_REPAIR_DURABILITY = 20;
    /**
     * HUD refresh interval in ticks; each stage shows its message when its own counter is a
     * multiple of this value.
     */
    private static final int ACTION_BAR_INTERVAL = 10;
    private static final int AMARANTH_COLOR = -5434027;
    /**
     * Dust sizes 1.0, 1.6 and 2.4 share one colour and are used for trails, milestone bursts and
     * the chunk-finish burst respectively.
     */
    private static final DustParticleOptions AMARANTH_DUST = new DustParticleOptions(AMARANTH_COLOR, 1.0F);
    private static final DustParticleOptions AMARANTH_DUST_BIG = new DustParticleOptions(AMARANTH_COLOR, 1.6F);
    private static final DustParticleOptions AMARANTH_DUST_HUGE = new DustParticleOptions(AMARANTH_COLOR, 2.4F);

    /**
     * Rift charge length, 600 ticks or 30 seconds.
     */
    public static final int RIFT_CHARGE_TIME_TICKS = 600;
    public static final int RIFT_CHARGES_GRANTED = 20;
    private static final int RIFT_COLOR = -5822721;
    private static final DustParticleOptions RIFT_DUST = new DustParticleOptions(RIFT_COLOR, 1.2F);

    /**
     * Volatile charge length; at the end the crystal detonates rather than leaving anything ready.
     */
    public static final int VOLATILE_CHARGE_TIME_TICKS = 600;
    /**
     * Mana paid up front when a volatile charge starts.
     */
    public static final int VOLATILE_MANA_COST = 100;
    /**
     * Power passed to level.explode when the volatile charge ends, two and a half times the power
     * of a vanilla TNT blast.
     */
    public static final float VOLATILE_EXPLOSION_POWER = 10.0F;
    private static final int VOLATILE_COLOR = -12976364;
    private static final DustParticleOptions VOLATILE_DUST = new DustParticleOptions(VOLATILE_COLOR, 1.2F);
    private static final DustParticleOptions VOLATILE_DUST_BIG = new DustParticleOptions(VOLATILE_COLOR, 1.8F);

    /**
     * Wither charge length; at the end the aura is applied once to everything in range.
     */
    public static final int WITHER_CHARGE_TIME_TICKS = 600;
    public static final int WITHER_MANA_COST = 100;
    /**
     * Amount the block's box is inflated by, giving a cube about 41 blocks wide for the aura.
     */
    public static final double WITHER_AURA_RADIUS = 20.0;
    /**
     * The aura effect lasts 400 ticks, 20 seconds.
     */
    public static final int WITHER_AURA_DURATION_TICKS = 400;
    /**
     * Effect amplifiers count from zero, so 1 applies Wither at level II.
     */
    public static final int WITHER_AURA_AMPLIFIER = 1;
    private static final int WITHER_COLOR = -15461356;
    private static final DustParticleOptions WITHER_DUST = new DustParticleOptions(WITHER_COLOR, 1.2F);
    private static final DustParticleOptions WITHER_DUST_BIG = new DustParticleOptions(WITHER_COLOR, 1.8F);

    /**
     * Mana the well must hold before gold blocks can be added and before the apple can start; the
     * same amount is deducted when the spin starts.
     */
    public static final int GILDING_MANA_GATE = 1000;
    /**
     * Gold blocks needed before an apple is accepted; it also sets the angular spacing of the
     * orbiting block displays.
     */
    public static final int GILDING_BLOCKS_REQUIRED = 10;
    /**
     * Gilding spin length, 400 ticks or 20 seconds.
     */
    public static final int GILDING_SPIN_TIME_TICKS = 400;
    private static final int GILDING_COLOR = -10496;
    private static final DustParticleOptions GILDING_DUST = new DustParticleOptions(GILDING_COLOR, 1.2F);
    private static final DustParticleOptions GILDING_DUST_BIG = new DustParticleOptions(GILDING_COLOR, 2.0F);

    public static final int ARCANE_MANA_GATE = 1000;
    public static final int ARCANE_BLOCKS_REQUIRED = 10;
    public static final int ARCANE_SPIN_TIME_TICKS = 400;
    private static final int ARCANE_COLOR = -13938776;
    private static final DustParticleOptions ARCANE_DUST = new DustParticleOptions(ARCANE_COLOR, 1.2F);
    private static final DustParticleOptions ARCANE_DUST_BIG = new DustParticleOptions(ARCANE_COLOR, 2.0F);

    /**
     * Crystarite mana cost: checked when a catalyst is fed, deducted when the charm finishes
     * priming, and registered as given away when the upgrade is claimed.
     */
    public static final int CRYSTARITE_MANA_COST = 1000;
    /**
     * Charm priming length, 2400 ticks or two minutes.
     */
    public static final int CRYSTARITE_CHARM_CHARGE_TIME_TICKS = 2400;
    /**
     * Upgrade length, 6000 ticks or five minutes.
     */
    public static final int CRYSTARITE_CHARGE_TIME_TICKS = 6000;
    private static final int CRYSTARITE_COLOR = -11778487;
    private static final DustParticleOptions CRYSTARITE_DUST_BIG = new DustParticleOptions(CRYSTARITE_COLOR, 2.0F);

    /**
     * One quartz turns into one XP charge after 20 ticks.
     */
    public static final int QUARTZ_CHARGE_TIME_TICKS = 20;
    /**
     * Cap on the shared XP store; deposits and quartz both stop adding at this count.
     */
    public static final int MAX_XP_CHARGES = 1000;
    /**
     * Stored mana needed to start the first quartz charge into an empty store; once any charge
     * exists no mana is required.
     */
    public static final int XP_CHARGE_MANA_GATE = 100;
    /**
     * XP points per charge: a deposit costs this many points and a refund pays out charges times
     * this value.
     */
    public static final int XP_POINTS_PER_CHARGE = 10;
    public static final int XP_POINTS_PER_RIGHT_CLICK = 10;
    /**
     * Mana removed when the last XP charge is taken, on top of the rest that starts then.
     */
    public static final int XP_DEPLETION_MANA_PENALTY = 100;
    /**
     * Half-width of the cube in which players see the XP HUD and can deposit XP, three blocks
     * wide.
     */
    public static final double XP_INTERACT_RANGE = 1.0;
    /**
     * Starting gap in ticks between deposit attempts and the gap restored whenever a deposit fails
     * or deposits stop.
     */
    public static final int XP_DRAIN_INTERVAL_TICKS = 20;
    /**
     * Ticks cut from the gap per consecutive successful deposit.
     */
    public static final int XP_DEPOSIT_ESCALATION_STEP_TICKS = 1;
    /**
     * Floor for the deposit gap, reached after 16 successes in a row.
     */
    public static final int XP_DEPOSIT_MIN_INTERVAL_TICKS = 4;
    /**
     * Pitch escalation added per consecutive deposit, divided by the cap below to get a 0 to 1
     * factor.
     */
    public static final int XP_DEPOSIT_ESCALATION_PER_STEP = 2;
    public static final int XP_DEPOSIT_ESCALATION_MAX_BONUS = 40;
    private static final int XP_COLOR = -8586240;
    /**
     * XP dust size is interpolated between these two values by how full the store is.
     */
    private static final float MIN_XP_PARTICLE_SIZE = 0.1F;
    private static final float MAX_XP_PARTICLE_SIZE = 3.0F;
    /**
     * Ticks needed to bind the private vault.
     */
    public static final int PERSONAL_VAULT_CHARGE_TIME_TICKS = 200;
    /**
     * Crystal charge flag; while set, serverTick ticks only the charge, so the cooldown does not
     * count down and no mana is handed out.
     */
    private boolean charging = false;
    /**
     * Counts up from 0 to CHARGE_TIME_TICKS during a crystal charge.
     */
    private int chargeTicks = 0;
    /**
     * Mana currently held, kept between 0 and MAX_STORED_MANA by the clamps in the charge and
     * spending paths.
     */
    private int storedMana = 0;
    /**
     * Remaining rest ticks; any value above zero blocks crystals and quartz and drives the RESTING
     * block state.
     */
    private int cooldownTicks = 0;
    /**
     * Which crystal is charging; it selects the mana gained, the displayed item and the item
     * dropped if the block breaks.
     */
    private boolean chargingIsChunk = false;
    /**
     * Rift, volatile and wither charges exclude each other; each has a flag and a counter that
     * counts up to its duration.
     */
    private boolean riftCharging = false;
    private int riftChargeTicks = 0;
    /**
     * Set when a rift charge finishes and kept, with a floating sphere, until consumeRiftCharge
     * clears it.
     */
    private boolean riftReady = false;
    private boolean volatileCharging = false;
    private int volatileChargeTicks = 0;
    private boolean witherCharging = false;
    private int witherChargeTicks = 0;
    /**
     * Which charm catalysts have been fed; priming starts only once both are set, and both reset
     * when priming ends.
     */
    private boolean crystariteCharmHornFed = false;
    private boolean crystariteCharmClawFed = false;
    /**
     * Charm priming flag and counter; the counter runs to CRYSTARITE_CHARM_CHARGE_TIME_TICKS.
     */
    private boolean crystariteCharmCharging = false;
    private int crystariteCharmChargeTicks = 0;
    /**
     * A primed charm waiting for an item to upgrade; tryStartCrystariteUpgrade consumes it.
     */
    private boolean crystariteCharmReady = false;
    /**
     * Upgrade flag and counter, followed by the ready flag that holds the finished result until it
     * is claimed.
     */
    private boolean crystariteCharging = false;
    private int crystariteChargeTicks = 0;
    private boolean crystariteReady = false;
    /**
     * One of the PIECE_* values for the upgrade in progress or ready, or -1 when there is none.
     */
    private int crystaritePieceIndex = -1;
    /**
     * Single-item copy of the item being upgraded; its components are carried onto the crystarite
     * result.
     */
    private ItemStack crystariteInputStack = ItemStack.EMPTY;
    /**
     * Snapshot taken when the crystarite output is pulled through removeItem so setItem can undo
     * the claim if the stack is put back; serverTick resets the index to -1 every tick, so the
     * undo only works within the same tick.
     */
    private int claimedPieceIndex = -1;
    private int claimedStoredMana = 0;
    private int claimedCooldownTicks = 0;
    private int claimedManaGivenAway = 0;
    /**
     * Running total of mana handed out or spent since the last rest; reaching MAX_STORED_MANA
     * empties the well and starts a rest.
     */
    private int manaGivenAway = 0;
    /**
     * Charges in the shared XP store, from 0 to MAX_XP_CHARGES; while above zero the hopper takes
     * only quartz and glass bottles and the idle mana hand-out is skipped.
     */
    private int xpCharges = 0;
    /**
     * Quartz charge flag and its tick counter.
     */
    private boolean chargingQuartz = false;
    private int quartzChargeTicks = 0;
    /**
     * Consecutive successful deposits into the shared store and the private vault; each one
     * shortens the next gap and raises the chime pitch.
     */
    private int depositStreak = 0;
    private int personalDepositStreak = 0;
    /**
     * Countdowns to the next deposit attempt for the vault and the shared store, reset to the
     * streak-based interval after every attempt.
     */
    private int personalXpDepositTicksUntilNext = XP_DRAIN_INTERVAL_TICKS;
    private int xpDepositTicksUntilNext = XP_DRAIN_INTERVAL_TICKS;
    /**
     * Vault binding flag, its counter, and the active flag set once binding completes; an active
     * vault stops shared deposits and blocks teleport conversion.
     */
    private boolean personalVaultCharging = false;
    private int personalVaultChargeTicks = 0;
    private boolean personalVaultActive = false;
    /**
     * Eye display shown while the vault binds, removed when binding completes.
     */
    private Display.ItemDisplay personalVaultEyeDisplay;
    private static final int PERSONAL_VAULT_COLOR = -38476;
    /**
     * Vault dust in two sizes for trails and the completion burst.
     */
    private static final DustParticleOptions PERSONAL_VAULT_DUST =
            new DustParticleOptions(PERSONAL_VAULT_COLOR, 1.0F);
    private static final DustParticleOptions PERSONAL_VAULT_DUST_BIG =
            new DustParticleOptions(PERSONAL_VAULT_COLOR, 1.8F);
    /**
     * Range of the per-player vault dust size, which grows with that player's stored vault XP.
     */
    private static final float MIN_PERSONAL_VAULT_PARTICLE_SIZE = 0.1F;
    private static final float MAX_PERSONAL_VAULT_PARTICLE_SIZE = 3.0F;
    /**
     * Vault XP at which the dust reaches its largest size; larger totals are clamped to it.
     */
    private static final int PERSONAL_VAULT_PARTICLE_DISPLAY_CAP = 1000;
    /**
     * Teleport conversion length, its mana figure, the number of code slots and the range within
     * which other wells help pay for a jump.
     */
    public static final int TELEPORT_ACTIVATION_TIME_TICKS = 200;
    public static final int TELEPORT_MANA_COST = 200;
    public static final int TELEPORT_CODE_SLOTS = 3;
    public static final double TELEPORT_MANA_ASSIST_RANGE = 2.0;
    /**
     * Teleport conversion flag, counter and active flag; conversion happens once and the active
     * flag is never cleared in this class.
     */
    private boolean teleportActivating = false;
    private int teleportActivateTicks = 0;
    private boolean teleportActive = false;
    /**
     * Code items, at most one per slot; inserting fills the first empty slot and removing clears
     * the last filled one, so filled slots stay a prefix, which buildTeleportCodeKey relies on.
     */
    private final ItemStack[] teleportCodeItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    /**
     * Key under which this well is currently registered in TeleportWellNetwork, or null; it is not
     * saved, so it is rebuilt by syncTeleportNetworkOnLoad.
     */
    private String registeredTeleportCodeKey = null;
    /**
     * Eye display shown during conversion, and the centre display spun while the teleport well
     * idles.
     */
    private Display.ItemDisplay teleportEyeDisplay;
    private Display.ItemDisplay teleportPearlDisplay;
    /**
     * One display per filled code slot, kept in step with the slots by
     * updateTeleportCodeItemDisplays.
     */
    private final List<Display.ItemDisplay> teleportCodeDisplays = new ArrayList<>();
    /**
     * Orbit radius of the code item displays around the block centre.
     */
    private static final double TELEPORT_CODE_ITEM_RADIUS = 0.5;
    private static final int TELEPORT_COLOR = -8704009;
    private static final DustParticleOptions TELEPORT_DUST =
            new DustParticleOptions(TELEPORT_COLOR, 1.0F);
    private static final DustParticleOptions TELEPORT_DUST_BIG =
            new DustParticleOptions(TELEPORT_COLOR, 1.8F);

    /**
     * Result of tryTeleport, checked in the order listed: no code or not a teleport well, no other
     * well under the same key, not enough mana, then success.
     */
    public enum TeleportAttemptResult {
        NO_CODE,
        NO_TARGET,
        NO_MANA,
        SUCCESS
    }

    /**
     * Gold blocks added so far, 0 to GILDING_BLOCKS_REQUIRED; each one becomes an orbiting display
     * and a drop if the block breaks.
     */
    private int gildingBlockCount = 0;
    private boolean gildingSpinning = false;
    private int gildingSpinTicks = 0;
    /**
     * Set when the spin finishes and held until claimGildingApple hands out the apple.
     */
    private boolean gildingReady = false;
    /**
     * Arcane ritual state, mirroring the gilding fields with lapis blocks and a beetroot.
     */
    private int arcaneBlockCount = 0;
    private boolean arcaneSpinning = false;
    private int arcaneSpinTicks = 0;
    private boolean arcaneReady = false;
    /**
     * Experience bottles waiting in the bottle output slot for a hopper below; filled by
     * processHopperXpBottle.
     */
    private ItemStack xpBottleOutput = ItemStack.EMPTY;
    /**
     * Display entity references; each is respawned by its tick method when null or removed and
     * discarded when its stage ends or the block goes away.
     */
    private Display.ItemDisplay crystalDisplay;
    private Display.ItemDisplay riftCrystalDisplay;
    private Display.ItemDisplay volatileCrystalDisplay;
    private Display.ItemDisplay witherCrystalDisplay;
    private Display.ItemDisplay crystariteCharmHornDisplay;
    private Display.ItemDisplay crystariteCharmClawDisplay;
    private Display.ItemDisplay crystariteInputDisplay;
    private Display.ItemDisplay crystariteResultDisplay;
    private Display.ItemDisplay quartzDisplay;
    /**
     * Orbiting block displays plus the centre item, for gilding and then for arcane.
     */
    private final List<Display.ItemDisplay> gildingBlockDisplays = new ArrayList<>();
    private Display.ItemDisplay gildingCenterDisplay;
    private final List<Display.ItemDisplay> arcaneBlockDisplays = new ArrayList<>();
    private Display.ItemDisplay arcaneCenterDisplay;

    /**
     * All state starts at its field defaults; loadAdditional overwrites it for a well that was
     * saved before.
     */
    public ManaWellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MANA_WELL, pos, state);
    }

    /**
     * Not saved, so every freshly loaded instance re-registers its code in the network once.
     */
    private boolean teleportNetworkSynced = false;
    /**
     * Piece indices shared by ritualPieceIndexFor, crystariteResultItem and ritualInputItem; they
     * are saved as CrystaritePieceIndex, so their values must not change.
     */
    public static final int PIECE_HELMET = 0;
    public static final int PIECE_CHESTPLATE = 1;
    public static final int PIECE_LEGGINGS = 2;
    public static final int PIECE_BOOTS = 3;
    public static final int PIECE_PICKAXE = 4;
    public static final int PIECE_AXE = 5;
    public static final int PIECE_SHOVEL = 6;
    public static final int PIECE_HOE = 7;
    public static final int PIECE_SWORD = 8;
    public static final int PIECE_SCYTHE = 9;
    public static final int PIECE_BATTLE_AXE = 10;
    /**
     * Never returned by ritualPieceIndexFor; the hopper path passes it directly when the input is
     * the rift sword.
     */
    public static final int PIECE_RIFT_SWORD = 11;
    /**
     * Hopper slots: slot 0 is input only and is always empty, slots 1 and 2 are outputs taken from
     * below.
     */
    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_CRYSTARITE_SLOT = 1;
    private static final int OUTPUT_XP_BOTTLE_SLOT = 2;
    private static final int HOPPER_SLOT_COUNT = 3;

    /**
     * Called every tick but works only once per instance; a well loaded as an active teleport well
     * with at least one code item is put back into the network under its current key.
     */
    private void syncTeleportNetworkOnLoad(ServerLevel level) {
        if (this.teleportNetworkSynced) {
            return;
        }
        this.teleportNetworkSynced = true;
        if (this.teleportActive && getTeleportCodeCount() > 0) {
            registerInNetwork(level, this.getBlockPos());
        }
    }

    public boolean isCharging() {
        return charging;
    }

    public int getChargeTicks() {
        return chargeTicks;
    }

    public int getStoredMana() {
        return storedMana;
    }

    public int getCooldownTicks() {
        return cooldownTicks;
    }

    /**
     * A crystal can start only when no crystal is charging, no crystarite upgrade occupies the
     * well, the rest is over and the well is below max, so a well at exactly 1000 refuses.
     */
    public boolean canAcceptCrystal() {
        return !charging && !crystariteCharging && !crystariteReady && cooldownTicks <= 0 && storedMana < MAX_STORED_MANA;
    }

    public boolean isRiftCharging() {
        return riftCharging;
    }

    public int getRiftChargeTicks() {
        return riftChargeTicks;
    }

    public boolean isRiftReady() {
        return riftReady;
    }

    /**
     * Rift, volatile and wither crystals refuse while any of the three is charging or a rift
     * charge waits, and need enough stored mana, which is paid when charging starts.
     */
    public boolean canAcceptRiftCrystal() {
        return !riftCharging && !riftReady && !volatileCharging && !witherCharging && storedMana >= RIFT_MANA_COST;
    }

    public boolean isVolatileCharging() {
        return volatileCharging;
    }

    public int getVolatileChargeTicks() {
        return volatileChargeTicks;
    }

    /**
     * Same exclusion as the rift gate, with the volatile cost as the mana check.
     */
    public boolean canAcceptVolatileCrystal() {
        return !riftCharging && !riftReady && !volatileCharging && !witherCharging && storedMana >= VOLATILE_MANA_COST;
    }

    public boolean isWitherCharging() {
        return witherCharging;
    }

    public int getWitherChargeTicks() {
        return witherChargeTicks;
    }

    /**
     * Same exclusion as the rift gate, with the wither cost as the mana check.
     */
    public boolean canAcceptWitherCrystal() {
        return !riftCharging && !riftReady && !volatileCharging && !witherCharging && storedMana >= WITHER_MANA_COST;
    }

    public boolean isCrystariteCharmCharging() {
        return crystariteCharmCharging;
    }

    public int getCrystariteCharmChargeTicks() {
        return crystariteCharmChargeTicks;
    }

    public boolean isCrystariteCharmReady() {
        return crystariteCharmReady;
    }

    public boolean isCrystariteCharmHornFed() {
        return crystariteCharmHornFed;
    }

    public boolean isCrystariteCharmClawFed() {
        return crystariteCharmClawFed;
    }

    public boolean isCrystariteCharging() {
        return crystariteCharging;
    }

    public int getCrystariteChargeTicks() {
        return crystariteChargeTicks;
    }

    public boolean isCrystariteReady() {
        return crystariteReady;
    }

    /**
     * True while any charm, upgrade, rift, volatile or wither stage is busy; feeding catalysts is
     * refused then.
     */
    private boolean crystariteCharmOccupied() {
        return crystariteCharmCharging
                || crystariteCharmReady
                || crystariteCharging
                || crystariteReady
                || riftCharging
                || riftReady
                || volatileCharging
                || witherCharging;
    }

    /**
     * Accepts only the two catalyst items, only when nothing conflicting runs, only with at least
     * CRYSTARITE_MANA_COST stored, and only if that catalyst has not been fed yet, so a second
     * horn is refused.
     */
    public boolean canAcceptCrystariteCharmCatalyst(Item catalyst) {
        if (catalyst != ModItems.MINOTAUR_HORN && catalyst != ModItems.DRAKE_CLAW) {
            return false;
        }
        if (crystariteCharmOccupied()) {
            return false;
        }
        if (storedMana < CRYSTARITE_MANA_COST) {
            return false;
        }
        // Each catalyst is checked against its own fed flag.
        return catalyst == ModItems.MINOTAUR_HORN ? !crystariteCharmHornFed : !crystariteCharmClawFed;
    }

    /**
     * Feeding both catalysts, in either order, starts priming; mana is only checked here and is
     * deducted when priming ends.
     */
    public boolean tryFeedCrystariteCharmCatalyst(Item catalyst) {
        if (!canAcceptCrystariteCharmCatalyst(catalyst)) {
            return false;
        }
        if (catalyst == ModItems.MINOTAUR_HORN) {
            crystariteCharmHornFed = true;
        } else {
            crystariteCharmClawFed = true;
        }
        // The second catalyst starts priming and the counter restarts from zero.
        if (crystariteCharmHornFed && crystariteCharmClawFed) {
            crystariteCharmCharging = true;
            crystariteCharmChargeTicks = 0;
        }
        setChanged();
        return true;
    }

    /**
     * An upgrade needs a primed charm and no other crystarite, rift, volatile or wither stage
     * running.
     */
    public boolean canAcceptCrystariteUpgrade() {
        return crystariteCharmReady
                && !crystariteCharmCharging
                && !crystariteCharging
                && !crystariteReady
                && !riftCharging
                && !riftReady
                && !volatileCharging
                && !witherCharging;
    }

    /**
     * Maps an item to its PIECE_* index, or -1 when it cannot be upgraded this way; vanilla items
     * are matched with is(), the mod items by item identity.
     */
    static int ritualPieceIndexFor(ItemStack stack) {
        if (stack.is(Items.NETHERITE_HELMET)) return PIECE_HELMET;
        if (stack.is(Items.NETHERITE_CHESTPLATE)) return PIECE_CHESTPLATE;
        if (stack.is(Items.NETHERITE_LEGGINGS)) return PIECE_LEGGINGS;
        if (stack.is(Items.NETHERITE_BOOTS)) return PIECE_BOOTS;
        if (stack.is(Items.NETHERITE_PICKAXE)) return PIECE_PICKAXE;
        if (stack.is(Items.NETHERITE_AXE)) return PIECE_AXE;
        if (stack.is(Items.NETHERITE_SHOVEL)) return PIECE_SHOVEL;
        if (stack.is(Items.NETHERITE_HOE)) return PIECE_HOE;
        if (stack.is(Items.NETHERITE_SWORD)) return PIECE_SWORD;
        if (stack.getItem() == ModItems.SCYTHE) return PIECE_SCYTHE;
        if (stack.getItem() == ModItems.BATTLE_AXE) return PIECE_BATTLE_AXE;
        return -1;
    }

    /**
     * Consumes the primed charm and starts the 6000-tick upgrade; the index is stored as given, so
     * the caller must pass the one matching the input.
     */
    public boolean tryStartCrystariteUpgrade(ItemStack inputStack, int pieceIndex) {
        if (!canAcceptCrystariteUpgrade()) {
            return false;
        }
        crystariteCharmReady = false;
        crystariteCharging = true;
        crystariteChargeTicks = 0;
        crystaritePieceIndex = pieceIndex;
        // Keeps a single-item copy, so the caller's stack is not held by the well.
        crystariteInputStack = inputStack.copyWithCount(1);
        setChanged();
        return true;
    }

    /**
     * Returns EMPTY unless an upgrade is ready; otherwise builds the result, clears the upgrade
     * state and removes the result display.
     */
    public ItemStack claimCrystariteUpgrade(ServerLevel level, BlockPos pos) {
        if (!crystariteReady) {
            return ItemStack.EMPTY;
        }
        // Built before the state is cleared, because buildCrystariteResult reads
        // crystaritePieceIndex and crystariteInputStack.
        ItemStack result = buildCrystariteResult();
        crystariteReady = false;
        crystaritePieceIndex = -1;
        crystariteInputStack = ItemStack.EMPTY;
        discardCrystariteResultDisplay();
        // CRYSTARITE_MANA_COST equals MAX_STORED_MANA, so this call alone reaches the threshold:
        // every claim empties the well and starts a rest.
        registerManaGivenAway(level, pos, CRYSTARITE_MANA_COST);
        setChanged();
        return result;
    }

    // Carries the input's components over, keeping the crystarite base attributes plus any blacksmith crystal modifiers.
    private ItemStack buildCrystariteResult() {
        // Starts from a fresh crystarite item so its default attribute modifiers can be read
        // before the input's components are applied on top.
        ItemStack result = new ItemStack(crystariteResultItem(crystaritePieceIndex));
        ItemAttributeModifiers crystariteBaseAttrs = result.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY
        );
        // Copies every component the input changed from its own defaults, such as enchantments,
        // damage or a custom name, onto the result.
        result.applyComponents(crystariteInputStack.getComponentsPatch());
        ItemAttributeModifiers inputAttrs = crystariteInputStack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY
        );
        // Rebuilds the list from the crystarite base, adding only input entries whose id
        // CrystalUpgradeHandler marks as blacksmith crystal modifiers; any other modifier on the
        // input is left out.
        ItemAttributeModifiers mergedAttrs = crystariteBaseAttrs;
        for (ItemAttributeModifiers.Entry entry : inputAttrs.modifiers()) {
            if (CrystalUpgradeHandler.isBlacksmithCrystalModifierId(entry.modifier().id())) {
                mergedAttrs = mergedAttrs.withModifierAdded(entry.attribute(), entry.modifier(), entry.slot());
            }
        }
        // Written last, so it replaces whatever attribute modifiers the copied patch had set.
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, mergedAttrs);
        return result;
    }

    /**
     * Maps a piece index to its crystarite item; used for the result stack and the ready display.
     */
    private static Item crystariteResultItem(int pieceIndex) {
        return switch (pieceIndex) {
            case PIECE_HELMET -> ModItems.CRYSTARITE_HELMET;
            case PIECE_CHESTPLATE -> ModItems.CRYSTARITE_CHESTPLATE;
            case PIECE_LEGGINGS -> ModItems.CRYSTARITE_LEGGINGS;
            case PIECE_BOOTS -> ModItems.CRYSTARITE_BOOTS;
            case PIECE_PICKAXE -> ModItems.CRYSTARITE_PICKAXE;
            case PIECE_AXE -> ModItems.CRYSTARITE_AXE;
            case PIECE_SHOVEL -> ModItems.CRYSTARITE_SHOVEL;
            case PIECE_HOE -> ModItems.CRYSTARITE_HOE;
            case PIECE_SWORD -> ModItems.CRYSTARITE_SWORD;
            case PIECE_SCYTHE -> ModItems.CRYSTARITE_SCYTHE;
            case PIECE_BATTLE_AXE -> ModItems.CRYSTARITE_BATTLE_AXE;
            case PIECE_RIFT_SWORD -> ModItems.CRYSTARITE_RIFT_SWORD;
            // Any other index, including -1, falls back to the helmet.
            default -> ModItems.CRYSTARITE_HELMET;
        };
    }

    /**
     * Reverse of crystariteResultItem, used only to choose the item shown spinning during the
     * upgrade.
     */
    private static Item ritualInputItem(int pieceIndex) {
        return switch (pieceIndex) {
            case PIECE_HELMET -> Items.NETHERITE_HELMET;
            case PIECE_CHESTPLATE -> Items.NETHERITE_CHESTPLATE;
            case PIECE_LEGGINGS -> Items.NETHERITE_LEGGINGS;
            case PIECE_BOOTS -> Items.NETHERITE_BOOTS;
            case PIECE_PICKAXE -> Items.NETHERITE_PICKAXE;
            case PIECE_AXE -> Items.NETHERITE_AXE;
            case PIECE_SHOVEL -> Items.NETHERITE_SHOVEL;
            case PIECE_HOE -> Items.NETHERITE_HOE;
            case PIECE_SWORD -> Items.NETHERITE_SWORD;
            case PIECE_SCYTHE -> ModItems.SCYTHE;
            case PIECE_BATTLE_AXE -> ModItems.BATTLE_AXE;
            case PIECE_RIFT_SWORD -> ModItems.RIFT_SWORD;
            default -> Items.NETHERITE_HELMET;
        };
    }

    public int getXpCharges() {
        return xpCharges;
    }

    public boolean isChargingQuartz() {
        return chargingQuartz;
    }

    public int getQuartzChargeTicks() {
        return quartzChargeTicks;
    }

    /**
     * Quartz adds one XP charge; none can start while one is charging, during a rest or at the
     * cap, and the first charge into an empty store needs XP_CHARGE_MANA_GATE stored mana.
     */
    public boolean canAcceptQuartz() {
        // The mana is never deducted here, only required, and only while the store is empty.
        return !chargingQuartz && cooldownTicks <= 0 && xpCharges < MAX_XP_CHARGES
                && (xpCharges > 0 || storedMana >= XP_CHARGE_MANA_GATE);
    }

    /**
     * Starts the 20-tick quartz charge; the charge itself is added in tickQuartzCharging.
     */
    public boolean tryStartQuartzCharge() {
        if (!canAcceptQuartz()) {
            return false;
        }
        chargingQuartz = true;
        quartzChargeTicks = 0;
        setChanged();
        return true;
    }

    /**
     * Removes one charge and returns false on an empty store; taking the last one starts the
     * depletion rest.
     */
    public boolean tryTakeXpCharge(ServerLevel level, BlockPos pos) {
        if (xpCharges <= 0) {
            return false;
        }
        xpCharges--;
        setChanged();
        // The store is now empty, so the well rests: with 350 mana stored it drops to 250 and a
        // 6000-tick cooldown begins.
        if (xpCharges == 0) {
            triggerXpDepletionRest(level, pos);
        }
        return true;
    }

    /**
     * Starts a full rest, removes the penalty mana, and plays a deactivate sound with dust.
     */
    private void triggerXpDepletionRest(ServerLevel level, BlockPos pos) {
        cooldownTicks = COOLDOWN_TICKS;
        // Clamped at zero, so a well holding 40 mana ends at 0 rather than -60.
        storedMana = Math.max(0, storedMana - XP_DEPLETION_MANA_PENALTY);
        level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.5F, 0.7F);
        level.sendParticles(new DustParticleOptions(XP_COLOR, 1.5F),
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                20, 0.3, 0.2, 0.3, 0.04);
        setChanged();
    }

    public boolean isPersonalVaultActive() {
        return personalVaultActive;
    }

    public boolean isPersonalVaultCharging() {
        return personalVaultCharging;
    }

    public int getPersonalVaultChargeTicks() {
        return personalVaultChargeTicks;
    }

    /**
     * Binding needs at least one XP charge and no binding or active vault; those charges are
     * refunded as XP when binding completes.
     */
    public boolean canActivatePersonalVault() {
        return !personalVaultActive
                && !personalVaultCharging
                && xpCharges > 0;
    }

    /**
     * Starts the 200-tick binding; the charges stay in the store until it finishes.
     */
    public boolean tryStartPersonalVaultActivation() {
        if (!canActivatePersonalVault()) {
            return false;
        }
        personalVaultCharging = true;
        personalVaultChargeTicks = 0;
        setChanged();
        return true;
    }

    /**
     * One tick of vault binding: spins the eye, draws a two-point spiral, chimes, updates a
     * sneaking player's HUD and completes at PERSONAL_VAULT_CHARGE_TIME_TICKS.
     */
    private void tickPersonalVaultActivation(ServerLevel level, BlockPos pos) {
        personalVaultChargeTicks++;
        spinPersonalVaultEyeDisplay(level, pos, personalVaultChargeTicks);

        // Progress runs from 0 to 1 across the binding.
        float progress = personalVaultChargeTicks / (float) PERSONAL_VAULT_CHARGE_TIME_TICKS;
        // Spiral particles come every 4 ticks at first, then every 3, 2 and finally every tick; at
        // progress 0.5 the interval is 4 - 1 = 3.
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (personalVaultChargeTicks % spinInterval == 0) {
            double spinsPerFullCharge = 6.0D;
            // Six full turns over the binding, with two points on opposite sides.
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            // Radius shrinks from 0.4 to 0.25 as progress reaches 1.
            double radius = 0.4D - 0.15D * progress;
            // Height bobs by 0.05 around 1.05 above the block.
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(personalVaultChargeTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(PERSONAL_VAULT_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(PERSONAL_VAULT_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Chime every 40 ticks, pitch rising from 1.0 to 1.6.
        if (personalVaultChargeTicks % 40 == 0) {
            level.playSound(null, pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS,
                    0.4F, 1.0F + progress * 0.6F);
        }

        // HUD example: at tick 150 of 200, 50 ticks remain, shown as 0:03, and the percentage is
        // 75.
        if (personalVaultChargeTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                int remaining = PERSONAL_VAULT_CHARGE_TIME_TICKS - personalVaultChargeTicks;
                int percent = Math.round(progress * 100.0F);
                ModHud.show(sneaker, "Binding private vault... " + formatTime(remaining)
                                + " remaining (" + percent + "%)",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // On completion the vault turns active and the shared store is emptied.
        if (personalVaultChargeTicks >= PERSONAL_VAULT_CHARGE_TIME_TICKS) {
            personalVaultCharging = false;
            personalVaultChargeTicks = 0;
            personalVaultActive = true;
            // Shared XP charges are handed back once the well becomes private.
            if (xpCharges > 0) {
                // Seven remaining charges refund 70 points.
                int leftoverXpPoints = xpCharges * XP_POINTS_PER_CHARGE;
                xpCharges = 0;
                // Looks for a player within 3 blocks of the block centre to receive the refund
                // directly.
                Player nearest = level.getNearestPlayer(
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        3.0, false
                );
                // With nobody nearby the XP is spawned as orbs at the block centre instead of
                // being lost.
                if (nearest != null) {
                    nearest.giveExperiencePoints(leftoverXpPoints);
                } else {
                    // Orbs appear at the centre of the block.
                    ExperienceOrb.award(level,
                            new net.minecraft.world.phys.Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                            leftoverXpPoints);
                }
            }
            // The eye is removed once binding ends; the active vault only shows particles.
            discardPersonalVaultEyeDisplay();
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.6F, 1.4F);
            level.sendParticles(PERSONAL_VAULT_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.1,
                    pos.getZ() + 0.5, 28, 0.3, 0.2, 0.3, 0.03);
            setChanged();
        }
    }

    /**
     * Creates the eye on first use or after it was removed, then updates its spin and bob each
     * tick.
     */
    private void spinPersonalVaultEyeDisplay(ServerLevel level, BlockPos pos, int ticks) {
        // A removed entity also triggers recreation, so a display lost to a reload or sweep comes
        // back the next tick.
        if (personalVaultEyeDisplay == null || personalVaultEyeDisplay.isRemoved()) {
            personalVaultEyeDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            personalVaultEyeDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            personalVaultEyeDisplay.setItemStack(new ItemStack(ModItems.MAGIC_ENDER_EYE));
            personalVaultEyeDisplay.setNoGravity(true);
            personalVaultEyeDisplay.setInvulnerable(true);
            level.addFreshEntity(personalVaultEyeDisplay);
            markOwnedDisplay(personalVaultEyeDisplay, pos);
        }

        // Speed grows from 6 to 12 degrees per tick; at tick 100 of 200 it is 9, giving 900
        // degrees of rotation.
        float progress = ticks / (float) PERSONAL_VAULT_CHARGE_TIME_TICKS;
        float degreesPerTick = 6.0F + 6.0F * progress;
        float rotationDegrees = ticks * degreesPerTick;
        // Bobs 0.05 up and down through the translation rather than by moving the entity.
        float bob = (float) Math.sin(ticks / 10.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        // Delay 0 and duration 1 make the client blend to each new transform over one tick.
        personalVaultEyeDisplay.setTransformationInterpolationDelay(0);
        personalVaultEyeDisplay.setTransformationInterpolationDuration(1);
        personalVaultEyeDisplay.setTransformation(transform);
    }

    /**
     * Discards the eye entity and clears the reference so the next spin call would create a new
     * one.
     */
    private void discardPersonalVaultEyeDisplay() {
        if (personalVaultEyeDisplay != null) {
            personalVaultEyeDisplay.discard();
            personalVaultEyeDisplay = null;
        }
    }

    /**
     * Runs the active private vault: a ring of dust, a per-player HUD and dust showing that
     * player's stored vault XP, and XP deposits from a sneaking player into that player's own
     * PlayerData.
     */
    private void tickPersonalVaultAmbientAndDrain(ServerLevel level, BlockPos pos) {
        // Every other tick, three dust points 120 degrees apart circle at 0.55 blocks, one turn
        // per 100 ticks.
        if (level.getGameTime() % 2L == 0L) {
            int points = 3;
            double radius = 0.55D;
            double y = pos.getY() + 1.25D;
            // Angle in radians from game time, wrapping every 100 ticks.
            double angle = (level.getGameTime() % 100L) / 100.0D * Math.PI * 2.0D;
            for (int i = 0; i < points; i++) {
                double a = angle + (Math.PI * 2.0D / points) * i;
                double x = pos.getX() + 0.5D + Math.cos(a) * radius;
                double z = pos.getZ() + 0.5D + Math.sin(a) * radius;
                level.sendParticles(PERSONAL_VAULT_DUST, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // Every 10 ticks each player within XP_INTERACT_RANGE gets a HUD line and a dust puff
        // sized by their own total.
        if (level.getGameTime() % 10L == 0L) {
            for (ServerPlayer nearbyPlayer : findPlayersNear(level, pos, XP_INTERACT_RANGE)) {
                PlayerData data = PlayerDataManager.get(nearbyPlayer);
                // Example: 250 stored points gives a fill of 0.25; values at or above 1000 clamp
                // to 1.
                float fill = Math.min(1.0F, data.personalManaWellXp
                        / (float) PERSONAL_VAULT_PARTICLE_DISPLAY_CAP);
                // A fill of 0.25 gives 0.1 + 0.25 × 2.9, about 0.83.
                float size = Mth.lerp(fill, MIN_PERSONAL_VAULT_PARTICLE_SIZE, MAX_PERSONAL_VAULT_PARTICLE_SIZE);
                level.sendParticles(new DustParticleOptions(PERSONAL_VAULT_COLOR, size),
                        pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                        1, 0.05, 0.05, 0.05, 0.0);
                // Charges are whole divisions, so 255 points show as 25.
                ModHud.show(nearbyPlayer, "Private XP Vault Charges: " + (data.personalManaWellXp / XP_POINTS_PER_CHARGE),
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(nearbyPlayer, pos));
            }
        }

        // Counts down every tick; an attempt happens only when it reaches zero.
        personalXpDepositTicksUntilNext--;
        if (personalXpDepositTicksUntilNext > 0) {
            return;
        }
        // The depositing player must crouch within the smaller XP range, not the wider
        // INTERACT_RANGE.
        ServerPlayer sneaker = findSneakingNearby(level, pos, XP_INTERACT_RANGE);
        int cost = getXpDepositCost();
        // Points into the current level only: a progress of 0.4 toward a level needing 20 points
        // gives 8.
        int currentXpPoints = sneaker != null
                ? Mth.floor(sneaker.experienceProgress * sneaker.getXpNeededForNextLevel()) : 0;
        // A player at level 0 with fewer than 10 points cannot pay; anyone at level 1 or higher
        // can, since removing points can drop a level.
        boolean canAffordCost = sneaker != null && (currentXpPoints >= cost || sneaker.experienceLevel > 0);
        if (sneaker != null && canAffordCost) {
            // A negative amount removes experience, moving down a level if the points in the
            // current level run out.
            sneaker.giveExperiencePoints(-cost);
            PlayerData data = PlayerDataManager.get(sneaker);
            // Stored on the player's data, so every player keeps their own vault total at this
            // well.
            data.personalManaWellXp += cost;
            personalDepositStreak++;
            // Ten deposits in a row give min(20, 40) / 40 = 0.5, a pitch of 1.55; twenty or more
            // give the top pitch of 1.8.
            float escalation = Math.min(personalDepositStreak * XP_DEPOSIT_ESCALATION_PER_STEP,
                    XP_DEPOSIT_ESCALATION_MAX_BONUS)
                    / (float) XP_DEPOSIT_ESCALATION_MAX_BONUS;
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.35F, 1.3F + escalation * 0.5F);
            level.sendParticles(PERSONAL_VAULT_DUST, sneaker.getX(), sneaker.getY() + 1.0, sneaker.getZ(),
                    6, 0.2, 0.2, 0.2, 0.02);
        } else {
            // A failed attempt tells a sneaking player how many points they have against the cost.
            if (sneaker != null) {
                ModHud.show(sneaker, "Private vault deposit failed: you have " + currentXpPoints
                                + " XP, need " + cost,
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
            // Any failure, including nobody sneaking, resets the streak to the slow 20-tick pace.
            personalDepositStreak = 0;
        }
        // Re-armed after every attempt, so a success speeds up the next one.
        personalXpDepositTicksUntilNext = currentPersonalXpDepositIntervalTicks();
    }

    /**
     * Streak 0 gives 20 ticks, streak 6 gives 14, and any streak of 16 or more gives the 4-tick
     * floor.
     */
    private int currentPersonalXpDepositIntervalTicks() {
        int interval = XP_DRAIN_INTERVAL_TICKS - personalDepositStreak * XP_DEPOSIT_ESCALATION_STEP_TICKS;
        return Math.max(XP_DEPOSIT_MIN_INTERVAL_TICKS, interval);
    }

    public boolean isTeleportActivating() {
        return teleportActivating;
    }

    public boolean isTeleportActive() {
        return teleportActive;
    }

    public int getTeleportActivateTicks() {
        return teleportActivateTicks;
    }

    /**
     * Conversion needs full mana, an empty XP store, no vault in any stage, and no conversion done
     * or running.
     */
    public boolean canActivateTeleportWell() {
        return !teleportActive
                && !teleportActivating
                && !personalVaultActive
                && !personalVaultCharging
                && xpCharges <= 0
                && storedMana >= MAX_STORED_MANA;
    }

    /**
     * Starts the 200-tick conversion; the mana is taken when it completes.
     */
    public boolean tryStartTeleportActivation() {
        if (!canActivateTeleportWell()) {
            return false;
        }
        teleportActivating = true;
        teleportActivateTicks = 0;
        setChanged();
        return true;
    }

    /**
     * One tick of teleport conversion, built like vault binding: spinning eye, shrinking two-point
     * spiral, chime every 40 ticks, HUD for a sneaking player, then completion.
     */
    private void tickTeleportActivation(ServerLevel level, BlockPos pos) {
        teleportActivateTicks++;
        spinTeleportEyeDisplay(level, pos, teleportActivateTicks);

        float progress = teleportActivateTicks / (float) TELEPORT_ACTIVATION_TIME_TICKS;
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (teleportActivateTicks % spinInterval == 0) {
            double spinsPerFullCharge = 6.0D;
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            double radius = 0.4D - 0.15D * progress;
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(teleportActivateTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(TELEPORT_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(TELEPORT_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Pitch rises from 0.6 to 1.0 over the conversion.
        if (teleportActivateTicks % 40 == 0) {
            level.playSound(null, pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS,
                    0.4F, 0.6F + progress * 0.4F);
        }

        if (teleportActivateTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                int remaining = TELEPORT_ACTIVATION_TIME_TICKS - teleportActivateTicks;
                int percent = Math.round(progress * 100.0F);
                ModHud.show(sneaker, "Converting into a Teleportation Well... " + formatTime(remaining)
                                + " remaining (" + percent + "%)",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // On completion the well becomes a teleport well and all stored mana is consumed.
        if (teleportActivateTicks >= TELEPORT_ACTIVATION_TIME_TICKS) {
            teleportActivating = false;
            teleportActivateTicks = 0;
            teleportActive = true;
            // Set to zero without going through registerManaGivenAway, so conversion starts no
            // rest.
            storedMana = 0;
            discardTeleportEyeDisplay();
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.6F, 0.7F);
            level.sendParticles(TELEPORT_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.1,
                    pos.getZ() + 0.5, 28, 0.3, 0.2, 0.3, 0.03);
            setChanged();
        }
    }

    /**
     * Keeps the code item displays in step with the slots, spins the centre display and adds a
     * puff of dust every 10 ticks.
     */
    private void tickTeleportIdle(ServerLevel level, BlockPos pos) {
        updateTeleportCodeItemDisplays(level, pos);
        spinTeleportPearlDisplay(level, pos);
        // One loose dust particle 1.51 above the block every half second.
        if (level.getGameTime() % 10L == 0L) {
            level.sendParticles(TELEPORT_DUST,
                    pos.getX() + 0.5,
                    pos.getY() + 1.51,
                    pos.getZ() + 0.5,
                    1, 0.15, 0.1, 0.15, 0.0);
        }
    }

    /**
     * Matches the display count to the filled code slots, then places them on a bobbing circle
     * around the centre.
     */
    private void updateTeleportCodeItemDisplays(ServerLevel level, BlockPos pos) {
        int count = getTeleportCodeCount();
        // Drops references to displays already removed so they are replaced below.
        teleportCodeDisplays.removeIf(Entity::isRemoved);
        // New displays are added at the end of the list; each is tagged with this well's position.
        while (teleportCodeDisplays.size() < count) {
            Display.ItemDisplay d = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            d.setNoGravity(true);
            d.setInvulnerable(true);
            level.addFreshEntity(d);
            markOwnedDisplay(d, pos);
            teleportCodeDisplays.add(d);
        }
        // Extra displays are removed from the end when code items are taken out.
        while (teleportCodeDisplays.size() > count) {
            Display.ItemDisplay extra = teleportCodeDisplays.remove(teleportCodeDisplays.size() - 1);
            extra.discard();
        }
        // Position comes from game time rather than a stored counter, so displays at different
        // wells turn in step.
        long ticks = level.getGameTime();
        double degreesPerTick = 3.0D;
        // Height bobs by 0.05 around 1.51, one cycle about every 75 ticks.
        double y = pos.getY() + 1.51D + 0.05D * Math.sin(ticks / 12.0D);
        for (int i = 0; i < teleportCodeDisplays.size(); i++) {
            Display.ItemDisplay d = teleportCodeDisplays.get(i);
            d.setItemStack(teleportCodeItems[i].copyWithCount(1));
            // Slots are spaced 120 degrees apart and orbit at 3 degrees per tick, one lap every
            // 120 ticks.
            double baseAngle = (2.0D * Math.PI / TELEPORT_CODE_SLOTS) * i;
            // The item is reassigned each tick, so a changed slot shows at once.
            double angle = baseAngle + Math.toRadians(ticks * degreesPerTick);
            double x = pos.getX() + 0.5D + Math.cos(angle) * TELEPORT_CODE_ITEM_RADIUS;
            double z = pos.getZ() + 0.5D + Math.sin(angle) * TELEPORT_CODE_ITEM_RADIUS;
            d.setPos(x, y, z);
            // Turning by the negative angle keeps each item facing the same way relative to its
            // orbit.
            org.joml.Quaternionf spin = new org.joml.Quaternionf().rotateY((float) -angle);
            com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                    new org.joml.Vector3f(0.0F, 0.0F, 0.0F), spin,
                    new org.joml.Vector3f(0.4F, 0.4F, 0.4F),
                    new org.joml.Quaternionf()
            );
            d.setTransformationInterpolationDelay(0);
            d.setTransformationInterpolationDuration(1);
            d.setTransformation(transform);
        }
    }

    /**
     * Same lazy creation and accelerating spin as the vault eye, timed against
     * TELEPORT_ACTIVATION_TIME_TICKS.
     */
    private void spinTeleportEyeDisplay(ServerLevel level, BlockPos pos, int ticks) {
        if (teleportEyeDisplay == null || teleportEyeDisplay.isRemoved()) {
            teleportEyeDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            teleportEyeDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            teleportEyeDisplay.setItemStack(new ItemStack(ModItems.MAGIC_ENDER_EYE));
            teleportEyeDisplay.setNoGravity(true);
            teleportEyeDisplay.setInvulnerable(true);
            level.addFreshEntity(teleportEyeDisplay);
            markOwnedDisplay(teleportEyeDisplay, pos);
        }

        // Speed goes from 6 to 12 degrees per tick over the conversion.
        float progress = ticks / (float) TELEPORT_ACTIVATION_TIME_TICKS;
        float degreesPerTick = 6.0F + 6.0F * progress;
        float rotationDegrees = ticks * degreesPerTick;
        float bob = (float) Math.sin(ticks / 10.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        teleportEyeDisplay.setTransformationInterpolationDelay(0);
        teleportEyeDisplay.setTransformationInterpolationDuration(1);
        teleportEyeDisplay.setTransformation(transform);
    }

    /**
     * Keeps the centre display of an active teleport well spinning and bobbing, recreating it if
     * it has been removed.
     */
    private void spinTeleportPearlDisplay(ServerLevel level, BlockPos pos) {
        if (teleportPearlDisplay == null || teleportPearlDisplay.isRemoved()) {
            teleportPearlDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            teleportPearlDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            teleportPearlDisplay.setItemStack(new ItemStack(ModItems.MAGIC_ENDER_EYE));
            teleportPearlDisplay.setNoGravity(true);
            teleportPearlDisplay.setInvulnerable(true);
            level.addFreshEntity(teleportPearlDisplay);
            markOwnedDisplay(teleportPearlDisplay, pos);
        }
        long ticks = level.getGameTime();
        // 360 ticks × 4 degrees is exactly four turns, so the wrap of the modulo shows no jump.
        float rotationDegrees = (ticks % 360L) * 4.0F;
        // Moves the entity itself to bob 0.06 around 1.51, one cycle about every 126 ticks.
        float bob = (float) Math.sin(ticks / 20.0) * 0.06F;
        double y = pos.getY() + 1.51D + bob;
        teleportPearlDisplay.setPos(pos.getX() + 0.5, y, pos.getZ() + 0.5);
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, 0.0F, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        teleportPearlDisplay.setTransformationInterpolationDelay(0);
        // Interpolates over three ticks, so the client blends between updates.
        teleportPearlDisplay.setTransformationInterpolationDuration(3);
        teleportPearlDisplay.setTransformation(transform);
    }

    /**
     * Each discard helper removes its entity and nulls the reference; calling it again does
     * nothing.
     */
    private void discardTeleportEyeDisplay() {
        if (teleportEyeDisplay != null) {
            teleportEyeDisplay.discard();
            teleportEyeDisplay = null;
        }
    }

    private void discardTeleportPearlDisplay() {
        if (teleportPearlDisplay != null) {
            teleportPearlDisplay.discard();
            teleportPearlDisplay = null;
        }
    }

    /**
     * Removes every code display and empties the list; updateTeleportCodeItemDisplays will create
     * them again on its next call.
     */
    private void discardTeleportCodeItemDisplays() {
        for (Display.ItemDisplay d : teleportCodeDisplays) {
            d.discard();
        }
        teleportCodeDisplays.clear();
    }

    /**
     * Counts filled code slots, 0 to TELEPORT_CODE_SLOTS.
     */
    public int getTeleportCodeCount() {
        int count = 0;
        for (ItemStack stack : teleportCodeItems) {
            if (!stack.isEmpty()) count++;
        }
        return count;
    }

    /**
     * Full once every code slot holds an item.
     */
    public boolean isTeleportCodeFull() {
        return getTeleportCodeCount() >= TELEPORT_CODE_SLOTS;
    }

    /**
     * The slot must be 0 to TELEPORT_CODE_SLOTS - 1; other values throw from the array access.
     */
    public ItemStack getTeleportCodeItem(int slot) {
        return teleportCodeItems[slot];
    }

    /**
     * Accepts only when the well is a teleport well, the code is not full and the stack is not
     * empty.
     */
    public boolean tryInsertTeleportCodeItem(ItemStack stack) {
        if (!teleportActive || isTeleportCodeFull() || stack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < TELEPORT_CODE_SLOTS; i++) {
            if (teleportCodeItems[i].isEmpty()) {
                // Stores a single-item copy in the first empty slot.
                teleportCodeItems[i] = stack.copyWithCount(1);
                setChanged();
                // Re-registers under the longer key right away when running on the server.
                if (this.level instanceof ServerLevel serverLevel) {
                    resyncTeleportNetworkRegistration(serverLevel, this.getBlockPos());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Takes from the highest filled slot, keeping filled slots a prefix, and returns the stored
     * stack itself; EMPTY when no code is set.
     */
    public ItemStack tryRemoveLastTeleportCodeItem() {
        for (int i = TELEPORT_CODE_SLOTS - 1; i >= 0; i--) {
            if (!teleportCodeItems[i].isEmpty()) {
                // Re-registration follows, so the well moves to the shorter key, or leaves the
                // network when the code becomes empty.
                ItemStack removed = teleportCodeItems[i];
                teleportCodeItems[i] = ItemStack.EMPTY;
                setChanged();
                if (this.level instanceof ServerLevel serverLevel) {
                    resyncTeleportNetworkRegistration(serverLevel, this.getBlockPos());
                }
                return removed;
            }
        }
        return ItemStack.EMPTY;
    }

    // Code key is the registry ids of the code items in slot order, joined with '|'.
    private String buildTeleportCodeKey() {
        int count = getTeleportCodeCount();
        // Null with no code items, which callers read as "not registered".
        if (count == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append('|');
            }
            // Reading only the first count slots works because filled slots always form a prefix.
            sb.append(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(teleportCodeItems[i].getItem()));
        }
        return sb.toString();
    }

    /**
     * Registers this position under the current key and remembers it for later unregistering; with
     * no code it does nothing.
     */
    private void registerInNetwork(ServerLevel level, BlockPos pos) {
        String key = buildTeleportCodeKey();
        if (key == null) {
            return;
        }
        // The network object is fetched per level, so wells in other dimensions use separate
        // registrations.
        TeleportWellNetwork.get(level).register(key, pos);
        this.registeredTeleportCodeKey = key;
    }

    /**
     * Unregisters the old key before registering the new one, so a changed code never leaves a
     * stale entry behind.
     */
    private void resyncTeleportNetworkRegistration(ServerLevel level, BlockPos pos) {
        unregisterFromNetwork(level, pos);
        registerInNetwork(level, pos);
    }

    /**
     * Uses the remembered key rather than rebuilding it, because the code items may already have
     * changed.
     */
    private void unregisterFromNetwork(ServerLevel level, BlockPos pos) {
        if (this.registeredTeleportCodeKey != null) {
            TeleportWellNetwork.get(level).unregister(this.registeredTeleportCodeKey, pos);
            this.registeredTeleportCodeKey = null;
        }
    }

    /**
     * Moves the player to another well with the same code, paying TELEPORT_MANA_COST from this
     * well, nearby wells and the player, then refreshes the displays at both ends.
     */
    public TeleportAttemptResult tryTeleport(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // An empty code or a well that is not a teleport well returns NO_CODE before the network
        // is asked.
        if (!teleportActive || getTeleportCodeCount() == 0) {
            return TeleportAttemptResult.NO_CODE;
        }
        String key = buildTeleportCodeKey();
        // Passes this position and the level's random to the network lookup; null means no other
        // well shares the key.
        BlockPos target = TeleportWellNetwork.get(level).findOther(key, pos, level.getRandom());
        if (target == null) {
            return TeleportAttemptResult.NO_TARGET;
        }
        // Cost is paid from this well first, then nearby wells, then the player's own mana.
        List<ManaWellBlockEntity> assistWells = nearbyManaWells(level, pos);
        PlayerData playerData = PlayerDataManager.get(player);
        // The total is checked before anything is taken, so a shortfall leaves every balance
        // unchanged.
        int available = this.storedMana;
        for (ManaWellBlockEntity assist : assistWells) {
            available += assist.storedMana;
        }
        available += playerData.mana;
        // The player's own mana counts toward the total.
        if (available < TELEPORT_MANA_COST) {
            return TeleportAttemptResult.NO_MANA;
        }
        // Example: this well holds 50, one nearby well 120 and the player 100; the total 270
        // covers 200, so 50 then 120 come from the wells and the last 30 from the player.
        int remaining = TELEPORT_MANA_COST;
        // Takes as much as possible from this well first.
        int fromThisWell = Math.min(this.storedMana, remaining);
        this.storedMana -= fromThisWell;
        remaining -= fromThisWell;
        // Nearby wells are drained in the order nearbyManaWells returned them until the cost is
        // covered.
        for (ManaWellBlockEntity assist : assistWells) {
            if (remaining <= 0) {
                break;
            }
            int taken = Math.min(assist.storedMana, remaining);
            if (taken > 0) {
                assist.storedMana -= taken;
                assist.setChanged();
                remaining -= taken;
            }
        }
        // Whatever is left comes from the player; the total check above keeps it within the
        // player's mana.
        if (remaining > 0) {
            playerData.mana -= remaining;
        }
        // Marks this well changed even when the cost came entirely from other sources.
        this.setChanged();
        // The player lands centred, 1.1 above the base of the target block.
        double tx = target.getX() + 0.5;
        double ty = target.getY() + 1.1;
        double tz = target.getZ() + 0.5;
        level.sendParticles(ParticleTypes.PORTAL,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                40, 0.3, 0.5, 0.3, 0.3);
        level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Discards, sweeps and rebuilds the code and centre displays here and at the target before
        // the player moves.
        this.discardTeleportCodeItemDisplays();
        this.discardTeleportPearlDisplay();
        sweepDisplaysTaggedForPos(level, pos);
        this.updateTeleportCodeItemDisplays(level, pos);
        this.spinTeleportPearlDisplay(level, pos);
        // If the target position does not hold a well block entity, only the teleport itself
        // happens.
        BlockEntity targetBe = level.getBlockEntity(target);
        if (targetBe instanceof ManaWellBlockEntity targetWell) {
            targetWell.discardTeleportCodeItemDisplays();
            targetWell.discardTeleportPearlDisplay();
            sweepDisplaysTaggedForPos(level, target);
            targetWell.updateTeleportCodeItemDisplays(level, target);
            targetWell.spinTeleportPearlDisplay(level, target);
        }
        // An empty relative set means absolute coordinates; the player's current yaw and pitch are
        // kept.
        player.teleportTo(level, tx, ty, tz, java.util.Set.of(), player.getYRot(), player.getXRot(), true);
        level.sendParticles(ParticleTypes.PORTAL, tx, ty, tz, 40, 0.3, 0.5, 0.3, 0.3);
        level.playSound(null, target, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        return TeleportAttemptResult.SUCCESS;
    }

    /**
     * Lists other wells within TELEPORT_MANA_ASSIST_RANGE of this block, this well excluded.
     */
    private List<ManaWellBlockEntity> nearbyManaWells(ServerLevel level, BlockPos pos) {
        List<ManaWellBlockEntity> result = new ArrayList<>();
        // A range of 2.0 gives r = 2, a 5 × 5 × 5 cube of positions.
        int r = Mth.ceil(TELEPORT_MANA_ASSIST_RANGE);
        // The iterator's positions are only used within this loop, so the stored wells are
        // unaffected.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -r, -r), pos.offset(r, r, r))) {
            if (p.equals(pos)) {
                continue;
            }
            // Squared distance between block coordinates: (2,0,0) and (1,1,1) qualify, (1,1,2) at
            // 6 does not.
            if (p.distSqr(pos) > TELEPORT_MANA_ASSIST_RANGE * TELEPORT_MANA_ASSIST_RANGE) {
                continue;
            }
            // Only positions holding a well block entity are added.
            if (level.getBlockEntity(p) instanceof ManaWellBlockEntity other) {
                result.add(other);
            }
        }
        return result;
    }

    /**
     * Public entry points for the normal crystal and the chunk; both share one gate and one charge
     * path.
     */
    public boolean tryStartCharging() {
        return tryStartCharging(false);
    }

    public boolean tryStartChargingChunk() {
        return tryStartCharging(true);
    }

    /**
     * Starts a 200-tick charge; mana is added only when it finishes.
     */
    private boolean tryStartCharging(boolean chunk) {
        if (!canAcceptCrystal()) {
            return false;
        }
        charging = true;
        chargeTicks = 0;
        chargingIsChunk = chunk;
        setChanged();
        return true;
    }

    /**
     * Pays the rift cost up front; registering it may reach the manaGivenAway threshold and start
     * a rest while the rift keeps charging.
     */
    public boolean tryStartRiftCharging(ServerLevel level, BlockPos pos) {
        if (!canAcceptRiftCrystal()) {
            return false;
        }
        // The gate already checked storedMana >= RIFT_MANA_COST, so this cannot go negative.
        storedMana -= RIFT_MANA_COST;
        // Registered before the flags are set, so a rest triggered here does not stop the rift
        // charge.
        registerManaGivenAway(level, pos, RIFT_MANA_COST);
        riftCharging = true;
        riftChargeTicks = 0;
        setChanged();
        return true;
    }

    public boolean tryStartVolatileCharging(ServerLevel level, BlockPos pos) {
        if (!canAcceptVolatileCrystal()) {
            return false;
        }
        storedMana -= VOLATILE_MANA_COST;
        registerManaGivenAway(level, pos, VOLATILE_MANA_COST);
        volatileCharging = true;
        volatileChargeTicks = 0;
        setChanged();
        return true;
    }

    public boolean tryStartWitherCharging(ServerLevel level, BlockPos pos) {
        if (!canAcceptWitherCrystal()) {
            return false;
        }
        storedMana -= WITHER_MANA_COST;
        registerManaGivenAway(level, pos, WITHER_MANA_COST);
        witherCharging = true;
        witherChargeTicks = 0;
        setChanged();
        return true;
    }

    /**
     * Uses up a finished rift charge; returns false if none is waiting.
     */
    public boolean consumeRiftCharge() {
        if (!riftReady) {
            return false;
        }
        riftReady = false;
        setChanged();
        return true;
    }

    /**
     * Needs only enough stored mana; rests and other rituals do not block a repair.
     */
    public boolean canRepairStaff() {
        return storedMana >= STAFF_REPAIR_MANA_COST;
    }

    /**
     * Takes the repair mana and counts it toward manaGivenAway.
     */
    public boolean tryRepairStaff(ServerLevel level, BlockPos pos) {
        if (!canRepairStaff()) {
            return false;
        }
        storedMana -= STAFF_REPAIR_MANA_COST;
        registerManaGivenAway(level, pos, STAFF_REPAIR_MANA_COST);
        setChanged();
        return true;
    }

    public int getGildingBlockCount() {
        return gildingBlockCount;
    }
    public boolean isGildingSpinning() {
        return gildingSpinning;
    }
    public int getGildingSpinTicks() {
        return gildingSpinTicks;
    }
    public boolean isGildingReady() {
        return gildingReady;
    }

    /**
     * Each gold block needs the well to hold GILDING_MANA_GATE mana, up to GILDING_BLOCKS_REQUIRED
     * blocks, with no spin running or apple waiting.
     */
    public boolean canAcceptGoldBlock() {
        return !gildingSpinning && !gildingReady && gildingBlockCount < GILDING_BLOCKS_REQUIRED && storedMana >= GILDING_MANA_GATE;
    }

    /**
     * Adds one block; the orbit display appears on the next tick.
     */
    public boolean tryAddGoldBlock(ServerLevel level, BlockPos pos) {
        if (!canAcceptGoldBlock()) {
            return false;
        }
        gildingBlockCount++;
        setChanged();
        return true;
    }

    /**
     * Refused while spinning or ready; removing the last block also removes the displays.
     */
    public boolean tryRemoveGoldBlock() {
        if (gildingBlockCount <= 0 || gildingSpinning || gildingReady) {
            return false;
        }
        gildingBlockCount--;
        // At zero tickGildingOrbit no longer runs, so the displays are removed here.
        if (gildingBlockCount == 0) {
            discardGildingDisplays();
        }
        setChanged();
        return true;
    }

    /**
     * The apple is accepted only with all ten blocks present and GILDING_MANA_GATE mana stored.
     */
    public boolean canAcceptGildingApple() {
        return !gildingSpinning && !gildingReady && gildingBlockCount >= GILDING_BLOCKS_REQUIRED && storedMana >= GILDING_MANA_GATE;
    }

    /**
     * Deducts the full gate at once, so a well at exactly 1000 drops to 0 when the spin starts.
     */
    public boolean tryStartGildingSpin(ServerLevel level, BlockPos pos) {
        if (!canAcceptGildingApple()) {
            return false;
        }
        // The deduction does not go through registerManaGivenAway; the claim registers it later.
        storedMana -= GILDING_MANA_GATE;
        gildingSpinning = true;
        gildingSpinTicks = 0;
        setChanged();
        return true;
    }

    /**
     * Hands out the finished apple, clears the ritual and registers GILDING_MANA_GATE as given
     * away, which alone reaches the threshold, so every claim starts a rest.
     */
    public ItemStack claimGildingApple(ServerLevel level, BlockPos pos) {
        if (!gildingReady) {
            return ItemStack.EMPTY;
        }
        gildingReady = false;
        gildingBlockCount = 0;
        discardGildingDisplays();
        // Equal to MAX_STORED_MANA, so manaGivenAway reaches the threshold and the well rests.
        registerManaGivenAway(level, pos, GILDING_MANA_GATE);
        setChanged();
        return new ItemStack(Items.ENCHANTED_GOLDEN_APPLE);
    }

    public int getArcaneBlockCount() {
        return arcaneBlockCount;
    }
    public boolean isArcaneSpinning() {
        return arcaneSpinning;
    }
    public int getArcaneSpinTicks() {
        return arcaneSpinTicks;
    }
    public boolean isArcaneReady() {
        return arcaneReady;
    }

    /**
     * Arcane ritual gate, with the same rules as gilding but lapis blocks.
     */
    public boolean canAcceptLapisBlock() {
        return !arcaneSpinning && !arcaneReady && arcaneBlockCount < ARCANE_BLOCKS_REQUIRED && storedMana >= ARCANE_MANA_GATE;
    }

    public boolean tryAddLapisBlock(ServerLevel level, BlockPos pos) {
        if (!canAcceptLapisBlock()) {
            return false;
        }
        arcaneBlockCount++;
        setChanged();
        return true;
    }

    /**
     * Refused while spinning or ready; removing the last lapis block removes the displays.
     */
    public boolean tryRemoveLapisBlock() {
        if (arcaneBlockCount <= 0 || arcaneSpinning || arcaneReady) {
            return false;
        }
        arcaneBlockCount--;
        if (arcaneBlockCount == 0) {
            discardArcaneDisplays();
        }
        setChanged();
        return true;
    }

    public boolean canAcceptArcaneBeetroot() {
        return !arcaneSpinning && !arcaneReady && arcaneBlockCount >= ARCANE_BLOCKS_REQUIRED && storedMana >= ARCANE_MANA_GATE;
    }

    /**
     * Deducts ARCANE_MANA_GATE at once, like the gilding spin.
     */
    public boolean tryStartArcaneSpin(ServerLevel level, BlockPos pos) {
        if (!canAcceptArcaneBeetroot()) {
            return false;
        }
        storedMana -= ARCANE_MANA_GATE;
        arcaneSpinning = true;
        arcaneSpinTicks = 0;
        setChanged();
        return true;
    }

    /**
     * Hands out the arcane beetroot; registering ARCANE_MANA_GATE as given away starts a rest.
     */
    public ItemStack claimArcaneBeetroot(ServerLevel level, BlockPos pos) {
        if (!arcaneReady) {
            return ItemStack.EMPTY;
        }
        arcaneReady = false;
        arcaneBlockCount = 0;
        discardArcaneDisplays();
        registerManaGivenAway(level, pos, ARCANE_MANA_GATE);
        setChanged();
        return new ItemStack(ModItems.ENCHANTED_ARCANE_BEETROOT);
    }

    /**
     * Per-tick driver: it does nothing on the client, then runs the main mana state and every
     * active ritual in a fixed order.
     */
    public static void serverTick(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, ManaWellBlockEntity well) {
        // Only the server runs the logic; displays and particles are sent from here.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The first tick of each instance sweeps tagged displays left around this position.
        well.sweepStrayDisplaysOnLoad(serverLevel, pos);
        // Clearing the snapshot every tick limits the setItem undo to the tick in which removeItem
        // ran.
        well.claimedPieceIndex = -1;
        // Keeps the block's RESTING property matching whether a cooldown is running.
        well.syncRestingState(serverLevel, pos, well.cooldownTicks > 0);
        // Only one of these runs per tick, charging first; the idle hand-out also needs mana and
        // skips wells with XP charges, crystarite work, a vault or a teleport stage.
        if (well.charging) {
            well.tickCharging(serverLevel, pos);
        } else if (well.cooldownTicks > 0) {
            well.tickCooldown(serverLevel, pos);
        } else if (well.storedMana > 0
                && well.xpCharges <= 0
                && !well.crystariteCharging
                && !well.crystariteCharmCharging
                && !well.personalVaultActive
                && !well.personalVaultCharging
                && !well.teleportActive
                && !well.teleportActivating) {
            well.tickReady(serverLevel, pos);
        }
        // The stages below are independent of the main state and of each other, so several can
        // advance in the same tick.
        if (well.riftCharging) {
            well.tickRiftCharging(serverLevel, pos);
        } else if (well.riftReady) {
            well.tickRiftSphere(serverLevel, pos);
        }
        if (well.volatileCharging) {
            well.tickVolatileCharging(serverLevel, pos);
        }
        if (well.witherCharging) {
            well.tickWitherCharging(serverLevel, pos);
        }
        // The orbit runs while either catalyst is fed; the ready indicator only after both flags
        // reset at completion.
        if (well.crystariteCharmHornFed || well.crystariteCharmClawFed) {
            well.tickCrystariteCharmOrbit(serverLevel, pos);
        } else if (well.crystariteCharmReady) {
            well.tickCrystariteCharmReadyIndicator(serverLevel, pos);
        }
        if (well.crystariteCharging) {
            well.tickCrystariteCharging(serverLevel, pos);
        } else if (well.crystariteReady) {
            well.tickCrystariteReady(serverLevel, pos);
        }
        if (well.chargingQuartz) {
            well.tickQuartzCharging(serverLevel, pos);
        }
        // Runs every tick; it returns early itself when the store is empty or full.
        well.tickXpChargeAmbientAndDrain(serverLevel, pos);
        if (well.gildingBlockCount > 0 || well.gildingSpinning) {
            well.tickGildingOrbit(serverLevel, pos);
        } else if (well.gildingReady) {
            well.tickGildingReadyIndicator(serverLevel, pos);
        }
        if (well.arcaneBlockCount > 0 || well.arcaneSpinning) {
            well.tickArcaneOrbit(serverLevel, pos);
        } else if (well.arcaneReady) {
            well.tickArcaneReadyIndicator(serverLevel, pos);
        }
        if (well.personalVaultCharging) {
            well.tickPersonalVaultActivation(serverLevel, pos);
        } else if (well.personalVaultActive) {
            well.tickPersonalVaultAmbientAndDrain(serverLevel, pos);
        }
        // Re-registration in the teleport network runs after all other work on the first tick.
        well.syncTeleportNetworkOnLoad(serverLevel);
        if (well.teleportActivating) {
            well.tickTeleportActivation(serverLevel, pos);
        } else if (well.teleportActive) {
            well.tickTeleportIdle(serverLevel, pos);
        }
    }

    /**
     * One tick of a crystal charge: spin the crystal, draw the spiral, give periodic bursts,
     * chimes and HUD, and add mana at completion.
     */
    private void tickCharging(ServerLevel level, BlockPos pos) {
        chargeTicks++;
        spinCrystalDisplay(level, pos, chargeTicks);

        float progress = chargeTicks / (float) CHARGE_TIME_TICKS;
        // Particle interval steps from 4 ticks down to 1 as progress rises.
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (chargeTicks % spinInterval == 0) {
            double spinsPerFullCharge = 6.0D;
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            // Radius shrinks from 0.4 to 0.25 over six turns of the spiral.
            double radius = 0.4D - 0.15D * progress;
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(chargeTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(AMARANTH_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(AMARANTH_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // A bigger burst every 50 ticks, four times in a 200-tick charge.
        if (chargeTicks % 50 == 0) {
            level.sendParticles(AMARANTH_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    6, 0.15, 0.1, 0.15, 0.01);
        }

        // Chime every 40 ticks, pitch from 1.0 up to 1.6.
        if (chargeTicks % 40 == 0) {
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.4F, 1.0F + progress * 0.6F);
        }

        // HUD example: at tick 120, 80 ticks remain, shown as 0:04, and the percentage is 60.
        if (chargeTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                int remaining = CHARGE_TIME_TICKS - chargeTicks;
                int percent = Math.round(progress * 100.0F);
                ModHud.show(sneaker, "Charging... " + formatTime(remaining) + " remaining (" + percent + "%)",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // Completion clears the flag first so serverTick moves on to the hand-out on the next
        // tick.
        if (chargeTicks >= CHARGE_TIME_TICKS) {
            charging = false;
            chargeTicks = 0;
            // A chunk gives 500 and a normal crystal 100.
            int manaGained = chargingIsChunk ? MANA_PER_CHARGE_CHUNK : MANA_PER_CHARGE;
            // Capped, so any excess over MAX_STORED_MANA is lost.
            storedMana = Math.min(MAX_STORED_MANA, storedMana + manaGained);
            discardCrystalDisplay();
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.6F, 1.0F);
            if (chargingIsChunk) {
                level.sendParticles(AMARANTH_DUST_HUGE, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                        50, 0.45, 0.3, 0.45, 0.04);
                level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                        10, 0.2, 0.5, 0.2, 0.02);
            } else {
                level.sendParticles(AMARANTH_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                        28, 0.3, 0.2, 0.3, 0.03);
            }
            setChanged();
        }
    }

    /**
     * One tick of rest: counts down, sends smoke and sound only to nearby players, and shows the
     * time left to a sneaking player.
     */
    private void tickCooldown(ServerLevel level, BlockPos pos) {
        // Decrements before the checks, so a fresh 6000-tick rest emits smoke when it reaches
        // 5980.
        cooldownTicks--;
        // Smoke goes only to players within 30 blocks, every second.
        if (cooldownTicks % 20 == 0) {
            sendParticlesNear(level, pos, ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1.3,
                    pos.getZ() + 0.5, 2, 0.2, 0.15, 0.2, 0.01, 30.0);
            sendParticlesNear(level, pos, ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1.7,
                    pos.getZ() + 0.5, 1, 0.15, 0.1, 0.15, 0.008, 30.0);
        }
        if (cooldownTicks % 100 == 0) {
            // A quiet hiss every five seconds, heard only within 4 blocks.
            playSoundNear(level, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.25F, 0.6F, 4.0);
        }

        // Shows the remaining rest time; 5980 ticks read as 4:59.
        if (cooldownTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                ModHud.show(sneaker, "Recovering... " + formatTime(cooldownTicks) + " remaining",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // Saved once when the rest ends; the countdown in between is not marked changed each tick.
        if (cooldownTicks <= 0) {
            cooldownTicks = 0;
            setChanged();
        }
    }

    /**
     * Idle well with mana: ambient dust, extra effects when full, and one mana per tick to a
     * sneaking player with room.
     */
    private void tickReady(ServerLevel level, BlockPos pos) {
        // A single dust puff every 15 ticks.
        if (level.getGameTime() % 15L == 0L) {
            level.sendParticles(AMARANTH_DUST, pos.getX() + 0.5, pos.getY() + 1.15, pos.getZ() + 0.5,
                    1, 0.15, 0.05, 0.15, 0.0);
        }
        // Four dust points orbit every other tick, one lap per 80 ticks.
        if (level.getGameTime() % 2L == 0L) {
            int points = 4;
            double radius = 0.62D;
            double y = pos.getY() + 1.3D;
            // Angle from game time, wrapping every 80 ticks.
            double angle = (level.getGameTime() % 80L) / 80.0D * Math.PI * 2.0D;
            for (int i = 0; i < points; i++) {
                double a = angle + (Math.PI * 2.0D / points) * i;
                double x = pos.getX() + 0.5D + Math.cos(a) * radius;
                double z = pos.getZ() + 0.5D + Math.sin(a) * radius;
                level.sendParticles(AMARANTH_DUST, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        // A full well adds a column of bigger dust and end rod sparks every 30 ticks.
        if (storedMana >= MAX_STORED_MANA && level.getGameTime() % 30L == 0L) {
            level.sendParticles(AMARANTH_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                    10, 0.25, 0.35, 0.25, 0.02);
            level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    3, 0.15, 0.5, 0.15, 0.01);
        }

        // A charging rift crystal pauses the hand-out without stopping the ambient effects.
        if (riftCharging) {
            return;
        }

        // Only crouching players within INTERACT_RANGE receive mana; the first one the query
        // returns gets it.
        ServerPlayer sneaker = findSneakingNearby(level, pos);
        if (sneaker == null) {
            return;
        }
        PlayerData data = PlayerDataManager.get(sneaker);
        // Free room, never negative: a player at 99 of 100 has room for 1, and a full player gets
        // nothing.
        int room = Math.max(0, data.maxMana - data.mana);
        // Example: room 30 and stock 500 still give only MANA_PER_TICK, which is 1.
        int amount = Math.min(MANA_PER_TICK, Math.min(room, storedMana));
        if (amount > 0) {
            data.mana += amount;
            storedMana -= amount;
            registerManaGivenAway(level, pos, amount);
            setChanged();
            // Dust on the player only every fifth tick while mana flows.
            if (level.getGameTime() % 5L == 0L) {
                level.sendParticles(AMARANTH_DUST, sneaker.getX(), sneaker.getY() + 1.0, sneaker.getZ(),
                        1, 0.2, 0.2, 0.2, 0.0);
            }
        }

        // Uses the player's own tick count, so the HUD still appears when no mana moved.
        if (sneaker.tickCount % ACTION_BAR_INTERVAL == 0) {
            ModHud.show(sneaker, "Mana Well: " + storedMana + " remaining",
                    ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
        }

        // Clamps at zero and saves once the well runs dry.
        if (storedMana <= 0) {
            storedMana = 0;
            setChanged();
        }
    }

    // Once a full well's worth of mana has been handed out, the well empties and goes into its rest.
    private void registerManaGivenAway(ServerLevel level, BlockPos pos, int amount) {
        // Zero or negative amounts are ignored, so they never move the counter.
        if (amount <= 0) {
            return;
        }
        // Counts every path that hands out or spends mana, not just the idle hand-out.
        manaGivenAway += amount;
        // Example: a rift cost of 100, a volatile cost of 100 and 800 handed out total 1000 and
        // trigger the reset; any overshoot is dropped with the counter.
        if (manaGivenAway >= MAX_STORED_MANA) {
            manaGivenAway = 0;
            storedMana = 0;
            cooldownTicks = COOLDOWN_TICKS;
            level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.5F, 1.0F);
        }
    }

    /**
     * One tick of a rift charge with its own display and spiral; at completion the rift becomes
     * ready instead of adding mana.
     */
    private void tickRiftCharging(ServerLevel level, BlockPos pos) {
        riftChargeTicks++;
        spinRiftCrystalDisplay(level, pos, riftChargeTicks);

        float progress = riftChargeTicks / (float) RIFT_CHARGE_TIME_TICKS;
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (riftChargeTicks % spinInterval == 0) {
            double spinsPerFullCharge = 6.0D;
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            double radius = 0.4D - 0.15D * progress;
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(riftChargeTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(RIFT_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(RIFT_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        if (riftChargeTicks % 40 == 0) {
            level.playSound(null, pos, SoundEvents.PORTAL_AMBIENT, SoundSource.BLOCKS, 0.3F, 1.2F);
        }

        // Completion sets riftReady, which shows the sphere until consumeRiftCharge is called.
        if (riftChargeTicks >= RIFT_CHARGE_TIME_TICKS) {
            riftCharging = false;
            riftChargeTicks = 0;
            riftReady = true;
            discardRiftCrystalDisplay();
            level.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 0.7F, 1.0F);
            level.sendParticles(RIFT_DUST, pos.getX() + 0.5, pos.getY() + 1.6, pos.getZ() + 0.5,
                    30, 0.3, 0.3, 0.3, 0.05);
            setChanged();
        }
    }

    /**
     * Draws the waiting rift charge as a rotating sphere of ten dust points every other tick, 1.7
     * above the block.
     */
    private void tickRiftSphere(ServerLevel level, BlockPos pos) {
        // Runs only on even game ticks.
        if (level.getGameTime() % 2L != 0L) {
            return;
        }
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 1.7;
        double cz = pos.getZ() + 0.5;
        double radius = 0.35D;
        int points = 10;
        // The whole pattern turns once every 200 ticks.
        double spin = (level.getGameTime() % 200L) / 200.0D;
        for (int i = 0; i < points; i++) {
            double frac = (double) i / points + spin;
            double theta = frac * Math.PI * 2.0D;
            // cos(phi) steps evenly from 0.9 to -0.9, so the ten points sit at evenly spaced
            // heights from 0.315 above to 0.315 below the centre.
            double phi = Math.acos(1.0D - 2.0D * ((i + 0.5D) / points));
            double x = cx + radius * Math.sin(phi) * Math.cos(theta);
            double y = cy + radius * Math.cos(phi);
            double z = cz + radius * Math.sin(phi) * Math.sin(theta);
            level.sendParticles(RIFT_DUST, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * One tick of a volatile charge with a faster and faster fuse sound, ending in an explosion at
     * the block.
     */
    private void tickVolatileCharging(ServerLevel level, BlockPos pos) {
        volatileChargeTicks++;
        spinVolatileCrystalDisplay(level, pos, volatileChargeTicks);

        float progress = volatileChargeTicks / (float) VOLATILE_CHARGE_TIME_TICKS;
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (volatileChargeTicks % spinInterval == 0) {
            double spinsPerFullCharge = 6.0D;
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            double radius = 0.4D - 0.15D * progress;
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(volatileChargeTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(VOLATILE_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(VOLATILE_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // The fuse sound gap shrinks from 40 ticks to 8; at progress 0.5 it is 40 - 16 = 24.
        int tickSoundInterval = Math.max(4, 40 - (int) (progress * 32));
        if (volatileChargeTicks % tickSoundInterval == 0) {
            level.playSound(null, pos, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS,
                    0.35F, 1.0F + progress * 0.6F);
        }

        // Completion clears the flags and removes the display before the explosion.
        if (volatileChargeTicks >= VOLATILE_CHARGE_TIME_TICKS) {
            volatileCharging = false;
            volatileChargeTicks = 0;
            discardVolatileCrystalDisplay();
            double cx = pos.getX() + 0.5;
            double cy = pos.getY() + 1.1;
            double cz = pos.getZ() + 0.5;
            level.sendParticles(VOLATILE_DUST_BIG, cx, cy, cz, 40, 0.4, 0.3, 0.4, 0.05);
            // No source entity and no fire; the TNT interaction mode decides how blocks are
            // affected.
            level.explode(null, cx, cy, cz, VOLATILE_EXPLOSION_POWER,
                    false, Level.ExplosionInteraction.TNT);
            setChanged();
        }
    }

    /**
     * Moves the fed catalysts around the block every tick and, while priming, runs the spiral,
     * chimes, HUD and completion.
     */
    private void tickCrystariteCharmOrbit(ServerLevel level, BlockPos pos) {
        // The orbit counter advances even before priming, so a single fed catalyst keeps circling.
        crystariteCharmOrbitTicks++;
        updateCrystariteCharmOrbit(level, pos, crystariteCharmOrbitTicks,
                crystariteCharmCharging, crystariteCharmChargeTicks, CRYSTARITE_CHARM_CHARGE_TIME_TICKS);
        // With only one catalyst fed nothing else happens.
        if (!crystariteCharmCharging) {
            return;
        }

        crystariteCharmChargeTicks++;
        float progress = crystariteCharmChargeTicks / (float) CRYSTARITE_CHARM_CHARGE_TIME_TICKS;

        // Same stepping interval as the other charges, over eight turns instead of six.
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (crystariteCharmChargeTicks % spinInterval == 0) {
            double spinsPerFullCharge = 8.0D;
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            double radius = 0.4D - 0.15D * progress;
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(crystariteCharmChargeTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(AMARANTH_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(AMARANTH_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Burst and chime every 600 ticks, four times over the 2400-tick priming.
        if (crystariteCharmChargeTicks % 600 == 0) {
            level.sendParticles(AMARANTH_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    8, 0.2, 0.15, 0.2, 0.02);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.4F, 1.0F + progress * 0.5F);
        }

        if (crystariteCharmChargeTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                int remaining = CRYSTARITE_CHARM_CHARGE_TIME_TICKS - crystariteCharmChargeTicks;
                int percent = Math.round(progress * 100.0F);
                ModHud.show(sneaker, "Priming the charm... " + formatTime(remaining)
                                + " remaining (" + percent + "%)",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // Completion marks the charm ready and resets both fed flags, which moves serverTick to
        // the ready indicator.
        if (crystariteCharmChargeTicks >= CRYSTARITE_CHARM_CHARGE_TIME_TICKS) {
            crystariteCharmCharging = false;
            crystariteCharmChargeTicks = 0;
            crystariteCharmReady = true;
            crystariteCharmHornFed = false;
            crystariteCharmClawFed = false;
            discardCrystariteCharmDisplays();
            // The cost is deducted now and clamped at zero if the well dropped below it during
            // priming.
            storedMana -= CRYSTARITE_MANA_COST;
            if (storedMana < 0) {
                storedMana = 0;
            }
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.7F, 0.8F);
            level.sendParticles(AMARANTH_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    30, 0.3, 0.2, 0.3, 0.03);
            setChanged();
        }
    }

    /**
     * Spawns missing catalyst displays and places them opposite each other on a circle at the
     * block's top.
     */
    private void updateCrystariteCharmOrbit(ServerLevel level, BlockPos pos, int orbitTicks,
            boolean charging, int chargeTicks, int chargeDuration) {
        if (crystariteCharmHornFed && (crystariteCharmHornDisplay == null || crystariteCharmHornDisplay.isRemoved())) {
            crystariteCharmHornDisplay = createCrystariteCharmItemDisplay(level, pos, ModItems.MINOTAUR_HORN);
        }
        if (crystariteCharmClawFed && (crystariteCharmClawDisplay == null || crystariteCharmClawDisplay.isRemoved())) {
            crystariteCharmClawDisplay = createCrystariteCharmItemDisplay(level, pos, ModItems.DRAKE_CLAW);
        }

        // Idle catalysts circle at radius 0.5 and 3 degrees per tick; priming shrinks the radius
        // to 0.2 and speeds them from 6 to 16 degrees per tick.
        float progress = charging ? chargeTicks / (float) chargeDuration : 0.0F;
        double radius = charging ? 0.5D - 0.3D * progress : 0.5D;
        double degreesPerTick = charging ? 6.0D + 10.0D * progress : 3.0D;
        double y = pos.getY() + 1.51D + 0.05D * Math.sin(orbitTicks / 10.0);
        double angle = Math.toRadians(orbitTicks * degreesPerTick);

        if (crystariteCharmHornDisplay != null) {
            positionCrystariteCharmItemDisplay(crystariteCharmHornDisplay, pos, angle, radius, y, orbitTicks);
        }
        if (crystariteCharmClawDisplay != null) {
            // The claw sits half a turn behind the horn.
            positionCrystariteCharmItemDisplay(crystariteCharmClawDisplay, pos, angle + Math.PI, radius, y, orbitTicks);
        }
    }

    /**
     * Creates one tagged, gravity-free, invulnerable display for a catalyst item.
     */
    private Display.ItemDisplay createCrystariteCharmItemDisplay(ServerLevel level, BlockPos pos, Item item) {
        Display.ItemDisplay display = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
        display.setItemStack(new ItemStack(item));
        display.setNoGravity(true);
        display.setInvulnerable(true);
        level.addFreshEntity(display);
        markOwnedDisplay(display, pos);
        return display;
    }

    /**
     * Places a catalyst on the circle and spins it on its own axis at 6 degrees per tick.
     */
    private void positionCrystariteCharmItemDisplay(Display.ItemDisplay display, BlockPos pos,
            double angle, double radius, double y, int ticks) {
        double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
        double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
        display.setPos(x, y, z);
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(ticks * 6.0F));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, 0.0F, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        display.setTransformationInterpolationDelay(0);
        display.setTransformationInterpolationDuration(1);
        display.setTransformation(transform);
    }

    /**
     * Removes both catalyst displays when priming ends or the block goes away.
     */
    private void discardCrystariteCharmDisplays() {
        if (crystariteCharmHornDisplay != null) {
            crystariteCharmHornDisplay.discard();
            crystariteCharmHornDisplay = null;
        }
        if (crystariteCharmClawDisplay != null) {
            crystariteCharmClawDisplay.discard();
            crystariteCharmClawDisplay = null;
        }
    }

    /**
     * Same ten-point sphere as the rift indicator, in the charm's colour, centred 1.51 above the
     * block.
     */
    private void tickCrystariteCharmReadyIndicator(ServerLevel level, BlockPos pos) {
        if (level.getGameTime() % 2L != 0L) {
            return;
        }
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 1.51D;
        double cz = pos.getZ() + 0.5;
        double radius = 0.35D;
        int points = 10;
        double spin = (level.getGameTime() % 200L) / 200.0D;
        for (int i = 0; i < points; i++) {
            double frac = (double) i / points + spin;
            double theta = frac * Math.PI * 2.0D;
            double phi = Math.acos(1.0D - 2.0D * ((i + 0.5D) / points));
            double x = cx + radius * Math.sin(phi) * Math.cos(theta);
            double y = cy + radius * Math.cos(phi);
            double z = cz + radius * Math.sin(phi) * Math.sin(theta);
            level.sendParticles(AMARANTH_DUST, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * One tick of the 6000-tick upgrade: the input item spins, a spiral shrinks, bursts and HUD
     * appear, and completion leaves the result ready.
     */
    private void tickCrystariteCharging(ServerLevel level, BlockPos pos) {
        crystariteChargeTicks++;
        spinCrystariteInputDisplay(level, pos, crystariteChargeTicks);

        float progress = crystariteChargeTicks / (float) CRYSTARITE_CHARGE_TIME_TICKS;
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (crystariteChargeTicks % spinInterval == 0) {
            // Ten turns over the upgrade, with the radius shrinking from 0.45 to 0.3.
            double spinsPerFullCharge = 10.0D;
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            double radius = 0.45D - 0.15D * progress;
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(crystariteChargeTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(AMARANTH_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(AMARANTH_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // A burst and chime every 600 ticks, ten times in all.
        if (crystariteChargeTicks % 600 == 0) {
            level.sendParticles(AMARANTH_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    10, 0.2, 0.15, 0.2, 0.02);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.4F, 1.0F + progress * 0.5F);
        }

        if (crystariteChargeTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                int remaining = CRYSTARITE_CHARGE_TIME_TICKS - crystariteChargeTicks;
                int percent = Math.round(progress * 100.0F);
                ModHud.show(sneaker, "Crystallizing... " + formatTime(remaining)
                                + " remaining (" + percent + "%)",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // Completion removes the input display; the result display is created by
        // tickCrystariteReady on the next tick.
        if (crystariteChargeTicks >= CRYSTARITE_CHARGE_TIME_TICKS) {
            crystariteCharging = false;
            crystariteChargeTicks = 0;
            crystariteReady = true;
            discardCrystariteInputDisplay();
            playCrystariteCompletionEffect(level, pos);
            setChanged();
        }
    }

    /**
     * One-off completion show: two sounds, a coloured flash, two rings of dust, sparks and totem
     * particles.
     */
    private void playCrystariteCompletionEffect(ServerLevel level, BlockPos pos) {
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 1.5;
        double cz = pos.getZ() + 0.5;

        level.playSound(null, pos, SoundEvents.TOTEM_USE, SoundSource.BLOCKS, 0.8F, 1.1F);
        level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.6F, 1.4F);

        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, AMARANTH_COLOR),
                cx, cy, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);

        // Twenty-four points 15 degrees apart, on an outer ring of 0.9 and an inner ring of 0.5.
        int ringPoints = 24;
        for (int i = 0; i < ringPoints; i++) {
            double angle = (Math.PI * 2.0D / ringPoints) * i;
            double xOuter = cx + Math.cos(angle) * 0.9D;
            double zOuter = cz + Math.sin(angle) * 0.9D;
            level.sendParticles(CRYSTARITE_DUST_BIG, xOuter, cy, zOuter, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            double xInner = cx + Math.cos(angle) * 0.5D;
            double zInner = cz + Math.sin(angle) * 0.5D;
            level.sendParticles(AMARANTH_DUST_BIG, xInner, cy, zInner, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        level.sendParticles(ParticleTypes.END_ROD, cx, cy, cz, 40, 0.25D, 0.9D, 0.25D, 0.05D);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, cx, cy, cz, 30, 0.4D, 0.5D, 0.4D, 0.3D);
        level.sendParticles(AMARANTH_DUST_BIG, cx, cy, cz, 40, 0.3D, 0.3D, 0.3D, 0.05D);
    }

    /**
     * Shows the finished crystarite item spinning above the block until it is claimed, plus a
     * circling dust point.
     */
    private void tickCrystariteReady(ServerLevel level, BlockPos pos) {
        if (crystariteResultDisplay == null || crystariteResultDisplay.isRemoved()) {
            crystariteResultDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            crystariteResultDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.6, pos.getZ() + 0.5);
            // Shows a fresh default item for the piece, not the built result with copied
            // components.
            crystariteResultDisplay.setItemStack(new ItemStack(crystariteResultItem(crystaritePieceIndex)));
            crystariteResultDisplay.setNoGravity(true);
            crystariteResultDisplay.setInvulnerable(true);
            level.addFreshEntity(crystariteResultDisplay);
            markOwnedDisplay(crystariteResultDisplay, pos);
        }
        float bob = (float) Math.sin(level.getGameTime() / 15.0) * 0.08F;
        // 360 ticks × 2 degrees is two full turns, so the modulo wraps without a jump.
        float rotationDegrees = (level.getGameTime() % 360L) * 2.0F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.55F, 0.55F, 0.55F),
                new org.joml.Quaternionf()
        );
        crystariteResultDisplay.setTransformationInterpolationDelay(0);
        crystariteResultDisplay.setTransformationInterpolationDuration(3);
        crystariteResultDisplay.setTransformation(transform);

        // One dust point every 4 ticks on a circle of 0.3, a lap per 100 ticks.
        if (level.getGameTime() % 4L == 0L) {
            double a = (level.getGameTime() % 100L) / 100.0D * Math.PI * 2.0D;
            double x = pos.getX() + 0.5 + Math.cos(a) * 0.3D;
            double z = pos.getZ() + 0.5 + Math.sin(a) * 0.3D;
            level.sendParticles(AMARANTH_DUST, x, pos.getY() + 1.6, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Spins the input item during the upgrade, speeding from 4 to 12 degrees per tick.
     */
    private void spinCrystariteInputDisplay(ServerLevel level, BlockPos pos, int ticks) {
        if (crystariteInputDisplay == null || crystariteInputDisplay.isRemoved()) {
            crystariteInputDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            crystariteInputDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            // Shows the base item for the piece index rather than the stored input stack.
            crystariteInputDisplay.setItemStack(new ItemStack(ritualInputItem(crystaritePieceIndex)));
            crystariteInputDisplay.setNoGravity(true);
            crystariteInputDisplay.setInvulnerable(true);
            level.addFreshEntity(crystariteInputDisplay);
            markOwnedDisplay(crystariteInputDisplay, pos);
        }

        float progress = ticks / (float) CRYSTARITE_CHARGE_TIME_TICKS;
        float degreesPerTick = 4.0F + 8.0F * progress;
        float rotationDegrees = ticks * degreesPerTick;
        float bob = (float) Math.sin(ticks / 10.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        crystariteInputDisplay.setTransformationInterpolationDelay(0);
        crystariteInputDisplay.setTransformationInterpolationDuration(1);
        crystariteInputDisplay.setTransformation(transform);
    }

    /**
     * Removes the input display at completion or when the block goes away.
     */
    private void discardCrystariteInputDisplay() {
        if (crystariteInputDisplay != null) {
            crystariteInputDisplay.discard();
            crystariteInputDisplay = null;
        }
    }

    private void discardCrystariteResultDisplay() {
        if (crystariteResultDisplay != null) {
            crystariteResultDisplay.discard();
            crystariteResultDisplay = null;
        }
    }

    /**
     * Lists the items the well holds in its current stages, so breaking the block returns them;
     * several stages can add items at once.
     */
    public List<ItemStack> collectDroppableItems() {
        List<ItemStack> drops = new ArrayList<>();
        // A charging crystal returns the crystal that was fed, chunk or normal.
        if (charging) {
            drops.add(new ItemStack(chargingIsChunk ? ModItems.MAGIC_CRYSTAL_CHUNK : ModItems.MAGIC_CRYSTAL));
        }
        if (riftCharging) {
            drops.add(new ItemStack(ModItems.RIFT_CRYSTAL));
        }
        if (volatileCharging) {
            drops.add(new ItemStack(ModItems.VOLATILE_CRYSTAL));
        }
        if (witherCharging) {
            drops.add(new ItemStack(ModItems.WITHERING_CRYSTAL));
        }
        if (crystariteCharmHornFed) {
            drops.add(new ItemStack(ModItems.MINOTAUR_HORN));
        }
        if (crystariteCharmClawFed) {
            drops.add(new ItemStack(ModItems.DRAKE_CLAW));
        }
        // The upgrade in progress returns a copy of the stored input item with its components.
        if (crystariteCharging && !crystariteInputStack.isEmpty()) {
            drops.add(crystariteInputStack.copy());
        }
        // A ready upgrade drops the built crystarite result rather than the input.
        if (crystariteReady) {
            drops.add(buildCrystariteResult());
        }
        if (chargingQuartz) {
            drops.add(new ItemStack(Items.QUARTZ));
        }
        // Bottles waiting in the output slot are dropped as they are.
        if (!xpBottleOutput.isEmpty()) {
            drops.add(xpBottleOutput.copy());
        }
        // One gold block per block added, then the apple if spinning or the enchanted apple if
        // ready.
        for (int i = 0; i < gildingBlockCount; i++) {
            drops.add(new ItemStack(Items.GOLD_BLOCK));
        }
        if (gildingSpinning) {
            drops.add(new ItemStack(Items.APPLE));
        }
        if (gildingReady) {
            drops.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
        }
        for (int i = 0; i < arcaneBlockCount; i++) {
            drops.add(new ItemStack(Items.LAPIS_BLOCK));
        }
        if (arcaneSpinning) {
            drops.add(new ItemStack(Items.BEETROOT));
        }
        if (arcaneReady) {
            drops.add(new ItemStack(ModItems.ENCHANTED_ARCANE_BEETROOT));
        }
        // Every filled code slot drops its item.
        for (ItemStack codeItem : teleportCodeItems) {
            if (!codeItem.isEmpty()) {
                drops.add(codeItem.copy());
            }
        }
        return drops;
    }

    /**
     * Before the block is removed on the server: drops held items, pays out XP charges as orbs,
     * leaves the teleport network and removes every display.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Nothing happens on the client or without a level.
        if (level == null || level.isClientSide()) {
            return;
        }
        // Each drop is spawned at the block centre.
        for (ItemStack drop : collectDroppableItems()) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
        }
        // Example: 12 charges release 120 XP points as orbs.
        if (xpCharges > 0) {
            ExperienceOrb.award((ServerLevel) level,
                    new net.minecraft.world.phys.Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                    xpCharges * XP_POINTS_PER_CHARGE);
        }
        // Unregistering uses the remembered key, so it works even after the code items were listed
        // for dropping.
        unregisterFromNetwork((ServerLevel) level, pos);
        discardAllRitualDisplays();
        // Sweeps every item display near the block, tagged or not.
        sweepAllDisplaysAt((ServerLevel) level, pos);
    }

    /**
     * One tick of a wither charge; at completion every living entity in the cube around the block
     * gets Wither II for 20 seconds.
     */
    private void tickWitherCharging(ServerLevel level, BlockPos pos) {
        witherChargeTicks++;
        spinWitherCrystalDisplay(level, pos, witherChargeTicks);

        float progress = witherChargeTicks / (float) WITHER_CHARGE_TIME_TICKS;
        int spinInterval = Math.max(1, 4 - (int) (progress * 3));
        if (witherChargeTicks % spinInterval == 0) {
            double spinsPerFullCharge = 6.0D;
            double angle = progress * Math.PI * 2.0D * spinsPerFullCharge;
            double radius = 0.4D - 0.15D * progress;
            double y = pos.getY() + 1.05D + 0.05D * Math.sin(witherChargeTicks / 6.0D);
            double x1 = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z1 = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double x2 = pos.getX() + 0.5D + Math.cos(angle + Math.PI) * radius;
            double z2 = pos.getZ() + 0.5D + Math.sin(angle + Math.PI) * radius;
            level.sendParticles(WITHER_DUST, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(WITHER_DUST, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        if (witherChargeTicks % 40 == 0) {
            level.playSound(null, pos, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS,
                    0.35F, 0.8F + progress * 0.3F);
        }

        // Completion removes the display, shows a burst and plays the spawn sound before applying
        // the aura.
        if (witherChargeTicks >= WITHER_CHARGE_TIME_TICKS) {
            witherCharging = false;
            witherChargeTicks = 0;
            discardWitherCrystalDisplay();
            double cx = pos.getX() + 0.5;
            double cy = pos.getY() + 1.1;
            double cz = pos.getZ() + 0.5;
            level.sendParticles(WITHER_DUST_BIG, cx, cy, cz, 40, 0.4, 0.3, 0.4, 0.05);
            level.playSound(null, pos, SoundEvents.WITHER_SPAWN, SoundSource.BLOCKS, 0.6F, 1.0F);

            // The box is a cube, so entities in its corners are hit even beyond 20 blocks'
            // straight-line distance.
            List<net.minecraft.world.entity.LivingEntity> nearby = level.getEntitiesOfClass(
                    net.minecraft.world.entity.LivingEntity.class,
                    new AABB(pos).inflate(WITHER_AURA_RADIUS),
                    net.minecraft.world.entity.LivingEntity::isAlive
            );
            for (net.minecraft.world.entity.LivingEntity entity : nearby) {
                // The last two arguments mark the effect as ambient and visible.
                entity.addEffect(new MobEffectInstance(
                        MobEffects.WITHER,
                        WITHER_AURA_DURATION_TICKS,
                        WITHER_AURA_AMPLIFIER,
                        true,
                        true
                ));
            }
            setChanged();
        }
    }

    /**
     * Spins the quartz for 20 ticks, then adds one XP charge under the cap.
     */
    private void tickQuartzCharging(ServerLevel level, BlockPos pos) {
        quartzChargeTicks++;
        spinQuartzDisplay(level, pos, quartzChargeTicks);
        // Small XP dust every 5 ticks, four times per charge.
        if (quartzChargeTicks % 5 == 0) {
            level.sendParticles(new DustParticleOptions(XP_COLOR, 0.8F),
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    3, 0.1, 0.08, 0.1, 0.01);
        }
        // Completion removes the quartz display and adds the charge.
        if (quartzChargeTicks >= QUARTZ_CHARGE_TIME_TICKS) {
            chargingQuartz = false;
            quartzChargeTicks = 0;
            discardQuartzDisplay();
            // Capped, although canAcceptQuartz already refused at the cap.
            xpCharges = Math.min(MAX_XP_CHARGES, xpCharges + 1);
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.5F, 1.6F);
            level.sendParticles(new DustParticleOptions(XP_COLOR, 1.2F),
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                    10, 0.2, 0.15, 0.2, 0.02);
            setChanged();
        }
    }

    /**
     * Shared XP store per tick: dust sized by fill, HUD for nearby players, and deposits from a
     * sneaking player while the store has room.
     */
    private void tickXpChargeAmbientAndDrain(ServerLevel level, BlockPos pos) {
        // A single dust puff every 10 ticks while the store holds charges.
        if (xpCharges > 0 && level.getGameTime() % 10L == 0L) {
            // Example: 500 of 1000 charges is a fill of 0.5.
            float fill = xpCharges / (float) MAX_XP_CHARGES;
            // A fill of 0.5 gives 0.1 + 0.5 × 2.9 = 1.55.
            float size = Mth.lerp(fill, MIN_XP_PARTICLE_SIZE, MAX_XP_PARTICLE_SIZE);
            level.sendParticles(new DustParticleOptions(XP_COLOR, size),
                    pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        // Every player within XP_INTERACT_RANGE sees the charge count.
        if (xpCharges > 0 && level.getGameTime() % 10L == 0L) {
            for (ServerPlayer nearbyPlayer : findPlayersNear(level, pos, XP_INTERACT_RANGE)) {
                ModHud.show(nearbyPlayer, "Enchanting XP Charges: " + xpCharges,
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(nearbyPlayer, pos));
            }
        }
        // No deposits into an empty or full store; the streak and countdown reset so the next
        // deposit starts slowly.
        if (xpCharges < 1 || xpCharges >= MAX_XP_CHARGES) {
            depositStreak = 0;
            xpDepositTicksUntilNext = XP_DRAIN_INTERVAL_TICKS;
            return;
        }
        // An active vault takes deposits through its own path, so this one stays reset.
        if (personalVaultActive) {
            depositStreak = 0;
            xpDepositTicksUntilNext = XP_DRAIN_INTERVAL_TICKS;
            return;
        }
        // Counts down every tick; an attempt happens only at zero.
        xpDepositTicksUntilNext--;
        if (xpDepositTicksUntilNext > 0) {
            return;
        }
        // The depositing player must crouch within XP_INTERACT_RANGE.
        ServerPlayer sneaker = findSneakingNearby(level, pos, XP_INTERACT_RANGE);
        int cost = getXpDepositCost();
        int currentXpPoints = sneaker != null
                ? Mth.floor(sneaker.experienceProgress * sneaker.getXpNeededForNextLevel()) : 0;
        // Same affordability rule as the vault: enough points in the current level, or at least
        // one level.
        boolean canAffordCost = sneaker != null && (currentXpPoints >= cost || sneaker.experienceLevel > 0);
        if (sneaker != null && canAffordCost) {
            sneaker.giveExperiencePoints(-cost);
            // Each deposit of 10 points adds one charge under the cap.
            xpCharges = Math.min(MAX_XP_CHARGES, xpCharges + 1);
            depositStreak++;
            setChanged();
            float escalation = Math.min(depositStreak * XP_DEPOSIT_ESCALATION_PER_STEP, XP_DEPOSIT_ESCALATION_MAX_BONUS)
                    / (float) XP_DEPOSIT_ESCALATION_MAX_BONUS;
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.35F, 1.3F + escalation * 0.5F);
            level.sendParticles(new DustParticleOptions(XP_COLOR, 1.0F),
                    sneaker.getX(), sneaker.getY() + 1.0, sneaker.getZ(),
                    6, 0.2, 0.2, 0.2, 0.02);
        } else {
            if (sneaker != null) {
                ModHud.show(sneaker, "XP deposit failed: you have " + currentXpPoints
                                + " XP, need " + cost,
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
            depositStreak = 0;
        }
        // Re-armed after every attempt with the streak-based gap.
        xpDepositTicksUntilNext = currentXpDepositIntervalTicks();
    }

    /**
     * Same schedule as the vault: 20 ticks at streak 0, falling by 1 per success to a floor of 4.
     */
    private int currentXpDepositIntervalTicks() {
        int interval = XP_DRAIN_INTERVAL_TICKS - depositStreak * XP_DEPOSIT_ESCALATION_STEP_TICKS;
        return Math.max(XP_DEPOSIT_MIN_INTERVAL_TICKS, interval);
    }

    /**
     * Deposits cost one charge's worth of points, so points and charges convert at a fixed 10 to
     * 1.
     */
    private int getXpDepositCost() {
        return XP_POINTS_PER_CHARGE;
    }

    /**
     * Hoppers below see the two output slots; every other side sees only the input slot.
     */
    @Override
    public int[] getSlotsForFace(Direction face) {
        return face == Direction.DOWN
                ? new int[]{OUTPUT_CRYSTARITE_SLOT, OUTPUT_XP_BOTTLE_SLOT}
                : new int[]{INPUT_SLOT};
    }

    /**
     * Insertion is allowed only into slot 0, not from below, and only for items the well can use
     * now.
     */
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return slot == INPUT_SLOT
                && direction != Direction.DOWN
                && canPlaceItem(slot, stack);
    }

    /**
     * Extraction is allowed only from the output slots and only downward.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return (slot == OUTPUT_CRYSTARITE_SLOT || slot == OUTPUT_XP_BOTTLE_SLOT)
                && direction == Direction.DOWN;
    }

    /**
     * Three slots: one input and two outputs.
     */
    @Override
    public int getContainerSize() {
        return HOPPER_SLOT_COUNT;
    }

    /**
     * Reports empty when nothing waits in either output; the input slot never holds anything.
     */
    @Override
    public boolean isEmpty() {
        return !crystariteReady && xpBottleOutput.isEmpty();
    }

    /**
     * The crystarite slot builds a new result stack on every call; the input slot always reads as
     * empty.
     */
    @Override
    public ItemStack getItem(int slot) {
        return switch (slot) {
            // Returns EMPTY unless an upgrade is ready.
            case OUTPUT_CRYSTARITE_SLOT -> peekCrystariteResult();
            case OUTPUT_XP_BOTTLE_SLOT -> xpBottleOutput;
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Pulling from the crystarite slot claims the whole upgrade; pulling bottles splits the stored
     * stack.
     */
    @Override
    public ItemStack removeItem(int slot, int count) {
        // Claiming needs a server level because it may start a rest.
        if (slot == OUTPUT_CRYSTARITE_SLOT && this.level instanceof ServerLevel serverLevel) {
            // The snapshot is taken before the claim changes mana, cooldown and the counter, so
            // setItem can restore them.
            claimedPieceIndex = crystariteReady ? crystaritePieceIndex : -1;
            claimedStoredMana = storedMana;
            claimedCooldownTicks = cooldownTicks;
            claimedManaGivenAway = manaGivenAway;
            return claimCrystariteUpgrade(serverLevel, this.getBlockPos());
        }
        // Bottles are split off the stored stack; the remainder stays in the slot.
        if (slot == OUTPUT_XP_BOTTLE_SLOT && !xpBottleOutput.isEmpty()) {
            // Example: 5 stored bottles and a count of 1 leave 4 behind.
            ItemStack result = xpBottleOutput.split(count);
            setChanged();
            return result;
        }
        return ItemStack.EMPTY;
    }

    /**
     * The largest count takes the whole bottle stack, or claims the crystarite result.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return removeItem(slot, Integer.MAX_VALUE);
    }

    // The input slot never holds items; a hopper insert is processed immediately.
    @Override
    public void setItem(int slot, ItemStack stack) {
        // Bottle slot writes replace the stored stack outright.
        if (slot == INPUT_SLOT) {
            tryProcessHopperInput(stack);
        } else if (slot == OUTPUT_XP_BOTTLE_SLOT) {
            xpBottleOutput = stack;
            setChanged();
        } else if (slot == OUTPUT_CRYSTARITE_SLOT && !stack.isEmpty() && !crystariteReady && claimedPieceIndex >= 0) {
            // Putting a crystarite stack back within the same tick restores the ready state and
            // the mana, cooldown and counter snapshot; the returned stack becomes the stored
            // input.
            crystariteReady = true;
            crystaritePieceIndex = claimedPieceIndex;
            crystariteInputStack = stack.copyWithCount(1);
            storedMana = claimedStoredMana;
            cooldownTicks = claimedCooldownTicks;
            manaGivenAway = claimedManaGivenAway;
            claimedPieceIndex = -1;
            setChanged();
        }
    }

    /**
     * Only the input slot accepts placement, by the same rules as canAcceptHopperInput.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == INPUT_SLOT && canAcceptHopperInput(stack);
    }

    /**
     * Valid only while this instance is still the block entity at its position and the player is
     * within 8 blocks, since 64 is 8 squared.
     */
    @Override
    public boolean stillValid(Player player) {
        // A replaced or removed block entity no longer counts as valid.
        if (this.level == null || this.level.getBlockEntity(this.getBlockPos()) != this) {
            return false;
        }
        return player.distanceToSqr(
                this.getBlockPos().getX() + 0.5,
                this.getBlockPos().getY() + 0.5,
                this.getBlockPos().getZ() + 0.5
        ) <= 64.0;
    }

    /**
     * Clears only the bottle output; ritual state and the crystarite result are untouched.
     */
    @Override
    public void clearContent() {
        xpBottleOutput = ItemStack.EMPTY;
    }

    /**
     * Builds the result on every call, so repeated peeks create new stacks.
     */
    private ItemStack peekCrystariteResult() {
        return crystariteReady ? buildCrystariteResult() : ItemStack.EMPTY;
    }

    /**
     * Decides whether an item would do anything now; the order of the checks sets priority between
     * modes.
     */
    private boolean canAcceptHopperInput(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // A teleport well in any stage accepts nothing through hoppers.
        if (teleportActive || teleportActivating) {
            return false;
        }
        // With XP charges present only quartz, under its own gate, and glass bottles are accepted.
        if (xpCharges > 0) {
            if (stack.is(Items.QUARTZ)) {
                return canAcceptQuartz();
            }
            // Any glass bottle is accepted here; processHopperXpBottle drops it on the ground when
            // the output slot is full.
            return stack.is(Items.GLASS_BOTTLE);
        }
        // A finished upgrade blocks every other input until it is taken from below.
        if (crystariteReady) {
            return false;
        }
        if (stack.is(ModItems.MINOTAUR_HORN) || stack.is(ModItems.DRAKE_CLAW)) {
            return canAcceptCrystariteCharmCatalyst(stack.getItem());
        }
        // Netherite pieces and the two mod weapons need a primed charm and no conflicting stage.
        if (ritualPieceIndexFor(stack) >= 0) {
            return canAcceptCrystariteUpgrade();
        }
        // The rift sword is checked separately because ritualPieceIndexFor never maps it.
        if (stack.getItem() == ModItems.RIFT_SWORD) {
            return canAcceptCrystariteUpgrade();
        }
        // Crystals and quartz fall through to their own gates; anything else is refused.
        if (stack.is(ModItems.MAGIC_CRYSTAL) || stack.is(ModItems.MAGIC_CRYSTAL_CHUNK)) {
            return canAcceptCrystal();
        }
        if (stack.is(ModItems.RIFT_CRYSTAL)) {
            return canAcceptRiftCrystal();
        }
        if (stack.is(ModItems.VOLATILE_CRYSTAL)) {
            return canAcceptVolatileCrystal();
        }
        if (stack.is(ModItems.WITHERING_CRYSTAL)) {
            return canAcceptWitherCrystal();
        }
        if (stack.is(Items.QUARTZ)) {
            return canAcceptQuartz();
        }
        return false;
    }

    /**
     * Handles a hopper insert right away: the same routing as canAcceptHopperInput, then the
     * matching try* method and a sound.
     */
    private void tryProcessHopperInput(ItemStack stack) {
        // Re-checks the gate, so an insert the well cannot use changes nothing.
        if (!(this.level instanceof ServerLevel serverLevel) || !canAcceptHopperInput(stack)) {
            return;
        }
        BlockPos pos = this.getBlockPos();
        // Return values below are not checked, since the gate just confirmed the matching start
        // will succeed.
        if (xpCharges > 0) {
            if (stack.is(Items.QUARTZ)) {
                tryStartQuartzCharge();
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.5F, 1.4F);
            } else if (stack.is(Items.GLASS_BOTTLE)) {
                processHopperXpBottle(serverLevel, pos);
            }
        } else if (stack.is(ModItems.MINOTAUR_HORN) || stack.is(ModItems.DRAKE_CLAW)) {
            tryFeedCrystariteCharmCatalyst(stack.getItem());
            serverLevel.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6F, 1.1F);
        } else {
            // The ritual index decides between the crystarite upgrade and the other inputs.
            int ritualPieceIndex = ritualPieceIndexFor(stack);
            if (ritualPieceIndex >= 0) {
                tryStartCrystariteUpgrade(stack, ritualPieceIndex);
                serverLevel.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6F, 0.8F);
            } else if (stack.getItem() == ModItems.RIFT_SWORD) {
                tryStartCrystariteUpgrade(stack, PIECE_RIFT_SWORD);
                serverLevel.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6F, 0.8F);
            } else if (stack.is(ModItems.MAGIC_CRYSTAL)) {
                tryStartCharging();
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 0.6F, 1.0F);
            } else if (stack.is(ModItems.MAGIC_CRYSTAL_CHUNK)) {
                tryStartChargingChunk();
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 0.8F, 0.8F);
            } else if (stack.is(ModItems.RIFT_CRYSTAL)) {
                tryStartRiftCharging(serverLevel, pos);
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.6F, 0.8F);
            } else if (stack.is(ModItems.VOLATILE_CRYSTAL)) {
                tryStartVolatileCharging(serverLevel, pos);
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.6F, 0.6F);
            } else if (stack.is(ModItems.WITHERING_CRYSTAL)) {
                tryStartWitherCharging(serverLevel, pos);
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.6F, 0.5F);
            } else if (stack.is(Items.QUARTZ)) {
                tryStartQuartzCharge();
                serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.5F, 1.4F);
            }
        }
    }

    // Half of all hopper bottle fills are free; the rest consume one XP charge.
    private void processHopperXpBottle(ServerLevel level, BlockPos pos) {
        // Does nothing when the store is empty.
        if (xpCharges <= 0) {
            return;
        }
        // A coin flip: on average half the bottles are filled without using a charge.
        boolean freeFill = level.getRandom().nextBoolean();
        // A paid fill may use the last charge, which starts the depletion rest.
        if (!freeFill) {
            tryTakeXpCharge(level, pos);
        }
        ItemStack bottle = new ItemStack(Items.EXPERIENCE_BOTTLE);
        // A new bottle starts or grows the output stack while it matches and is below its maximum
        // size.
        if (xpBottleOutput.isEmpty()) {
            xpBottleOutput = bottle;
        } else if (ItemStack.isSameItemSameComponents(xpBottleOutput, bottle)
                && xpBottleOutput.getCount() < xpBottleOutput.getMaxStackSize()) {
            xpBottleOutput.grow(1);
        } else {
            // When the output cannot take it, the bottle drops above the well instead of being
            // lost.
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, bottle);
        }
        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.6F, 1.2F);
        setChanged();
    }

    /**
     * Spins the crystal being charged, creating the display when missing, at 6 to 12 degrees per
     * tick.
     */
    private void spinCrystalDisplay(ServerLevel level, BlockPos pos, int ticks) {
        if (crystalDisplay == null || crystalDisplay.isRemoved()) {
            crystalDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            crystalDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            // The item shown follows chargingIsChunk, so a chunk and a normal crystal look
            // different.
            crystalDisplay.setItemStack(new ItemStack(chargingIsChunk
                    ? ModItems.MAGIC_CRYSTAL_CHUNK : ModItems.MAGIC_CRYSTAL));
            crystalDisplay.setNoGravity(true);
            crystalDisplay.setInvulnerable(true);
            level.addFreshEntity(crystalDisplay);
            markOwnedDisplay(crystalDisplay, pos);
        }

        // At tick 100 of 200 the speed is 9 degrees per tick, 900 degrees in all.
        float progress = ticks / (float) CHARGE_TIME_TICKS;
        float degreesPerTick = 6.0F + 6.0F * progress;
        float rotationDegrees = ticks * degreesPerTick;
        float bob = (float) Math.sin(ticks / 10.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        crystalDisplay.setTransformationInterpolationDelay(0);
        crystalDisplay.setTransformationInterpolationDuration(1);
        crystalDisplay.setTransformation(transform);
    }

    private void discardCrystalDisplay() {
        if (crystalDisplay != null) {
            crystalDisplay.discard();
            crystalDisplay = null;
        }
    }

    /**
     * Rift crystal display, built and spun like the main crystal display but timed against the
     * 600-tick rift charge.
     */
    private void spinRiftCrystalDisplay(ServerLevel level, BlockPos pos, int ticks) {
        if (riftCrystalDisplay == null || riftCrystalDisplay.isRemoved()) {
            riftCrystalDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            riftCrystalDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            riftCrystalDisplay.setItemStack(new ItemStack(ModItems.RIFT_CRYSTAL));
            riftCrystalDisplay.setNoGravity(true);
            riftCrystalDisplay.setInvulnerable(true);
            level.addFreshEntity(riftCrystalDisplay);
            markOwnedDisplay(riftCrystalDisplay, pos);
        }

        float progress = ticks / (float) RIFT_CHARGE_TIME_TICKS;
        float degreesPerTick = 6.0F + 6.0F * progress;
        float rotationDegrees = ticks * degreesPerTick;
        float bob = (float) Math.sin(ticks / 10.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        riftCrystalDisplay.setTransformationInterpolationDelay(0);
        riftCrystalDisplay.setTransformationInterpolationDuration(1);
        riftCrystalDisplay.setTransformation(transform);
    }

    private void discardRiftCrystalDisplay() {
        if (riftCrystalDisplay != null) {
            riftCrystalDisplay.discard();
            riftCrystalDisplay = null;
        }
    }

    /**
     * Volatile crystal display, same pattern, timed against the volatile charge.
     */
    private void spinVolatileCrystalDisplay(ServerLevel level, BlockPos pos, int ticks) {
        if (volatileCrystalDisplay == null || volatileCrystalDisplay.isRemoved()) {
            volatileCrystalDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            volatileCrystalDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            volatileCrystalDisplay.setItemStack(new ItemStack(ModItems.VOLATILE_CRYSTAL));
            volatileCrystalDisplay.setNoGravity(true);
            volatileCrystalDisplay.setInvulnerable(true);
            level.addFreshEntity(volatileCrystalDisplay);
            markOwnedDisplay(volatileCrystalDisplay, pos);
        }

        float progress = ticks / (float) VOLATILE_CHARGE_TIME_TICKS;
        float degreesPerTick = 6.0F + 6.0F * progress;
        float rotationDegrees = ticks * degreesPerTick;
        float bob = (float) Math.sin(ticks / 10.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        volatileCrystalDisplay.setTransformationInterpolationDelay(0);
        volatileCrystalDisplay.setTransformationInterpolationDuration(1);
        volatileCrystalDisplay.setTransformation(transform);
    }

    private void discardVolatileCrystalDisplay() {
        if (volatileCrystalDisplay != null) {
            volatileCrystalDisplay.discard();
            volatileCrystalDisplay = null;
        }
    }

    /**
     * Wither crystal display, same pattern, timed against the wither charge.
     */
    private void spinWitherCrystalDisplay(ServerLevel level, BlockPos pos, int ticks) {
        if (witherCrystalDisplay == null || witherCrystalDisplay.isRemoved()) {
            witherCrystalDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            witherCrystalDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            witherCrystalDisplay.setItemStack(new ItemStack(ModItems.WITHERING_CRYSTAL));
            witherCrystalDisplay.setNoGravity(true);
            witherCrystalDisplay.setInvulnerable(true);
            level.addFreshEntity(witherCrystalDisplay);
            markOwnedDisplay(witherCrystalDisplay, pos);
        }

        float progress = ticks / (float) WITHER_CHARGE_TIME_TICKS;
        float degreesPerTick = 6.0F + 6.0F * progress;
        float rotationDegrees = ticks * degreesPerTick;
        float bob = (float) Math.sin(ticks / 10.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        witherCrystalDisplay.setTransformationInterpolationDelay(0);
        witherCrystalDisplay.setTransformationInterpolationDuration(1);
        witherCrystalDisplay.setTransformation(transform);
    }

    private void discardWitherCrystalDisplay() {
        if (witherCrystalDisplay != null) {
            witherCrystalDisplay.discard();
            witherCrystalDisplay = null;
        }
    }

    /**
     * Quartz spins at a constant 24 degrees per tick, one turn every 15 ticks, with a quick bob.
     */
    private void spinQuartzDisplay(ServerLevel level, BlockPos pos, int ticks) {
        if (quartzDisplay == null || quartzDisplay.isRemoved()) {
            quartzDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            quartzDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.51, pos.getZ() + 0.5);
            quartzDisplay.setItemStack(new ItemStack(Items.QUARTZ));
            quartzDisplay.setNoGravity(true);
            quartzDisplay.setInvulnerable(true);
            level.addFreshEntity(quartzDisplay);
            markOwnedDisplay(quartzDisplay, pos);
        }
        // No progress term here, so the speed stays the same for the whole charge.
        float rotationDegrees = ticks * 24.0F;
        float bob = (float) Math.sin(ticks / 4.0) * 0.05F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, bob, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        quartzDisplay.setTransformationInterpolationDelay(0);
        quartzDisplay.setTransformationInterpolationDuration(1);
        quartzDisplay.setTransformation(transform);
    }

    private void discardQuartzDisplay() {
        if (quartzDisplay != null) {
            quartzDisplay.discard();
            quartzDisplay = null;
        }
    }

    /**
     * Orbit counters drive display angles only; they are not saved and start at zero after a load.
     */
    private int gildingOrbitTicks = 0;
    private int arcaneOrbitTicks = 0;
    private int crystariteCharmOrbitTicks = 0;

    /**
     * Prefix of the entity tag that marks a display as belonging to a well position.
     */
    private static final String DISPLAY_OWNER_TAG_PREFIX = "adventurermod_mana_well_owner:";

    /**
     * Keeps one block display per block added and places them on a ring; idle rings are wide and
     * slow, spinning rings shrink and speed up.
     */
    private void updateOrbitDisplays(ServerLevel level, BlockPos pos, List<Display.ItemDisplay> displays,
            int count, int totalSlots, Item blockItem, int orbitTicks,
            boolean spinning, int spinTicks, int spinDuration) {
        // Removed displays are dropped so the count check recreates them.
        displays.removeIf(Entity::isRemoved);
        while (displays.size() < count) {
            Display.ItemDisplay d = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            d.setItemStack(new ItemStack(blockItem));
            d.setNoGravity(true);
            d.setInvulnerable(true);
            level.addFreshEntity(d);
            markOwnedDisplay(d, pos);
            displays.add(d);
        }
        // Extra displays are removed from the end when blocks are taken out.
        while (displays.size() > count) {
            Display.ItemDisplay extra = displays.remove(displays.size() - 1);
            extra.discard();
        }

        // Progress is 0 when idle, so idle rings ignore spinTicks.
        float progress = spinning ? spinTicks / (float) spinDuration : 0.0F;
        // Idle radius is 1.1; a spin shrinks it from 0.9 to 0.25.
        double radius = spinning ? 0.9D - 0.65D * progress : 1.1D;
        // Idle speed is 3 degrees per tick; a spin goes from 8 to 18.
        double degreesPerTick = spinning ? 8.0D + 10.0D * progress : 3.0D;
        // Idle rings hover at 1.55 and drop to 1.30 once spinning.
        double y = pos.getY() + (spinning ? 1.30D : 1.55D) + 0.05D * Math.sin(orbitTicks / 10.0);

        for (int i = 0; i < displays.size(); i++) {
            // Spacing uses totalSlots, not the current count, so four of ten blocks sit at 0, 36,
            // 72 and 108 degrees and leave a gap.
            double baseAngle = (2.0D * Math.PI / totalSlots) * i;
            double angle = baseAngle + Math.toRadians(orbitTicks * degreesPerTick);
            double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;

            Display.ItemDisplay d = displays.get(i);
            d.setPos(x, y, z);
            // Each block turns with its orbit angle.
            org.joml.Quaternionf spin = new org.joml.Quaternionf().rotateY((float) -angle);
            com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                    new org.joml.Vector3f(0.0F, 0.0F, 0.0F), spin,
                    new org.joml.Vector3f(0.3F, 0.3F, 0.3F),
                    new org.joml.Quaternionf()
            );
            d.setTransformationInterpolationDelay(0);
            d.setTransformationInterpolationDuration(1);
            d.setTransformation(transform);
        }
    }

    /**
     * Spins a centre item at 4 degrees per tick without moving it.
     */
    private void spinCenterItemDisplay(Display.ItemDisplay display, int ticks) {
        float rotationDegrees = ticks * 4.0F;
        org.joml.Quaternionf spin = new org.joml.Quaternionf()
                .rotateY((float) Math.toRadians(rotationDegrees));
        com.mojang.math.Transformation transform = new com.mojang.math.Transformation(
                new org.joml.Vector3f(0.0F, 0.0F, 0.0F), spin,
                new org.joml.Vector3f(0.5F, 0.5F, 0.5F),
                new org.joml.Quaternionf()
        );
        display.setTransformationInterpolationDelay(0);
        display.setTransformationInterpolationDuration(1);
        display.setTransformation(transform);
    }

    /**
     * Removes every display in the list and empties it.
     */
    private void discardOrbitDisplays(List<Display.ItemDisplay> displays) {
        for (Display.ItemDisplay d : displays) {
            d.discard();
        }
        displays.clear();
    }

    /**
     * Removes the gold block ring and the centre item.
     */
    private void discardGildingDisplays() {
        discardOrbitDisplays(gildingBlockDisplays);
        if (gildingCenterDisplay != null) {
            gildingCenterDisplay.discard();
            gildingCenterDisplay = null;
        }
    }

    private void discardArcaneDisplays() {
        discardOrbitDisplays(arcaneBlockDisplays);
        if (arcaneCenterDisplay != null) {
            arcaneCenterDisplay.discard();
            arcaneCenterDisplay = null;
        }
    }

    /**
     * Ticks the gold block ring and, while spinning, the centre apple, bursts, chimes, HUD and
     * completion.
     */
    private void tickGildingOrbit(ServerLevel level, BlockPos pos) {
        gildingOrbitTicks++;
        updateOrbitDisplays(level, pos, gildingBlockDisplays, gildingBlockCount,
                GILDING_BLOCKS_REQUIRED, Items.GOLD_BLOCK, gildingOrbitTicks,
                gildingSpinning, gildingSpinTicks, GILDING_SPIN_TIME_TICKS);

        // Without a spin only the ring moves.
        if (!gildingSpinning) {
            return;
        }

        // The apple display is created when the spin starts or after it was removed.
        if (gildingCenterDisplay == null || gildingCenterDisplay.isRemoved()) {
            gildingCenterDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            gildingCenterDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5);
            gildingCenterDisplay.setItemStack(new ItemStack(Items.APPLE));
            gildingCenterDisplay.setNoGravity(true);
            gildingCenterDisplay.setInvulnerable(true);
            level.addFreshEntity(gildingCenterDisplay);
            markOwnedDisplay(gildingCenterDisplay, pos);
        }
        spinCenterItemDisplay(gildingCenterDisplay, gildingOrbitTicks);

        // The spin counter advances after the ring is drawn, so the ring uses the previous count.
        gildingSpinTicks++;
        float progress = gildingSpinTicks / (float) GILDING_SPIN_TIME_TICKS;
        if (gildingSpinTicks % 4 == 0) {
            level.sendParticles(GILDING_DUST, pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5,
                    2, 0.25, 0.15, 0.25, 0.01);
        }
        // 400 / 4 = 100, so big bursts come at 100, 200, 300 and 400 ticks.
        if (gildingSpinTicks % Math.max(1, GILDING_SPIN_TIME_TICKS / 4) == 0) {
            level.sendParticles(GILDING_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5,
                    8, 0.2, 0.15, 0.2, 0.02);
        }
        if (gildingSpinTicks % 40 == 0) {
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.4F, 1.0F + progress * 0.6F);
        }

        if (gildingSpinTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                int remaining = GILDING_SPIN_TIME_TICKS - gildingSpinTicks;
                ModHud.show(sneaker, "Gilding... " + formatTime(remaining) + " remaining",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // Completion consumes the blocks and keeps the centre display, now showing the enchanted
        // apple.
        if (gildingSpinTicks >= GILDING_SPIN_TIME_TICKS) {
            gildingSpinning = false;
            gildingSpinTicks = 0;
            gildingReady = true;
            // The count resets here because the blocks are consumed, which also moves serverTick
            // to the ready indicator.
            gildingBlockCount = 0;
            discardOrbitDisplays(gildingBlockDisplays);
            // The centre display was created earlier in this call, so it exists here.
            gildingCenterDisplay.setItemStack(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8F, 1.2F);
            level.sendParticles(GILDING_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5,
                    30, 0.3, 0.25, 0.3, 0.05);
            setChanged();
        }
    }

    /**
     * Shows the finished apple bobbing and spinning until it is claimed, recreating the display
     * when missing.
     */
    private void tickGildingReadyIndicator(ServerLevel level, BlockPos pos) {
        if (gildingCenterDisplay == null || gildingCenterDisplay.isRemoved()) {
            gildingCenterDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            gildingCenterDisplay.setItemStack(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
            gildingCenterDisplay.setNoGravity(true);
            gildingCenterDisplay.setInvulnerable(true);
            level.addFreshEntity(gildingCenterDisplay);
            markOwnedDisplay(gildingCenterDisplay, pos);
        }
        // The shared orbit counter keeps advancing, so the bob and spin carry on from the ring's
        // timing.
        gildingOrbitTicks++;
        double y = pos.getY() + 1.30D + 0.06D * Math.sin(gildingOrbitTicks / 12.0);
        gildingCenterDisplay.setPos(pos.getX() + 0.5, y, pos.getZ() + 0.5);
        spinCenterItemDisplay(gildingCenterDisplay, gildingOrbitTicks);
        if (gildingOrbitTicks % 10 == 0) {
            level.sendParticles(GILDING_DUST, pos.getX() + 0.5, y + 0.2, pos.getZ() + 0.5,
                    3, 0.2, 0.1, 0.2, 0.01);
        }
    }

    /**
     * Arcane version of the ring and spin, with lapis blocks and a beetroot in the centre.
     */
    private void tickArcaneOrbit(ServerLevel level, BlockPos pos) {
        arcaneOrbitTicks++;
        updateOrbitDisplays(level, pos, arcaneBlockDisplays, arcaneBlockCount,
                ARCANE_BLOCKS_REQUIRED, Items.LAPIS_BLOCK, arcaneOrbitTicks,
                arcaneSpinning, arcaneSpinTicks, ARCANE_SPIN_TIME_TICKS);

        // Without a spin only the lapis ring moves.
        if (!arcaneSpinning) {
            return;
        }

        if (arcaneCenterDisplay == null || arcaneCenterDisplay.isRemoved()) {
            arcaneCenterDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            arcaneCenterDisplay.setPos(pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5);
            arcaneCenterDisplay.setItemStack(new ItemStack(Items.BEETROOT));
            arcaneCenterDisplay.setNoGravity(true);
            arcaneCenterDisplay.setInvulnerable(true);
            level.addFreshEntity(arcaneCenterDisplay);
            markOwnedDisplay(arcaneCenterDisplay, pos);
        }
        spinCenterItemDisplay(arcaneCenterDisplay, arcaneOrbitTicks);

        arcaneSpinTicks++;
        float progress = arcaneSpinTicks / (float) ARCANE_SPIN_TIME_TICKS;
        if (arcaneSpinTicks % 4 == 0) {
            level.sendParticles(ARCANE_DUST, pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5,
                    2, 0.25, 0.15, 0.25, 0.01);
        }
        if (arcaneSpinTicks % Math.max(1, ARCANE_SPIN_TIME_TICKS / 4) == 0) {
            level.sendParticles(ARCANE_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5,
                    8, 0.2, 0.15, 0.2, 0.02);
        }
        if (arcaneSpinTicks % 40 == 0) {
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.4F, 1.0F + progress * 0.6F);
        }

        if (arcaneSpinTicks % ACTION_BAR_INTERVAL == 0) {
            ServerPlayer sneaker = findSneakingNearby(level, pos);
            if (sneaker != null) {
                int remaining = ARCANE_SPIN_TIME_TICKS - arcaneSpinTicks;
                ModHud.show(sneaker, "Weaving arcane energy... " + formatTime(remaining) + " remaining",
                        ACTION_BAR_INTERVAL + 5, 0, hudSource(pos), hudDistance(sneaker, pos));
            }
        }

        // Completion consumes the lapis blocks and turns the centre item into the enchanted
        // beetroot.
        if (arcaneSpinTicks >= ARCANE_SPIN_TIME_TICKS) {
            arcaneSpinning = false;
            arcaneSpinTicks = 0;
            arcaneReady = true;
            arcaneBlockCount = 0;
            discardOrbitDisplays(arcaneBlockDisplays);
            arcaneCenterDisplay.setItemStack(new ItemStack(ModItems.ENCHANTED_ARCANE_BEETROOT));
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8F, 1.2F);
            level.sendParticles(ARCANE_DUST_BIG, pos.getX() + 0.5, pos.getY() + 1.30, pos.getZ() + 0.5,
                    30, 0.3, 0.25, 0.3, 0.05);
            setChanged();
        }
    }

    /**
     * Shows the finished beetroot until it is claimed, recreating the display when missing.
     */
    private void tickArcaneReadyIndicator(ServerLevel level, BlockPos pos) {
        if (arcaneCenterDisplay == null || arcaneCenterDisplay.isRemoved()) {
            arcaneCenterDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.ITEM_DISPLAY, level);
            arcaneCenterDisplay.setItemStack(new ItemStack(ModItems.ENCHANTED_ARCANE_BEETROOT));
            arcaneCenterDisplay.setNoGravity(true);
            arcaneCenterDisplay.setInvulnerable(true);
            level.addFreshEntity(arcaneCenterDisplay);
            markOwnedDisplay(arcaneCenterDisplay, pos);
        }
        arcaneOrbitTicks++;
        double y = pos.getY() + 1.30D + 0.06D * Math.sin(arcaneOrbitTicks / 12.0);
        arcaneCenterDisplay.setPos(pos.getX() + 0.5, y, pos.getZ() + 0.5);
        spinCenterItemDisplay(arcaneCenterDisplay, arcaneOrbitTicks);
        if (arcaneOrbitTicks % 10 == 0) {
            level.sendParticles(ARCANE_DUST, pos.getX() + 0.5, y + 0.2, pos.getZ() + 0.5,
                    3, 0.2, 0.1, 0.2, 0.01);
        }
    }

    /**
     * When the block entity is removed, every display it tracks is discarded and tagged leftovers
     * nearby are swept.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        // Runs after the superclass call, with the level still set, so the sweep below can reach
        // the world.
        discardAllRitualDisplays();
        if (this.level instanceof ServerLevel serverLevel) {
            sweepDisplaysTaggedForPos(serverLevel, this.getBlockPos());
        }
    }

    /**
     * Removes tracked and tagged displays so none are left behind while the chunk is gone.
     */
    public void handleChunkUnloaded(ServerLevel level, BlockPos pos) {
        discardAllRitualDisplays();
        sweepDisplaysTaggedForPos(level, pos);
    }

    /**
     * Calls every discard helper; each one skips a display that does not exist.
     */
    private void discardAllRitualDisplays() {
        discardCrystalDisplay();
        discardRiftCrystalDisplay();
        discardVolatileCrystalDisplay();
        discardWitherCrystalDisplay();
        discardCrystariteCharmDisplays();
        discardCrystariteInputDisplay();
        discardCrystariteResultDisplay();
        discardQuartzDisplay();
        discardGildingDisplays();
        discardArcaneDisplays();
        discardPersonalVaultEyeDisplay();
        discardTeleportEyeDisplay();
        discardTeleportPearlDisplay();
        discardTeleportCodeItemDisplays();
    }

    // Displays are tagged with their well's position so leftovers can be found and removed after reloads.
    private static String ownerTagFor(BlockPos pos) {
        // The position is packed into a long, so each block position gets its own tag.
        return DISPLAY_OWNER_TAG_PREFIX + pos.asLong();
    }

    /**
     * Tags a new display with its well's position so later sweeps can find it.
     */
    private void markOwnedDisplay(Display.ItemDisplay display, BlockPos pos) {
        display.addTag(ownerTagFor(pos));
    }

    /**
     * True when the display carries this position's owner tag.
     */
    private static boolean isOwnedDisplayAt(Display.ItemDisplay display, BlockPos pos) {
        return display.entityTags().contains(ownerTagFor(pos));
    }

    /**
     * Discards only displays tagged for this position within a box around the block.
     */
    private static void sweepDisplaysTaggedForPos(ServerLevel level, BlockPos pos) {
        // The box reaches 1.25 blocks sideways and 1.5 up and down beyond the block, covering the
        // widest ring at 1.1 from the centre.
        AABB searchBox = new AABB(pos).inflate(1.25D, 1.5D, 1.25D);
        for (Display.ItemDisplay found : level.getEntitiesOfClass(Display.ItemDisplay.class, searchBox)) {
            if (isOwnedDisplayAt(found, pos)) {
                found.discard();
            }
        }
    }

    /**
     * Discards every item display in the same box, tagged or not; used only when the block is
     * removed.
     */
    private static void sweepAllDisplaysAt(ServerLevel level, BlockPos pos) {
        AABB searchBox = new AABB(pos).inflate(1.25D, 1.5D, 1.25D);
        for (Display.ItemDisplay found : level.getEntitiesOfClass(Display.ItemDisplay.class, searchBox)) {
            found.discard();
        }
    }

    /**
     * Not saved, so each new instance sweeps once on its first tick.
     */
    private boolean strayDisplaysSwept = false;

    /**
     * Runs the tagged sweep once per instance, removing displays left over from before a reload.
     */
    private void sweepStrayDisplaysOnLoad(ServerLevel level, BlockPos pos) {
        if (strayDisplaysSwept) {
            return;
        }
        strayDisplaysSwept = true;
        sweepDisplaysTaggedForPos(level, pos);
    }

    /**
     * Sends a sound packet only to players whose boxes fall within maxDistance of the block,
     * instead of the usual level-wide broadcast.
     */
    private static void playSoundNear(ServerLevel level, BlockPos pos,
                                       SoundEvent sound, SoundSource source,
                                       float volume, float pitch, double maxDistance) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.5;
        double z = pos.getZ() + 0.5;
        // The packet needs a registry holder rather than the bare sound event.
        Holder<SoundEvent> soundHolder = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound);
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(pos).inflate(maxDistance));
        for (ServerPlayer sp : nearby) {
            // Each player receives one packet from the block centre with a fresh random seed.
            sp.connection.send(new ClientboundSoundPacket(
                    soundHolder, source, x, y, z, volume, pitch, level.getRandom().nextLong()
            ));
        }
    }

    /**
     * Sends particles only to players within maxDistance, one player at a time.
     */
    private static void sendParticlesNear(ServerLevel level, BlockPos pos, ParticleOptions particle,
                                           double x, double y, double z,
                                           int count, double dx, double dy, double dz,
                                           double speed, double maxDistance) {
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(pos).inflate(maxDistance));
        for (ServerPlayer sp : nearby) {
            // The two false arguments leave the particle distance limit and visibility handling at
            // their normal setting.
            level.sendParticles(sp, particle, false, false, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /**
     * Uses INTERACT_RANGE, so the cube is five blocks wide.
     */
    private static ServerPlayer findSneakingNearby(ServerLevel level, BlockPos pos) {
        return findSneakingNearby(level, pos, INTERACT_RANGE);
    }

    /**
     * Returns a crouching player whose box overlaps the cube around the block, or null when there
     * is none.
     */
    private static ServerPlayer findSneakingNearby(ServerLevel level, BlockPos pos, double range) {
        List<ServerPlayer> nearby = level.getEntitiesOfClass(
                ServerPlayer.class,
                new AABB(pos).inflate(range),
                Entity::isCrouching
        );
        // Only the first player the query returns is used when several crouch nearby.
        return nearby.isEmpty() ? null : nearby.get(0);
    }

    /**
     * Every player overlapping the cube, crouching or not.
     */
    private static List<ServerPlayer> findPlayersNear(ServerLevel level, BlockPos pos, double range) {
        return level.getEntitiesOfClass(
                ServerPlayer.class,
                new AABB(pos).inflate(range)
        );
    }

    /**
     * Writes the RESTING block property only when it differs, so a steady state causes no block
     * updates.
     */
    private void syncRestingState(ServerLevel level, BlockPos pos, boolean resting) {
        BlockState current = level.getBlockState(pos);
        // Blocks without the property are left alone.
        if (current.hasProperty(ManaWellBlock.RESTING) && current.getValue(ManaWellBlock.RESTING) != resting) {
            // Flag 2 sends the change to clients without neighbour updates.
            level.setBlock(pos, current.setValue(ManaWellBlock.RESTING, resting), 2);
        }
    }

    /**
     * Turns ticks into minutes and seconds, rounding up to whole seconds.
     */
    private static String formatTime(int ticks) {
        // Adding 19 rounds up: 199 ticks become 10 seconds, 1 tick becomes 1, 0 stays 0.
        int totalSeconds = Math.max(0, (ticks + 19) / 20);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        // Seconds are zero-padded, so 65 seconds read 1:05.
        return minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * Identifies this well's HUD messages by its coordinates, so messages from different wells
     * stay apart.
     */
    private static String hudSource(BlockPos pos) {
        return "manawell:" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * Distance from the player's position to the centre of the block.
     */
    private static float hudDistance(ServerPlayer player, BlockPos pos) {
        return (float) player.position().distanceTo(Vec3.atCenterOf(pos));
    }

    /**
     * Adds the rest state to the components collected from this block entity, so it can follow the
     * block as custom data.
     */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only the cooldown and the mana counter are carried; mana, rituals and items are not.
        components.set(DataComponents.CUSTOM_DATA, CustomData.of(writeRestingStateTag()));
    }

    /**
     * Reads the rest state back from custom data when components are applied.
     */
    @Override
    protected void applyImplicitComponents(DataComponentGetter componentGetter) {
        super.applyImplicitComponents(componentGetter);
        CustomData customData = componentGetter.get(DataComponents.CUSTOM_DATA);
        // With no custom data the current values stay.
        if (customData != null) {
            readRestingStateTag(customData.copyTag());
        }
    }

    /**
     * Holds only the two fields that decide the rest.
     */
    private CompoundTag writeRestingStateTag() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("CooldownTicks", cooldownTicks);
        tag.putInt("ManaGivenAway", manaGivenAway);
        return tag;
    }

    /**
     * A missing key keeps the current value instead of resetting it.
     */
    private void readRestingStateTag(CompoundTag tag) {
        cooldownTicks = tag.getInt("CooldownTicks").orElse(cooldownTicks);
        manaGivenAway = tag.getInt("ManaGivenAway").orElse(manaGivenAway);
    }

    /**
     * Saves ritual flags, counters, mana and items; display entities, streaks, deposit countdowns,
     * orbit counters and the network key are not saved.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("Charging", charging);
        output.putInt("ChargeTicks", chargeTicks);
        output.putBoolean("ChargingIsChunk", chargingIsChunk);
        output.putInt("StoredMana", storedMana);
        output.putInt("CooldownTicks", cooldownTicks);
        output.putBoolean("RiftCharging", riftCharging);
        output.putInt("RiftChargeTicks", riftChargeTicks);
        output.putBoolean("RiftReady", riftReady);
        output.putInt("ManaGivenAway", manaGivenAway);
        output.putBoolean("VolatileCharging", volatileCharging);
        output.putInt("VolatileChargeTicks", volatileChargeTicks);
        output.putBoolean("WitherCharging", witherCharging);
        output.putInt("WitherChargeTicks", witherChargeTicks);
        output.putBoolean("CrystariteCharmCharging", crystariteCharmCharging);
        output.putInt("CrystariteCharmChargeTicks", crystariteCharmChargeTicks);
        output.putBoolean("CrystariteCharmReady", crystariteCharmReady);
        output.putBoolean("CrystariteCharmHornFed", crystariteCharmHornFed);
        output.putBoolean("CrystariteCharmClawFed", crystariteCharmClawFed);
        output.putBoolean("CrystariteCharging", crystariteCharging);
        output.putInt("CrystariteChargeTicks", crystariteChargeTicks);
        output.putBoolean("CrystariteReady", crystariteReady);
        output.putInt("CrystaritePieceIndex", crystaritePieceIndex);
        // Empty stacks are skipped and read back as EMPTY through orElse.
        if (!crystariteInputStack.isEmpty()) {
            output.store("CrystariteInputStack", ItemStack.CODEC, crystariteInputStack);
        }
        output.putInt("XpCharges", xpCharges);
        output.putBoolean("ChargingQuartz", chargingQuartz);
        output.putInt("QuartzChargeTicks", quartzChargeTicks);
        if (!xpBottleOutput.isEmpty()) {
            output.store("XpBottleOutput", ItemStack.CODEC, xpBottleOutput);
        }
        output.putInt("GildingBlockCount", gildingBlockCount);
        output.putBoolean("GildingSpinning", gildingSpinning);
        output.putInt("GildingSpinTicks", gildingSpinTicks);
        output.putBoolean("GildingReady", gildingReady);
        output.putInt("ArcaneBlockCount", arcaneBlockCount);
        output.putBoolean("ArcaneSpinning", arcaneSpinning);
        output.putInt("ArcaneSpinTicks", arcaneSpinTicks);
        output.putBoolean("ArcaneReady", arcaneReady);
        output.putBoolean("PersonalVaultCharging", personalVaultCharging);
        output.putInt("PersonalVaultChargeTicks", personalVaultChargeTicks);
        output.putBoolean("PersonalVaultActive", personalVaultActive);
        output.putBoolean("TeleportActivating", teleportActivating);
        output.putInt("TeleportActivateTicks", teleportActivateTicks);
        output.putBoolean("TeleportActive", teleportActive);
        // Each filled code slot is stored under its own index, so slot positions survive a reload.
        for (int i = 0; i < TELEPORT_CODE_SLOTS; i++) {
            if (!teleportCodeItems[i].isEmpty()) {
                output.store("TeleportCodeItem" + i, ItemStack.CODEC, teleportCodeItems[i]);
            }
        }
    }

    /**
     * Restores every saved field, with defaults matching the field initialisers for missing keys.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        charging = input.getBooleanOr("Charging", false);
        chargeTicks = input.getIntOr("ChargeTicks", 0);
        chargingIsChunk = input.getBooleanOr("ChargingIsChunk", false);
        storedMana = input.getIntOr("StoredMana", 0);
        cooldownTicks = input.getIntOr("CooldownTicks", 0);
        riftCharging = input.getBooleanOr("RiftCharging", false);
        riftChargeTicks = input.getIntOr("RiftChargeTicks", 0);
        riftReady = input.getBooleanOr("RiftReady", false);
        manaGivenAway = input.getIntOr("ManaGivenAway", 0);
        volatileCharging = input.getBooleanOr("VolatileCharging", false);
        volatileChargeTicks = input.getIntOr("VolatileChargeTicks", 0);
        witherCharging = input.getBooleanOr("WitherCharging", false);
        witherChargeTicks = input.getIntOr("WitherChargeTicks", 0);
        crystariteCharmCharging = input.getBooleanOr("CrystariteCharmCharging", false);
        crystariteCharmChargeTicks = input.getIntOr("CrystariteCharmChargeTicks", 0);
        crystariteCharmReady = input.getBooleanOr("CrystariteCharmReady", false);
        crystariteCharmHornFed = input.getBooleanOr("CrystariteCharmHornFed", false);
        crystariteCharmClawFed = input.getBooleanOr("CrystariteCharmClawFed", false);
        crystariteCharging = input.getBooleanOr("CrystariteCharging", false);
        crystariteChargeTicks = input.getIntOr("CrystariteChargeTicks", 0);
        crystariteReady = input.getBooleanOr("CrystariteReady", false);
        // A missing index loads as -1, meaning no piece.
        crystaritePieceIndex = input.getIntOr("CrystaritePieceIndex", -1);
        // A missing input stack loads as EMPTY.
        crystariteInputStack = input.read("CrystariteInputStack", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        xpCharges = input.getIntOr("XpCharges", 0);
        chargingQuartz = input.getBooleanOr("ChargingQuartz", false);
        quartzChargeTicks = input.getIntOr("QuartzChargeTicks", 0);
        xpBottleOutput = input.read("XpBottleOutput", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        gildingBlockCount = input.getIntOr("GildingBlockCount", 0);
        gildingSpinning = input.getBooleanOr("GildingSpinning", false);
        gildingSpinTicks = input.getIntOr("GildingSpinTicks", 0);
        gildingReady = input.getBooleanOr("GildingReady", false);
        arcaneBlockCount = input.getIntOr("ArcaneBlockCount", 0);
        arcaneSpinning = input.getBooleanOr("ArcaneSpinning", false);
        arcaneSpinTicks = input.getIntOr("ArcaneSpinTicks", 0);
        arcaneReady = input.getBooleanOr("ArcaneReady", false);
        personalVaultCharging = input.getBooleanOr("PersonalVaultCharging", false);
        personalVaultChargeTicks = input.getIntOr("PersonalVaultChargeTicks", 0);
        personalVaultActive = input.getBooleanOr("PersonalVaultActive", false);
        teleportActivating = input.getBooleanOr("TeleportActivating", false);
        teleportActivateTicks = input.getIntOr("TeleportActivateTicks", 0);
        teleportActive = input.getBooleanOr("TeleportActive", false);
        // Slots without a saved item load as EMPTY, keeping the array at three entries.
        for (int i = 0; i < TELEPORT_CODE_SLOTS; i++) {
            teleportCodeItems[i] = input.read("TeleportCodeItem" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
        }
    }
}
