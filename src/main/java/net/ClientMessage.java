/*
 * Pairs a message with the id of the client it concerns, as the server's incoming queue holds
 * them.
 */
package net;

import messages.Message;

public class ClientMessage<T> {

    private T id;
    private Message message;

    public ClientMessage(T id, Message message) {
        this.id = id;
        this.message = message;
    }

    public T getId() {
        return this.id;
    }

    public Message getMessage() {
        return this.message;
    }
}
