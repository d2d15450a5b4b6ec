package com.example;

/** Crystarite Rift Sword: the Rift Sword upgraded in a Mana Well; holds up to 30 rift charges. */
public class CrystariteRiftSwordItem extends RiftSwordItem {
    public static final int MAX_CHARGE = 30;

    public CrystariteRiftSwordItem(Properties properties) {
        super(properties, MAX_CHARGE);
    }
}
