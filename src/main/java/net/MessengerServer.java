package net;

import messages.Message;

public interface MessengerServer<T> extends Runnable {

    /**
     * Listens and blocks the thread until a message has been received.
     * Message is decoded and returned.
     */
    public ClientMessage<T> read();

    /**
     * Writes a message to the connected client.
     * @param message The message to send.
     */
    public void write(Message message, T id);

    /**
     * Closes the connection.
     */
    public void close();

    /**
     * Closes a client connection.
     */
    public void closeClient(T id);

    /**
     * @return Returns true if the connection is closed.
     */
    public boolean isClosed();
}
