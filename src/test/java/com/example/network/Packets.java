package com.example.network;

import com.example.Play;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client's end in tests: send a payload as the client would, and record what arrives for a type. */
final class Packets {
    private Packets() {}

    /** Sends the payload as the client does and returns the messages the player got. */
    static String send(Play play, CustomPacketPayload payload) {
        play.run();
        ClientPlayNetworking.send(payload);
        return play.run("tick 0");
    }

    /** Observes what reaches the client (beside the mod's own receiver): keeps each payload of the type. */
    static <T extends CustomPacketPayload> List<T> listen(CustomPacketPayload.Type<T> type) {
        // The list fills later as payloads arrive; callers read its last element after each
        // action, and may clear it.
        List<T> seen = new ArrayList<>();
        // This is in addition to the mod's receiver, so the client still handles each payload as
        // usual.
        ClientPlayNetworking.standin$observe(type, payload -> seen.add(payload));
        return seen;
    }
}
