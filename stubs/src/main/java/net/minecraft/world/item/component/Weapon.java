// Stand-in for Minecraft's Weapon component: durability lost per hit and shield-disabling time.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {
}
