/*
 * Round-trips every spray, flex and expression-sound payload through its StreamCodec, then checks
 * that a string one character past its limit makes encoding fail. Each round trip writes to a
 * fresh buffer, decodes from a new buffer over those bytes, and expects an equal record with no
 * bytes left over.
 */
package com.dorderia.spraymod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static <T> void assertRoundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        assertEquals(payload, codec.decode(in));
        // Equality alone would miss a codec that writes a field it never reads back; leftover
        // bytes catch that, and the supplier names the payload that failed.
        assertEquals(0, in.readableBytes(), payload::toString);
    }

    @Test
    void payloadsRoundTripUpToTheirStringLimits() {
        // "spraymod:" is nine characters, so 9 + 119 = 128 and 9 + 247 = 256: the flex ids sit at
        // their 128 limit and the placement texture ids at 256.
        String id128 = "spraymod:" + "a".repeat(119);
        String id256 = "spraymod:" + "b".repeat(247);
        // Block values that are negative and beyond int range check that all 64 bits of the long
        // survive the round trip.
        assertRoundTrip(SprayPlaceC2SPayload.CODEC, new SprayPlaceC2SPayload(-123456789012L, 4, 5, id256));
        assertRoundTrip(SprayPlaceS2CPayload.CODEC, new SprayPlaceS2CPayload(77, -987654321098L, 1, 2, id256));
        assertRoundTrip(SprayRemoveC2SPayload.CODEC, new SprayRemoveC2SPayload());
        assertRoundTrip(SprayRemoveS2CPayload.CODEC, new SprayRemoveS2CPayload(300));
        assertRoundTrip(FlexC2SPayload.CODEC,
                new FlexC2SPayload(id128, 1, 2, 3, 4.5f, 5.5f, 0.1f, 0.2f, 0.3f, true, false, 0.4f, true));
        assertRoundTrip(FlexS2CPayload.CODEC,
                new FlexS2CPayload(9, id128, 1, 2, 3, 4.5f, 5.5f, 0.1f, 0.2f, 0.3f, false, true, 0.4f, true));
        assertRoundTrip(ExpressionSoundC2SPayload.CODEC, new ExpressionSoundC2SPayload(6, 1.5f, 0.75f));
        assertRoundTrip(ExpressionSoundS2CPayload.CODEC, new ExpressionSoundS2CPayload(500, 3, 1.5f, 0.75f));

        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        // One character more (257 for placements, 129 for flex) must throw IllegalStateException
        // during encode. The same buffer is reused because it is never decoded, so whatever a
        // failed encode left in it does not matter.
        assertThrows(IllegalStateException.class, () -> SprayPlaceC2SPayload.CODEC.encode(out,
                new SprayPlaceC2SPayload(0, 0, 0, id256 + "b")));
        assertThrows(IllegalStateException.class, () -> SprayPlaceS2CPayload.CODEC.encode(out,
                new SprayPlaceS2CPayload(0, 0, 0, 0, id256 + "b")));
        assertThrows(IllegalStateException.class, () -> FlexC2SPayload.CODEC.encode(out,
                new FlexC2SPayload(id128 + "a", 0, 0, 0, 0, 0, 0, 0, 0, false, false, 0, false)));
        assertThrows(IllegalStateException.class, () -> FlexS2CPayload.CODEC.encode(out,
                new FlexS2CPayload(0, id128 + "a", 0, 0, 0, 0, 0, 0, 0, 0, false, false, 0, false)));
    }
}
