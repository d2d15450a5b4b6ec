package com.example.spells;

/**
 * Duck interface for lightning bolts that carries a "no grief" flag, used to
 * mark spell-originated lightning that should not affect terrain.
 */
public interface NoGriefLightning {
    /**
     * The $-prefixed names keep these methods from clashing with members of the class that
     * implements the interface.
     */
    void lightningNoGrief$setNoGrief(boolean noGrief);
    boolean lightningNoGrief$isNoGrief();
}
