/*
 * Checks that fromJSON gives null for text that is not JSON, lacks a type, names no known class,
 * or names the abstract base.
 */
package messages;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MessageTest {

    @Test
    public void textThatIsNoKnownMessageGivesNull() {
        assertNull(Message.fromJSON("not json"));
        assertNull(Message.fromJSON("{}"));
        assertNull(Message.fromJSON("{\"type\":\"MessageNone\"}"));
        assertNull(Message.fromJSON("{\"type\":\"Message\"}"));
    }
}
