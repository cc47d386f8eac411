/*
 * Accepts TCP clients on one port and funnels every client's messages into a single blocking
 * queue, each tagged with its connection id. run loops on accept, registers each socket under an
 * increasing id starting at 0, and starts a thread per Connection. Each Connection looks at its
 * first line to choose a WebSocket or line-based TCP messenger, then feeds decoded messages into
 * the shared queue. read takes from that queue and write routes by id. Closing a connection, or
 * writing to an unknown id, posts a MessageClose for that id.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import messages.Message;
import messages.MessageClose;
import messages.MessageTcp;

public class Server implements MessengerServer<Integer>, Runnable {
    
    protected ServerSocket socket;
    /**
     * Connections by id, shared between the accept loop and callers of write and closeClient.
     */
    protected Map<Integer, Connection> clients;
    /**
     * Shared with every Connection: each one puts its messages here, and read takes them.
     */
    protected BlockingQueue<ClientMessage<Integer>> messages;
    protected boolean closed;
    private Integer connectionId;
    
    public Server(Integer port) {
        try {
            this.socket =  new ServerSocket(port);
            this.clients = new ConcurrentHashMap<>();
            this.messages = new LinkedBlockingQueue<>();
            this.closed = !socket.isBound() || socket.isClosed();
            this.connectionId = 0;
        } catch (IOException e) {
            // A failed bind marks the server closed, so run returns at once and socket stays null.
            this.closed = true;
            System.err.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Blocks until any client message is queued, and returns null if the thread is interrupted
     * while waiting.
     */
    public ClientMessage<Integer> read() {
        ClientMessage<Integer> input = null;
        try {
            input = messages.take();
        } catch (InterruptedException e) {
            System.err.println(e);
            e.printStackTrace();
        }
        return input;
    }

    public void write(Message message, Integer id) {
        try {
            Connection connection = clients.get(id);
            // An unknown id puts a MessageClose in the inbound queue, so the reader of the queue
            // learns the client is gone.
            if (connection == null) {
                messages.put(new ClientMessage<>(id, new MessageClose()));
            } else {
                connection.write(message);
            }
        } catch (InterruptedException e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    public void close() {
        for (Connection connection : clients.values()) {
            connection.close();
        }
        try {
            // closed is set before the socket closes, so the accept loop, woken by the resulting
            // IOException, sees the flag and stops.
            this.closed = true;
            socket.close();
        } catch (IOException e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    public void closeClient(Integer id) {
        Connection connection = clients.get(id);
        if (connection != null) {
            connection.close();
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void run() {
        while(!closed) {
            try {
                // accept blocks until a client connects. The Connection gets the current id and
                // the shared queue, then the id is bumped so no two connections share one.
                Connection client = new Connection(this.socket.accept(), this.connectionId, messages);
                this.clients.put(this.connectionId, client);
                new Thread(client).start();
                this.connectionId += 1;
            } catch (IOException e) {
                System.err.println(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-socket reader thread that picks the protocol from the first line, then passes reads,
     * writes and close on to the chosen Messenger.
     */
    public class Connection implements Messenger, Runnable {

        private Messenger messenger;
        private Socket socket;
        private Integer connectionId;
        private BlockingQueue<ClientMessage<Integer>> messages;
        private BufferedReader reader;
        private boolean closed;

        public Connection(Socket socket, Integer connectionId, BlockingQueue<ClientMessage<Integer>> messages) {
            try {
                this.messenger = null;
                this.socket = socket;
                this.connectionId = connectionId;
                this.messages = messages;
                this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            } catch(Exception e) {
                System.err.println(e);
                e.printStackTrace();
            }
        }

        /**
         * Until a messenger is chosen, every call returns null. It peeks at the first line with
         * mark and reset, and a line starting with GET hands the rewound reader to a
         * WebsocketMessenger so it still sees the handshake. Any other line is consumed and parsed
         * as JSON; only a MessageTcp selects a TcpMessenger, and that first message is not passed
         * on. End of stream closes the connection.
         */
        public Message read() {
            if (messenger != null) {
                return messenger.read();
            }
            try {
                reader.mark(30);
                String line = reader.readLine();
                reader.reset();
                if (line == null) {
                    close();
                    return null;
                }
                if (isWebsocketHeader(line)) {
                    messenger = new WebsocketMessenger(socket, reader);
                } else {
                    // Consumes the peeked line, since it was a plain message rather than a
                    // handshake.
                    reader.readLine();
                    Message message = Message.fromJSON(line);
                    if (message instanceof MessageTcp) {
                        messenger = new TcpMessenger(socket, reader);
                    }
                }
            } catch(Exception e) {
                System.err.println(e);
                e.printStackTrace();
            }
            return null;
        }

        private boolean isWebsocketHeader(String line) {
            return line.startsWith("GET");
        }

        public void write(Message message) {
            System.out.println("Server write: " + message);
            if (this.messenger != null) {
                this.messenger.write(message);
            }
        }

        /**
         * Posts a MessageClose for this id before closing the messenger and socket, so whoever
         * reads the queue is told of the disconnect.
         */
        public void close() {
            try {
                this.closed = true;
                this.messages.put(new ClientMessage<>(this.connectionId, new MessageClose()));
                if (this.messenger != null && !this.messenger.isClosed()) {
                    this.messenger.close();
                }
                this.socket.close();
            } catch (InterruptedException | IOException e) {
                System.err.println(e);
                e.printStackTrace();
            }
        }

        /**
         * Once a messenger exists, its state decides; before that, only this connection's own flag
         * does.
         */
        public boolean isClosed() {
            if (this.messenger != null) {
                return this.messenger.isClosed();
            }
            return this.closed;
        }

        /**
         * Loops until closed, queueing each non-null message tagged with this connection's id; the
         * null reads during protocol detection are skipped.
         */
        public void run() {
            while (!isClosed()) {
                try {
                    Message message = this.read();
                    if (message == null) {
                        continue;
                    }
                    ClientMessage<Integer> clientMessage = new ClientMessage<>(this.connectionId, message);
                    this.messages.put(clientMessage);
                } catch (InterruptedException e) {
                    System.err.println(e);
                    e.printStackTrace();
                }
            }
        }
    }
}
