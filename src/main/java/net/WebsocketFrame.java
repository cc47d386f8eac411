/*
 * Holds one WebSocket frame, with its final flag, opcode, optional 32-bit mask and payload, and
 * encodes it to wire bytes. FrameReader fills a frame through the setters while decoding; the
 * String and byte-array constructors build outgoing frames, unmasked by default. toByteArray
 * writes the header from makeHead, appends the payload, and XORs it with the mask bytes when a
 * mask is set. The opcode checks classify by value: 8 and above is control, below 8 is data.
 */
package net;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class WebsocketFrame {

    /**
     * Opcode values as placed in the low four bits of the first header byte.
     */
    public static final byte kContinuation = 0;
    public static final byte kText = 1;
    public static final byte kBinary = 2;
    public static final byte kClose = 8;
    public static final byte kPing = 9;
    public static final byte kPong = 10;

    private byte[] payload;
    private boolean fin;
    private byte opcode;
    private boolean masked;
    /**
     * Key as a big-endian int; it is written to the wire only when masked is true.
     */
    private int mask;

    /**
     * An empty, final, unmasked text frame.
     */
    public WebsocketFrame() {
        payload = new byte[0];
        fin = true;
        opcode = kText;
        masked = false;
        mask = 0;
    }

    public WebsocketFrame(String payload) {
        this(payload.getBytes(Charset.forName("UTF-8")), true, kText);
    }

    public WebsocketFrame(byte[] payload, boolean fin, byte opcode) {
        this.payload = payload;
        this.fin = fin;
        this.opcode = opcode;
        this.masked = false;
        this.mask = 0;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setPayload(String payloadString) {
        this.payload = payloadString.getBytes(Charset.forName("UTF-8"));
    }

    public byte[] getPayloadAsByteArray() {
        return payload;
    }

    public void setFin(boolean fin) {
        this.fin = fin;
    }

    public void setOpcode(byte opcode) {
        this.opcode = opcode;
    }

    /**
     * Setting any mask, including 0, marks the frame masked.
     */
    public void setMask(int mask) {
        this.masked = true;
        this.mask = mask;
    }

    public boolean isFinal() {
        return this.fin;
    }

    public boolean isControlFrame() {
        return this.opcode >= kClose;
    }

    public boolean isCloseFrame() {
        return this.opcode == kClose;
    }

    public boolean isPingFrame() {
        return this.opcode == kPing;
    }

    public boolean isPongFrame() {
        return this.opcode == kPong;
    }

    public boolean isDataFrame() {
        return this.opcode < kClose;
    }

    public boolean isTextFrame() {
        return this.opcode == kText;
    }

    public boolean isBinaryFrame() {
        return this.opcode == kBinary;
    }

    /**
     * Decodes the payload as UTF-8, and returns null if the conversion throws.
     */
    public String getPayloadAsString() {
        try {
            return new String(payload, "UTF-8");
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Masking is applied only to the output copy, so this.payload stays unmasked. With key
     * 0x01020304, payload byte 4 is XORed with 0x01.
     */
    public byte[] toByteArray() {
        byte[] head = this.makeHead();
        int size = head.length + payload.length;
        byte[] bytes = new byte[size];
        System.arraycopy(head, 0, bytes, 0, head.length);
        System.arraycopy(payload, 0, bytes, head.length, payload.length);

        if (this.masked) {
            byte[] maskBytes = new byte[4];
            // The shift sign-extends the top byte, but the byte cast keeps only the low eight
            // bits, so the value is right.
            maskBytes[0] = (byte) ((mask & 0xFF000000) >> 24);
            maskBytes[1] = (byte) ((mask & 0x00FF0000) >> 16);
            maskBytes[2] = (byte) ((mask & 0x0000FF00) >> 8);
            maskBytes[3] = (byte) (mask & 0x000000FF);

            for (int i=0; i<payload.length; i++) {
                bytes[head.length + i] = (byte) (bytes[head.length + i] ^ maskBytes[i % 4]);
            }
        }

        return bytes;
    }

    /**
     * Header size is 2, plus 2 for payloads of 126 to 65535 bytes, plus 8 above that, plus 4 with
     * a mask. For example, a final unmasked text frame with a 300-byte payload gets 0x81, 0x7E,
     * then 0x01 0x2C.
     */
    private byte[] makeHead() {
        long payloadSize = payload.length;

        int headSize = 2;
        if (payloadSize > 65535L) {
            headSize += 8;
        } else if (payloadSize > 125L) {
            headSize += 2;
        }

        if (this.masked) {
            headSize += 4;
        }

        ByteBuffer buffer = ByteBuffer.allocate(headSize);

        // First byte needs to begin with opcode
        byte firstByte = this.opcode;

        // High bit of the first byte is the fin flag
        if (this.fin) {
            // The final flag is the top bit, above the four opcode bits.
            firstByte |= 0x80;
        }

        buffer.put(firstByte);

        // Next byte is mask flag and payload size
        byte secondByte = 0x00;
        if (this.masked) {
            secondByte |= 0x80;
        }

        if (payloadSize > 65535L) {
            // A length code of 127 announces an 8-byte big-endian length.
            secondByte |= 0x7F;
            buffer.put(secondByte);
            buffer.putLong(payloadSize);
        } else if (payloadSize > 125L) {
            secondByte |= 0x7E;
            buffer.put(secondByte);
            // The short cast keeps the low 16 bits, which hold the whole length up to 65535,
            // written big-endian.
            buffer.putShort((short) payloadSize);
        } else {
            // Lengths up to 125 go straight into the low seven bits.
            secondByte |= ((byte) payloadSize);
            buffer.put(secondByte);
        }

        if (masked) {
            // The key follows the length field, which is where FrameReader looks for it.
            buffer.putInt(this.mask);
        }

        return buffer.array();
    }

    /**
     * Frames are equal when payload contents and all header fields match, including the masked
     * flag and the mask value.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WebsocketFrame)) {
            return false;
        }
        WebsocketFrame that = (WebsocketFrame) obj;
        if (!Arrays.equals(this.payload, that.payload)) {
            return false;
        }
        if (this.fin != that.fin) {
            return false;
        }
        if (this.opcode != that.opcode) {
            return false;
        }
        if (this.masked != that.masked) {
            return false;
        }
        if (this.mask != that.mask) {
            return false;
        }
        return true;
    }

    private String byteArrayToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Leaves the payload out.
     */
    public String toString() {
        return "Fin: " + fin + ", Opcode: " + opcode + ", Masked: " + masked + ", Mask: " + mask;
    }
}
