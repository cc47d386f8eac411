package net;

import messages.Message;

/**
 *
 * @see TcpMessenger
 * @see WebsocketMessenger
 */
public interface Messenger {

    /**
     * Listens and blocks the thread until a message has been received.
     * Message is decoded and returned.
     */
    public Message read();

    /**
     * Writes a message to the connected client.
     * @param message The message to send.
     */
    public void write(Message message);

    /**
     * Closes the connection.
     */
    public void close();

    /**
     * @return Returns true if the connection is closed.
     */
    public boolean isClosed();
}
