/*
 * Runs a Server on a free port in a background thread for each test and checks, through its
 * messages queue and clients list, how it takes TCP clients, browser websocket clients and plain
 * sockets, and how it reports closed connections. next waits on the queue and asserts the client
 * id and message class of what comes out. send writes a raw HTTP request and reads the reply up to
 * the blank line ending its headers, giving null when the server closes first.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import messages.Message;
import messages.MessageClose;
import messages.MessageTcp;

public class ServerTest {

    private Server server;
    private Thread thread;
    private int port;

    @Before
    public void start() {
        // Port 0 lets the system pick a free port, which is read back from the server's socket.
        this.server = new Server(0);
        this.port = this.server.socket.getLocalPort();
        this.thread = new Thread(this.server);
        this.thread.start();
    }

    @After
    public void stop() {
        this.server.close();
    }

    private ClientMessage<Integer> next(Integer id, Class<? extends Message> type) throws InterruptedException {
        // The five-second wait makes a missing message fail the test instead of hanging it.
        ClientMessage<Integer> message = this.server.messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(message);
        assertEquals(id, message.getId());
        assertTrue(type.isInstance(message.getMessage()));
        return message;
    }

    @Test
    public void tcpClientsTalkBothWays() throws Exception {
        TcpMessenger first = new TcpMessenger("localhost", this.port);
        first.write(new MessageTcp());
        first.write(new MessageClose());
        first.write(new MessageTcp());
        // The first MessageTcp line marks the connection as TCP and is not queued; the two lines
        // after it arrive in order under id 0.
        next(0, MessageClose.class);
        next(0, MessageTcp.class);
        this.server.write(new MessageClose(), 0);
        assertTrue(first.read() instanceof MessageClose);

        TcpMessenger second = new TcpMessenger("localhost", this.port);
        second.write(new MessageClose());
        second.write(new MessageTcp());
        second.write(new MessageTcp());
        // Here the first line is a MessageClose, and the next message queued for id 1 is expected
        // to be a MessageTcp.
        next(1, MessageTcp.class);

        // A bare socket that starts with an empty line; it is still expected to produce a
        // MessageTcp under the next id, 2.
        new Socket("localhost", this.port).getOutputStream().write(("\n" + new MessageTcp() + "\n" + new MessageTcp() + "\n").getBytes());
        next(2, MessageTcp.class);
    }

    private String send(Socket browser, String request) throws IOException {
        browser.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
        String response = "";
        // Reads one byte at a time so that nothing past the headers is consumed; the char cast
        // suits the ASCII header text.
        while (!response.endsWith("\r\n\r\n")) {
            int next = browser.getInputStream().read();
            if (next < 0) {
                return null;
            }
            response += (char) next;
        }
        return response;
    }

    @Test
    public void browserClientTalksBothWays() throws Exception {
        Socket browser = new Socket("localhost", this.port);
        String response = send(browser, "GET /chat HTTP/1.1\r\nHost: localhost\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n");
        // The server must switch protocols and send back the accept value that belongs to the
        // request's key.
        assertTrue(response.startsWith("HTTP/1.1 101 Switching Protocols\r\n"));
        assertTrue(response.contains("Sec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=\r\n"));

        OutputStream out = browser.getOutputStream();
        FrameReader reader = new FrameReader(browser.getInputStream());
        WebsocketFrame text = new WebsocketFrame(new MessageTcp().toJSON());
        // Frames from a browser to the server are masked, so the test masks each one it sends.
        text.setMask(0x12345678);
        out.write(text.toByteArray());
        next(0, MessageTcp.class);
        this.server.write(new MessageClose(), 0);
        WebsocketFrame reply = reader.readFrame();
        assertTrue(reply.isTextFrame() && reply.isFinal());
        assertTrue(Message.fromJSON(reply.getPayloadAsString()) instanceof MessageClose);

        // A masked ping must be answered with a pong before anything else arrives.
        WebsocketFrame ping = new WebsocketFrame("ping".getBytes(), true, WebsocketFrame.kPing);
        ping.setMask(1);
        out.write(ping.toByteArray());
        assertTrue(reader.readFrame().isPongFrame());

        WebsocketFrame close = new WebsocketFrame(new byte[0], true, WebsocketFrame.kClose);
        close.setMask(1);
        out.write(close.toByteArray());
        // A close frame is echoed back, after which the server ends the connection and read gives
        // -1.
        assertTrue(reader.readFrame().isCloseFrame());
        assertEquals(-1, browser.getInputStream().read());
    }

    @Test
    public void requestWithoutKeyIsClosed() throws Exception {
        // With no websocket key the server closes without replying, so send sees end of stream and
        // gives null.
        assertNull(send(new Socket("localhost", this.port), "GET / HTTP/1.1\r\nHost: localhost\r\n\r\n"));
    }

    @Test
    public void closingQueuesMessageClose() throws Exception {
        // Writing to an id with no connection queues a MessageClose for that id.
        this.server.write(new MessageTcp(), 7);
        next(7, MessageClose.class);

        TcpMessenger client = new TcpMessenger("localhost", this.port);
        client.write(new MessageTcp());
        client.write(new MessageTcp());
        next(0, MessageTcp.class);
        // closeClient both queues a MessageClose and ends the connection, which the client sees as
        // null from read.
        this.server.closeClient(0);
        next(0, MessageClose.class);
        assertNull(client.read());
        assertTrue(client.isClosed());

        // A socket closed before sending any line still gets id 1 and a MessageClose, and its
        // entry in clients is closed.
        new Socket("localhost", this.port).close();
        next(1, MessageClose.class);
        assertTrue(this.server.clients.get(1).isClosed());

        // The port is already held, so this second server cannot listen; run returns at once on
        // this thread and leaves it closed.
        Server taken = new Server(this.port);
        taken.run();
        assertTrue(taken.isClosed());

        this.server.close();
        // Closing must end the first server's thread, given five seconds.
        this.thread.join(5000);
        assertTrue(!this.thread.isAlive() && this.server.isClosed());
    }
}
