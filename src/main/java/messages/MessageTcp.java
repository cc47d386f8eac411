package messages;

/**
 * The first line a TCP client sends, so that the server reads it as a TCP connection.
 */
public class MessageTcp extends Message {
}
