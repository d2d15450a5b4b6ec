// Stand-in for Minecraft's NBT Tag: one value of a named-binary-tag tree, written in the NBT binary format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    /** Writes the payload (no type byte, no name). */
    void write(DataOutput output) throws IOException;

    Tag copy();
}
