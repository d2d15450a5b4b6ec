// Stand-in for Minecraft's NbtIo: reads and writes a CompoundTag in the (uncompressed) NBT binary format.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, out);
        }
    }

    /** The compound in the file, or null when there is no file. */
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in);
        }
    }

    /** Writes a root compound: type byte, empty name, payload. */
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound, got type " + type);
        }
        input.readUTF();
        return (CompoundTag) readPayload(input, type);
    }

    private static Tag readPayload(DataInput input, byte type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE:
                return new ByteTag(input.readByte());
            case Tag.TAG_INT:
                return new IntTag(input.readInt());
            case Tag.TAG_LONG:
                return new LongTag(input.readLong());
            case Tag.TAG_FLOAT:
                return new FloatTag(input.readFloat());
            case Tag.TAG_DOUBLE:
                return new DoubleTag(input.readDouble());
            case Tag.TAG_STRING:
                return new StringTag(input.readUTF());
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(input, elementType));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = input.readByte(); t != Tag.TAG_END; t = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(input, t));
                }
                return compound;
            }
            // Short tags and the byte, int and long array tags land here and throw, though
            // Minecraft reads them.
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
