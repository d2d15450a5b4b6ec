package com.example;

/** Crystarite Battle Axe: the Battle Axe upgraded in a Mana Well, made of Crystarite. */
public class CrystariteBattleAxeItem extends BattleAxeItem {
    public CrystariteBattleAxeItem(Properties properties) {
        super(CrystariteToolMaterial.INSTANCE, properties);
    }
}
