import java.util.Arrays;
import java.util.Map;

import messages.MessageTcp;
import net.ClientMessage;
import net.ScotlandYardLocalModel;
import net.Server;
import net.TcpMessenger;
import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Player;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.Ticket;

/**
 * Does the calling program's part: a server and a TCP client that talk, then a small game.
 * Usage: java -cp <classes and dependencies> examples/Example.java <port>
 */
public class Example {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Server server = new Server(port);
        new Thread(server).start();

        TcpMessenger client = new TcpMessenger("localhost", port);
        client.write(new MessageTcp());
        client.write(new MessageTcp());
        ClientMessage<Integer> received = server.read();
        System.out.println("Server read from client " + received.getId() + ": " + received.getMessage());
        server.write(new MessageTcp(), received.getId());
        System.out.println("Client read: " + client.read());
        server.close();

        // The map: 1 - 2 - 3 - 4 - 5 by taxi, and 1 - 4 by bus
        ScotlandYardGraph graph = new ScotlandYardGraph();
        for (int location = 1; location < 5; location++) {
            graph.addEdge(location, location + 1, Ticket.Taxi);
        }
        graph.addEdge(1, 4, Ticket.Bus);

        // Both players pick the first of their valid moves
        Player firstMove = (location, moves) -> moves.get(0);
        ScotlandYardLocalModel model = new ScotlandYardLocalModel();
        model.initialise(1, Arrays.asList(false, false, true, false, false), graph, new MapQueue<>(), 0);
        model.join(firstMove, Colour.Black, 3, Map.of(Ticket.Taxi, 4, Ticket.Bus, 1));
        model.join(firstMove, Colour.Blue, 5, Map.of(Ticket.Taxi, 4, Ticket.Bus, 1));
        model.spectate(move -> System.out.println("Spectator saw: " + move));
        for (int round = 0; round < 3; round++) {
            model.startRound();
        }
        System.out.println("Winners: " + model.getWinningPlayers());
    }
}
