/*
 * Defines a tamable lizard mob whose stomach is a 27-slot container that is saved with the entity
 * and dropped on its death. mobInteract routes each click. An untamed Starvy eats Rotten Flesh
 * with a one-in-three tame roll. A tamed one hands Rotten Flesh to vanilla breeding, and its owner
 * either lifts it (sneaking with an empty hand) or opens the stomach as a chest screen. The same
 * stomach container is shared by the menu, save/load and death drops. Bred babies take the
 * parent's owner.
 */
package com.example.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Starvy: a small lizard of the taiga. Tamed and bred with Rotten Flesh. Once tamed it opens
 * its mouth for its owner and keeps items in its stomach; sneaking with an empty hand lifts it
 * onto the owner's back (see {@link StarvyPlacementHandler}).
 */
public class StarvyEntity extends TamableAnimal {

    /** Stomach slots: three chest rows. */
    private static final int STOMACH_SIZE = 27;
    /**
     * The roll passes when nextInt(3) returns 0 out of 0, 1 or 2, so on average one feed in three
     * tames.
     */
    private static final int TAME_CHANCE_ONE_IN = 3;

    /**
     * The override makes any open stomach screen valid only while this Starvy is alive; once it
     * dies, stillValid returns false.
     */
    private final SimpleContainer stomach = new SimpleContainer(STOMACH_SIZE) {
        @Override
        public boolean stillValid(Player player) {
            return StarvyEntity.this.isAlive();
        }
    };

    public StarvyEntity(EntityType<? extends StarvyEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Health 14 is seven hearts. Goals scale the 0.25 speed, so panicking at 1.4 moves at 0.35.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence when goals compete for the same control flags, so swimming
        // beats panic, and panic beats breeding and following.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.1, this::isFood, false));
        // Starts following once the owner is more than 10 blocks away and stops within 3.
        this.goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.1, 10.0F, 3.0F));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.ROTTEN_FLESH);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!this.isTame()) {
            if (!this.isFood(held)) {
                // Untamed and not holding food: the click gets vanilla handling.
                return super.mobInteract(player, hand);
            }
            // Taming: one in three Rotten Flesh wins it over.
            if (this.level() instanceof ServerLevel serverLevel) {
                // The flesh is used up on every attempt, failed or not. On the client this block
                // is skipped, but SUCCESS is still returned below.
                this.usePlayerItem(player, hand, held);
                boolean tamed = this.random.nextInt(TAME_CHANCE_ONE_IN) == 0;
                if (tamed) {
                    this.tame(player);
                    // Stops any path in progress so the newly tamed Starvy does not keep wandering
                    // off.
                    this.getNavigation().stop();
                }
                // Hearts mark a win and smoke a miss: seven particles spread 0.3 blocks around a
                // point half a block up.
                serverLevel.sendParticles(tamed ? ParticleTypes.HEART : ParticleTypes.SMOKE,
                        this.getX(), this.getY() + 0.5, this.getZ(), 7, 0.3, 0.3, 0.3, 0.0);
            }
            return InteractionResult.SUCCESS;
        }
        // Rotten Flesh on a tamed Starvy: breeding / growing up (vanilla Animal handling).
        if (this.isFood(held)) {
            // Feeding a tamed Starvy goes to vanilla Animal handling, so the food check comes
            // before the owner check and any player can breed it.
            return super.mobInteract(player, hand);
        }
        if (!this.isOwnedBy(player)) {
            // Non-owners get PASS, so the click falls through to other handling.
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // Only sneaking with an empty hand lifts it; any other non-food item, or no sneak,
            // opens the stomach.
            if (player.isShiftKeyDown() && held.isEmpty()) {
                StarvyPlacementHandler.pickUp(serverPlayer, this);
            } else {
                this.openStomach(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Opens the mouth: the stomach as a three-row chest screen. */
    private void openStomach(ServerPlayer player) {
        // The menu wraps this entity's own container, so edits in the screen change the stomach
        // directly.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> ChestMenu.threeRows(containerId, inventory, this.stomach),
                this.getDisplayName()));
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // create may return null. The baby is tamed to this parent's owner only when getOwner
        // yields a Player; otherwise it starts wild.
        StarvyEntity baby = ModEntityTypes.STARVY.create(level, EntitySpawnReason.BREEDING);
        if (baby != null && this.getOwner() instanceof Player owner) {
            baby.tame(owner);
        }
        return baby;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        // removeAllItems empties the stomach as it returns the stacks, so the same items cannot be
        // dropped twice.
        for (ItemStack stack : this.stomach.removeAllItems()) {
            this.spawnAtLocation(level, stack);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("Stomach", ItemContainerContents.CODEC, ItemContainerContents.fromItems(this.stomach.getItems()));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Clearing first means a save without a "Stomach" entry loads as an empty stomach, not one
        // holding leftover items.
        this.stomach.clearContent();
        input.read("Stomach", ItemContainerContents.CODEC).ifPresent(contents -> contents.copyInto(this.stomach.getItems()));
    }

    public static boolean checkStarvySpawnRules(EntityType<StarvyEntity> type, ServerLevelAccessor level,
                                                EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        // Uses the plain animal spawn rules unchanged.
        return Animal.checkAnimalSpawnRules(type, level, spawnReason, pos, random);
    }
}
