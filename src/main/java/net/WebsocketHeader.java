/*
 * Parses a WebSocket opening handshake request and builds the 101 Switching Protocols reply. The
 * constructor splits the text into lines and records the first word of the first line as the type.
 * It maps every line of the form name, optional colon, space, value into a case-insensitive map.
 * getResponse reads the HTTP version and Sec-WebSocket-Key from that map, and echoes Upgrade and
 * Connection when present.
 */
package net;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.DatatypeConverter;

public class WebsocketHeader {

    private Map<String, String> data;
    private String type;

    public WebsocketHeader(String string) {
        String[] lines = string.split("\r?\n");
        // The pattern splits at the first space, with an optional colon before it: "Upgrade:
        // websocket" gives Upgrade to websocket, and "GET /chat HTTP/1.1" gives GET to "/chat
        // HTTP/1.1".
        this.data = makeMap(lines, ":? ");
        this.type = null;
        if (lines.length > 0) {
            String[] parts = lines[0].split(" ", 2);
            if (parts.length > 0) {
                this.type = parts[0];
            }
        }
    }

    public String getType() {
        return this.type;
    }

    public String getValue(String key) {
        return this.data.get(key);
    }

    public Map<String, String> makeMap(String[] lines, String regex) {
        // Names are matched without regard to case, so a lower-case sec-websocket-key header is
        // found too.
        Map<String, String> lineData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String line: lines) {
            String[] parts = line.split(regex, 2);
            // Lines with no separator, such as the blank line ending the request, are skipped.
            if (parts.length == 2) {
                lineData.put(parts[0], parts[1]);
            }
        }
        return lineData;
    }

    public String getResponse() throws NoSuchAlgorithmException {
        // The request line's remainder, for example "/chat HTTP/1.1", is split on spaces and then
        // on "/", giving HTTP to 1.1. With no such token, null is returned.
        String head = data.get(type);
        Map<String, String> headData = makeMap(head.split(" "), "/");
        String httpVersion = headData.get("HTTP");
        if (httpVersion == null) {
            return null;
        }

        String upgrade = data.get("Upgrade");
        String connection = data.get("Connection");
        String key = data.get("Sec-WebSocket-Key");
        if (key == null) {
            return null;
        }
        String acceptKey = makeAcceptKey(key);

        String response = "HTTP/" + httpVersion + " 101 Switching Protocols\r\n";
        if (upgrade != null) {
            response += "Upgrade: " + upgrade + "\r\n";
        }
        if (connection != null) {
            response += "Connection: " + connection + "\r\n";
        }
        // The blank line ends the response headers.
        response += "Sec-WebSocket-Accept: " + acceptKey + "\r\n\r\n";
        return response;
    }

    /**
     * Appends the fixed handshake GUID to the client key, hashes the result with SHA-1, and
     * Base64-encodes the 20-byte digest.
     */
    public String makeAcceptKey(String key) throws NoSuchAlgorithmException {
        String magicString = key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        byte[] byteArray = magicString.getBytes(Charset.forName("UTF-8"));
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        byte[] hash = messageDigest.digest(byteArray);
        return DatatypeConverter.printBase64Binary(hash);
    }
}
