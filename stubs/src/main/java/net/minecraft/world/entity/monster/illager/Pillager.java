// Stand-in for Minecraft's Pillager: a monster that spawns with a crossbow and shoots arrows from it at its target, plainly as a bow.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Pillager extends Monster implements RangedAttackMob {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    /** The game's crossbow goal keeps within 8 blocks; here it draws and waits as a bow does. */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(3, new RangedBowAttackGoal<>(this, 1.0, 40, 8.0f) {
            @Override
            protected boolean isHoldingBow() {
                return getMainHandItem().is(Items.CROSSBOW);
            }
        });
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    /** A crossbow's arrow: the plain base damage 2. */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        new Arrow(level(), this, new ItemStack(Items.ARROW), getMainHandItem()).standin$shootAt(target);
    }
}
