package com.example;

/** Crystarite Scythe: the Scythe upgraded in a Mana Well; blocks and sweeps as the Scythe does. */
public class CrystariteScytheItem extends ScytheItem {
    public CrystariteScytheItem(Properties properties) {
        super(properties);
    }
}
