// Stand-in for Minecraft's Animal: fed its food it falls in love (a baby grows up instead); two in love breed (BreedGoal).
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes();
    }

    /**
     * Always true here; the game's rule needs a suitable block below and enough light.
     */
    public static boolean checkAnimalSpawnRules(EntityType<? extends Animal> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return true;
    }

    public abstract boolean isFood(ItemStack stack);

    @Override
    public void tick() {
        super.tick();
        if (inLove > 0) {
            inLove--;
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (isFood(held) && (isBaby() || inLove == 0)) {
            if (level() instanceof ServerLevel) {
                usePlayerItem(player, hand, held);
                if (isBaby()) {
                    // Grows up at once; the game only cuts a tenth off the baby's remaining growth
                    // time.
                    setBaby(false);
                } else {
                    inLove = 600;
                }
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) {
        if (!player.isCreative()) {
            stack.shrink(1);
        }
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void resetLove() {
        inLove = 0;
    }

    /**
     * Only clears love here; the game also gives both parents a 6000-tick breeding cooldown and
     * drops experience.
     */
    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob child) {
        resetLove();
        partner.resetLove();
    }

    /** Adds the young of this animal and its partner next to them; both stop being in love. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        finalizeSpawnChildFromBreeding(level, partner, child);
        if (child != null) {
            child.setBaby(true);
            child.snapTo(getX(), getY(), getZ(), 0.0f, 0.0f);
            level.addFreshEntity(child);
        }
    }
}
