/*
 * Checks weapon mastery against one shared Play instance, which is built once over a JUnit temp
 * directory. A real attack with an iron sword adds one mastery XP to the sword type only. That
 * attack crosses the 50-XP mark to level 1, and the next hit is measured for the 2% extra damage.
 * The second test calls the level table, the item classifier and the grant method directly,
 * including the clamp at the maximum XP.
 */
package com.example.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.WeaponMasteryManager;
import com.example.WeaponMasteryType;
import java.nio.file.Path;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Weapon mastery XP per weapon type, its levels and damage bonus. */
class MasteryTest {
    @TempDir
    static Path dir;
    static Play play;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
    }

    @Test
    void hittingWithASwordTrainsSwordMasteryWhoseLevelsAddDamage() {
        PlayerData data = PlayerDataManager.get(play.game.player());
        // The regex reduces the summon output to the number after " as ", which is parsed as the
        // new zombie's entity id.
        String id = play.run("summon minecraft:zombie 2 64 0").replaceAll("(?s).* as (\\d+).*", "$1");
        LivingEntity zombie = (LivingEntity) play.game.player().level().getEntity(Integer.parseInt(id));
        // High health keeps the zombie alive through both attacks, so the second hit's damage can
        // be read as its health drop.
        zombie.setHealth(1000f);
        // 49 is one short of level 1's 50, so the single attack below must lift the sword level
        // from 0 to 1.
        data.weaponMasteryXp.put(WeaponMasteryType.SWORD, 49);
        play.run("give minecraft:iron_sword", "attack " + id);
        assertEquals(50, data.weaponMasteryXp.get(WeaponMasteryType.SWORD));
        assertEquals(1, WeaponMasteryManager.getLevel(data, WeaponMasteryType.SWORD));
        // FIST stays absent from the map, so a sword hit trains only the sword type.
        assertEquals(null, data.weaponMasteryXp.get(WeaponMasteryType.FIST));

        float before = zombie.getHealth();
        // The 40 ticks let the attack recover before the second hit. The returned output becomes
        // the failure message of the last assertion.
        String seen = play.run("tick 40", "attack " + id);
        double attack = play.game.player().getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        assertEquals(6.0, attack, "the held iron sword's 5 over the hand's 1");
        // At level 1 the hit takes 6.0 × 1.02 = 6.12 health.
        assertEquals(attack * 1.02, before - zombie.getHealth(), 1e-3, "+2% a level");
        assertEquals(51, data.weaponMasteryXp.get(WeaponMasteryType.SWORD), seen);
    }

    @Test
    void masteryLevelsFollowTheCumulativeTableUpToTheCapAndItemsPickTheirType() {
        // The boundaries: 49 and 50 straddle level 1, 3999 is still level 9, and any larger XP
        // stops at level 10.
        assertEquals(0, WeaponMasteryType.levelForXp(49));
        assertEquals(1, WeaponMasteryType.levelForXp(50));
        assertEquals(9, WeaponMasteryType.levelForXp(3999));
        assertEquals(10, WeaponMasteryType.levelForXp(999_999));
        assertEquals(WeaponMasteryType.maxXp(), WeaponMasteryType.xpForLevel(12));
        // The empty hand counts as FIST and an axe as AXE, while a bow gives null from the melee
        // classifier.
        assertEquals(WeaponMasteryType.FIST, WeaponMasteryType.fromMeleeItem(ItemStack.EMPTY));
        assertEquals(WeaponMasteryType.AXE, WeaponMasteryType.fromMeleeItem(new ItemStack(Items.IRON_AXE)));
        assertNull(WeaponMasteryType.fromMeleeItem(new ItemStack(Items.BOW)));

        PlayerData data = new PlayerData();
        // One XP below the cap plus a grant of 50 must stop at maxXp instead of overshooting by
        // 49.
        data.weaponMasteryXp.put(WeaponMasteryType.BOW, WeaponMasteryType.maxXp() - 1);
        WeaponMasteryManager.grantMasteryXp(play.game.player(), data, WeaponMasteryType.BOW, 50);
        assertEquals(WeaponMasteryType.maxXp(), data.weaponMasteryXp.get(WeaponMasteryType.BOW));
    }
}
