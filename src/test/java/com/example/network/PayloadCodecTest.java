/*
 * Encodes each network payload into a fresh buffer with its stream codec and decodes it back. Each
 * round trip must give an equal value and leave no bytes unread.
 */
package com.example.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.WeaponMasteryType;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * The payload's own equals judges the result, so a field that the codec drops or alters fails
     * the first assertion.
     */
    private static <T> void assertRoundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        // Leftover bytes mean the decoder read fewer bytes than were written, which would misalign
        // whatever follows in the same buffer.
        assertEquals(0, buf.readableBytes(), "the decoder reads all that the encoder wrote");
    }

    @Test
    void everyPayloadCrossesItsCodecUnchanged() {
        // The samples include field-less payloads, negative floats and coordinates, a section-sign
        // colour code, a two-entry list, a two-key map and a null tag, so sign, order and absence
        // all cross the codecs.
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
        assertRoundTrip(DashPacket.CODEC, new DashPacket((byte) 2, 91.5f, -12.25f));
        assertRoundTrip(ExtraSlotsClickPacket.CODEC, new ExtraSlotsClickPacket(17, 1, true));
        assertRoundTrip(ModHudTextPayload.CODEC, new ModHudTextPayload("§aHi", 40, 3, "drake", 7.5f));
        assertRoundTrip(MobLevelSyncPacket.CODEC, new MobLevelSyncPacket(301, 9));
        assertRoundTrip(SoupCauldronActiveSyncPacket.STREAM_CODEC, new SoupCauldronActiveSyncPacket(new BlockPos(-5, 70, 12), -1));
        assertRoundTrip(XpGainPacket.STREAM_CODEC, new XpGainPacket("Sword Mastery", 12));
        assertRoundTrip(MasterySyncPacket.STREAM_CODEC, new MasterySyncPacket(Map.of(WeaponMasteryType.AXE, 30, WeaponMasteryType.FIST, 4)));
        // The null tag must decode back to null, since assertEquals compares it against null.
        assertRoundTrip(StarvyCarrySyncPacket.CODEC, new StarvyCarrySyncPacket(null));
    }
}
