// Stand-in for Minecraft's ClientboundStopSoundPacket: holds the sound to stop.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public record ClientboundStopSoundPacket(Identifier name, SoundSource source) implements Packet<ClientGamePacketListener> {
}
