/*
 * Exchanges messages over a socket as one JSON text per line. write prints a message's JSON, and
 * read parses the next line. End of stream or a read error closes the messenger, after which read
 * returns null.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import messages.Message;

public class TcpMessenger implements Messenger {

    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    protected boolean closed;
    private final boolean printMessages = false;

    public TcpMessenger(String host, int port) throws IOException {
        this(new Socket(host, port));
    }

    public TcpMessenger(Socket socket) throws IOException {
        this(socket, new BufferedReader(new InputStreamReader(socket.getInputStream())));
    }

    /**
     * Taking the reader as a parameter lets a caller that has already buffered input from this
     * socket keep those buffered characters.
     */
    public TcpMessenger(Socket socket, BufferedReader reader) throws IOException {
        this.socket = socket;
        // Auto-flush is on, so each println in write is sent at once.
        this.writer = new PrintWriter(socket.getOutputStream(), true);
        this.reader = reader;
        this.closed = !this.socket.isBound() || this.socket.isClosed();
    }

    public boolean isClosed() {
        return this.closed;
    }

    public Message read() {
        // Returns null straight away once the socket is closed, without touching the reader.
        if (this.socket.isClosed()) {
            return null;
        }
        Message input = null;

        try {
            String line;
            if ((line = reader.readLine()) != null) {
                input = Message.fromJSON(line);
            } else {
                close();
            }
        } catch (IOException e) {
            close();
        }
        return input;
    }

    public void write(Message message) {
        writer.println(message.toJSON());
    }

    /**
     * Shuts down both directions, then try-with-resources closes the socket. closed is set even if
     * a shutdown throws, and repeated calls do nothing.
     */
    public void close() {
        if (!this.closed) {
            try (Socket socket = this.socket) {
                this.socket.shutdownInput();
                this.socket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.closed = true;
        }
    }
}
