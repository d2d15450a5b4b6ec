// Stand-in for Fabric API's LootTableSource: where a loot table was loaded from.
package net.fabricmc.fabric.api.loot.v3;

public enum LootTableSource {
    VANILLA,
    REPLACED,
    DATA_PACK,
    MOD;

    /** True for tables shipped with the game or a mod (not replaced by a data pack). */
    public boolean isBuiltin() {
        return this == VANILLA || this == MOD;
    }
}
