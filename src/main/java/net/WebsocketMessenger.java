/*
 * Carries messages over one websocket connection. The constructor finishes the upgrade handshake
 * from request lines the caller has already started reading, read turns each incoming frame into
 * at most one message and answers control frames itself, and write sends each message as one text
 * frame. send is synchronized, so a pong or close that read sends and a frame from write cannot
 * mix their bytes on the shared output stream.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import messages.Message;

public class WebsocketMessenger implements Messenger {

    private Socket socket;
    private FrameReader frameReader;
    private OutputStream out;
    protected boolean closed;

    /**
     * Answers the browser's opening request, which the reader still holds, and closes when it is no websocket request.
     */
    public WebsocketMessenger(Socket socket, BufferedReader reader) throws IOException, NoSuchAlgorithmException {
        this.socket = socket;
        this.frameReader = new FrameReader(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.closed = !this.socket.isBound() || this.socket.isClosed();

        // Collects header lines up to the blank line that ends the HTTP request, or up to end of
        // stream, rejoined with CRLF for WebsocketHeader to parse.
        String request = "";
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            request += line + "\r\n";
        }
        String response = new WebsocketHeader(request).getResponse();
        // A null response means the request was no websocket request; the socket is closed without
        // any reply, which the server test sees as end of stream.
        if (response == null) {
            close();
        } else {
            this.out.write(response.getBytes(StandardCharsets.UTF_8));
            this.out.flush();
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    public Message read() {
        if (this.socket.isClosed()) {
            return null;
        }
        try {
            // Each call consumes exactly one frame, and only a text frame yields a message; close,
            // ping and any other frame give null, so null does not by itself mean the connection
            // ended.
            WebsocketFrame frame = this.frameReader.readFrame();
            if (frame.isTextFrame()) {
                return Message.fromJSON(frame.getPayloadAsString());
            } else if (frame.isCloseFrame()) {
                // Echoes the close payload in a final close frame before closing, so the browser
                // sees a close frame and then end of stream.
                send(new WebsocketFrame(frame.getPayloadAsByteArray(), true, WebsocketFrame.kClose));
                close();
            } else if (frame.isPingFrame()) {
                send(new WebsocketFrame(frame.getPayloadAsByteArray(), true, WebsocketFrame.kPong));
            }
        } catch (IOException e) {
            // The frame reader signals a stream that ends mid-frame with IOException, so a dropped
            // connection lands here and marks the messenger closed.
            close();
        }
        return null;
    }

    public void write(Message message) {
        try {
            // Failures while writing are printed and swallowed, so callers learn of a dead
            // connection only through read or isClosed.
            send(new WebsocketFrame(message.toJSON()));
        } catch (IOException e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    private synchronized void send(WebsocketFrame frame) throws IOException {
        this.out.write(frame.toByteArray());
        this.out.flush();
    }

    public void close() {
        if (!this.closed) {
            try {
                // The flag is set before socket.close, so the messenger counts as closed even when
                // closing throws, and a second close does nothing.
                this.closed = true;
                this.socket.close();
            } catch (IOException e) {
                System.err.println(e);
                e.printStackTrace();
            }
        }
    }
}
