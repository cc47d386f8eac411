/*
 * Checks that frames written by WebsocketFrame read back equal through FrameReader at each length
 * encoding, with and without a mask.
 */
package net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class WebsocketFrameTest {

    @Test
    public void framesReadBackAsWrittenAtEachLengthForm() throws IOException {
        // Pairs of payload length and expected header size: 2 bytes up to 125, 4 bytes with a
        // 16-bit length for 126 to 65535, and 10 bytes with a 64-bit length from 65536.
        int[][] lengthsAndHeads = {{0, 2}, {125, 2}, {126, 4}, {65535, 4}, {65536, 10}};
        for (int[] lengthAndHead : lengthsAndHeads) {
            for (boolean masked : new boolean[] {false, true}) {
                byte[] payload = new byte[lengthAndHead[0]];
                for (int i = 0; i < payload.length; i++) {
                    payload[i] = (byte) i;
                }
                WebsocketFrame frame = new WebsocketFrame(payload, true, WebsocketFrame.kBinary);
                if (masked) {
                    frame.setMask(0x0BADF00D);
                }
                byte[] bytes = frame.toByteArray();
                // A mask adds 4 key bytes; for 65536 masked bytes the frame is 65536 + 10 + 4 =
                // 65550 bytes.
                assertEquals(payload.length + lengthAndHead[1] + (masked ? 4 : 0), bytes.length);
                assertEquals(frame, new FrameReader(new ByteArrayInputStream(bytes)).readFrame());
            }
        }
    }

    @Test
    public void textFrameIsFinal() {
        // 0x81 is the final-fragment bit set together with the text opcode 1.
        assertEquals((byte) 0x81, new WebsocketFrame("text").toByteArray()[0]);
    }

    @Test(expected = IOException.class)
    public void endOfStreamEndsReading() throws IOException {
        // The header announces 5 payload bytes but only 1 follows, so reading must throw instead
        // of returning a short frame.
        new FrameReader(new ByteArrayInputStream(new byte[] {(byte) 0x81, 5, 'a'})).readFrame();
    }
}
