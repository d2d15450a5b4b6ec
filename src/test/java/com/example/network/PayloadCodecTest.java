package com.example.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static <T> void assertRoundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        assertEquals(0, buf.readableBytes(), "the decoder reads all that the encoder wrote");
    }

    @Test
    void everyPayloadCrossesItsCodecUnchanged() {
        assertRoundTrip(CoinPickupToastPacket.CODEC, new CoinPickupToastPacket(3, 41));
        assertRoundTrip(CoinPouchConvertPacket.CODEC, new CoinPouchConvertPacket(2, true));
        assertRoundTrip(CoinPouchOpenPacket.CODEC, new CoinPouchOpenPacket());
        assertRoundTrip(DenizenShopBuyPacket.CODEC, new DenizenShopBuyPacket(4, 9));
        assertRoundTrip(DenizenShopConvertPacket.CODEC, new DenizenShopConvertPacket(false));
        assertRoundTrip(DenizenShopOpenPacket.CODEC, new DenizenShopOpenPacket(17));
        assertRoundTrip(DenizenShopSellConfirmPacket.CODEC, new DenizenShopSellConfirmPacket());
        assertRoundTrip(EquipSkillPacket.CODEC, new EquipSkillPacket("FIREBOLT", 1));
        assertRoundTrip(LimiterPacket.CODEC, new LimiterPacket("agility", 60));
        assertRoundTrip(QuestGiverStatusSyncPacket.STREAM_CODEC, new QuestGiverStatusSyncPacket(List.of(
                new QuestGiverStatusSyncPacket.Entry("story_3", (byte) 1),
                new QuestGiverStatusSyncPacket.Entry("random_9", (byte) 2))));
    }
}
