// Stand-in for Minecraft's AbstractSkeleton: a monster that shoots arrows with the bow it spawns with, or closes in and hits with another weapon.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    /** The game's bow goal at Normal difficulty: a shot every 40 ticks after the draw, within 15 blocks. */
    private final RangedBowAttackGoal<AbstractSkeleton> bowGoal = new RangedBowAttackGoal<>(this, 1.0, 40, 15.0f);
    private final MeleeAttackGoal meleeGoal = new MeleeAttackGoal(this, 1.2, false);

    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        reassessWeaponGoal();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        groupData = super.finalizeSpawn(level, difficulty, reason, groupData);
        populateDefaultEquipmentSlots(random, difficulty);
        return groupData;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
        reassessWeaponGoal();
    }

    /** The bow goal while it holds a bow, otherwise the melee goal. */
    public void reassessWeaponGoal() {
        goalSelector.removeGoal(meleeGoal);
        goalSelector.removeGoal(bowGoal);
        goalSelector.addGoal(4, getMainHandItem().is(Items.BOW) ? bowGoal : meleeGoal);
    }

    /**
     * As the game's: an arrow from its bow, with the base damage twice the draw's power plus the difficulty's roll
     * (a triangle around 0.11 a difficulty level, 0.57425 either way), shot at the target.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        Arrow arrow = new Arrow(level(), this, new ItemStack(Items.ARROW), getMainHandItem());
        arrow.setBaseDamage(velocity * 2.0 + level().getDifficulty().ordinal() * 0.11 + 0.57425 * (random.nextDouble() - random.nextDouble()));
        arrow.standin$shootAt(target);
    }
}
