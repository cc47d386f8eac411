package messages;

/**
 * Queued by the server for a client whose connection is closed or missing.
 */
public class MessageClose extends Message {
}
