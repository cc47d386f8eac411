/*
 * Decodes one WebSocket frame at a time from a blocking input stream into a WebsocketFrame.
 * readFrame reads the two fixed header bytes, then grows its buffer through getBytes as the
 * extended length, mask key and payload are needed. getBytes pulls exactly the missing count
 * through readBytes, which loops until the buffer is full. Each call consumes exactly one frame's
 * bytes, so frames come back in stream order.
 */
package net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class FrameReader {

    private InputStream in;
    private byte[] bytes;
    private int payloadLength;
    private int numLengthBytes;
    private int maskLength;
    private boolean invalidFrame;

    public FrameReader(InputStream in) {
        this.in = in;
        this.bytes = new byte[0];
        this.payloadLength = 0;
        this.numLengthBytes = 0;
        this.maskLength = 0;
        this.invalidFrame = false;
    }

    /**
     * Returns the frame with its payload already unmasked, so callers see plain data; the mask
     * value is still recorded on the frame, which marks it as masked.
     */
    public WebsocketFrame readFrame() throws IOException {
        WebsocketFrame frame = new WebsocketFrame();

        int headSize = 2;
        byte[] bytes = this.readBytes(headSize);

        // Fin
        boolean fin = ((bytes[0] & 0x80) >> 7) == 1;
        // The final-frame flag is the top bit of the first byte, and the opcode is its low four
        // bits.
        frame.setFin(fin);

        // Opcode
        byte opcode = (byte) (bytes[0] & 0x0F);
        frame.setOpcode(opcode);

        // Get payload length
        int payloadLength = bytes[1] & 0x7F;

        // If the length is 126, then the real length is the two bytes after the 2 control bytes
        if (payloadLength == 126) {
            // A length code of 126 means a 16-bit length follows, so two more header bytes are
            // fetched before decoding it.
            headSize += 2;
            bytes = getBytes(bytes, headSize);
            // Big-endian 16-bit length: bytes 0x01 0x2C give (1 << 8) | 44 = 300. The 0xFF00 and
            // 0xFF masks stop the signed bytes from sign-extending.
            payloadLength = ((bytes[2] << 8) & 0xFF00) | (bytes[3] & 0xFF);

        // If the length is 127, then the real length is the eight bytes after the 2 control bytes
        } else if (payloadLength == 127) {
            headSize += 8;
            bytes = getBytes(bytes, headSize);

            // Long (64 bit) bytes
            byte[] payloadLengthBytes = new byte[8];
            System.arraycopy(bytes, 2, payloadLengthBytes, 0, 8);
            // ByteBuffer reads the 8 bytes big-endian, and the cast to int keeps only the low 32
            // bits.
            payloadLength = (int) getByteArrayAsLong(payloadLengthBytes);

            // Discard any frame whose payload length does not fit in an int
            if (payloadLength < 0) {
                // A negative value after the cast ends the read here, before any payload bytes are
                // consumed.
                throw new IOException("Payload length was too large and overflowed.");
            }
        }

        // Mask
        boolean masked = ((bytes[1] & 0x80) >> 7) == 1;
        // The mask bit lives in the second header byte, but the four key bytes follow the extended
        // length, so they are fetched only after headSize covers that length.
        if (masked) {
            bytes =  getBytes(bytes, headSize + 4);
            int mask = (bytes[headSize] << 24) & 0xFF000000 |
                       (bytes[headSize+1] << 16) & 0x00FF0000 | 
                       (bytes[headSize+2] << 8) & 0x0000FF00 | 
                       (bytes[headSize+3]) & 0x000000FF;
            // Moving past the key leaves headSize pointing at the first payload byte.
            headSize += 4;
            frame.setMask(mask);
        }

        // Payload
        bytes = getBytes(bytes, headSize + payloadLength);
        byte[] payload = new byte[payloadLength];
        System.arraycopy(bytes, headSize, payload, 0, payloadLength);
        if (masked) {
            // The key sits in the four bytes just before the payload. Payload byte i is XORed with
            // key byte i % 4, so byte 5 uses the second key byte.
            int maskIndex = headSize - 4;
            for (int i=0; i<payload.length; i++) {
                payload[i] = (byte) (payload[i] ^ bytes[maskIndex + (i % 4)]);
            }
        }
        frame.setPayload(payload);

        return frame;
    }

    /**
     * Returns currentBytes itself when it already holds size bytes. Otherwise it returns a new
     * array of the old bytes followed by size minus length freshly read ones; with 2 held and size
     * 4, it reads 2 more. A read failure is rethrown naming the target size.
     */
    public byte[] getBytes(byte[] currentBytes, int size) throws IOException {
        try {
            if (size <= currentBytes.length) {
                return currentBytes;
            } else {
                byte[] allBytes = new byte[size];
                byte[] newBytes = this.readBytes(size - currentBytes.length);
                System.arraycopy(currentBytes, 0, allBytes, 0, currentBytes.length);
                System.arraycopy(newBytes, 0, allBytes, currentBytes.length, newBytes.length);
                return allBytes;
            }
        } catch (IOException e) {
            throw new IOException("Could not read bytes to index " + size, e);
        }
    }

    /**
     * Blocks until numBytes bytes have arrived. End of stream before that raises EOFException, so
     * a partly filled array is never returned.
     */
    public byte[] readBytes(int numBytes) throws IOException {
        this.in.available();
        byte[] bytes = new byte[numBytes];
        // read may return fewer bytes than requested, so keep reading until full; end of stream ends the connection
        int offset = 0;
        while (offset < numBytes) {
            int count = this.in.read(bytes, offset, numBytes - offset);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
        }
        return bytes;
    }

    private long getByteArrayAsLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.getLong();
    }
}
