/*
 * Exercises ScotlandYardLocalModel on a small map with Mr X (Black) and one detective (Blue).
 * Every player in setUp records each location and move list it is asked about, and the spectator
 * records every move shown. The tests check valid moves against positions and tickets, a round of
 * turns that uses up tickets and ends with Mr X winning, and that game-over and winners can be set
 * directly on the model.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.MovePass;
import scotlandyard.Player;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.Ticket;

public class ScotlandYardLocalModelTest {

    private ScotlandYardLocalModel model;
    private List<String> asked;
    private List<String> seen;

    @Before
    public void setUp() {
        // 1 - 2 by taxi, 2 - 3 by bus, 3 - 4 by taxi, 0 - 3 by taxi
        ScotlandYardGraph graph = new ScotlandYardGraph();
        graph.addEdge(1, 2, Ticket.Taxi);
        graph.addEdge(2, 3, Ticket.Bus);
        graph.addEdge(3, 4, Ticket.Taxi);
        graph.addEdge(0, 3, Ticket.Taxi);
        this.asked = new ArrayList<>();
        this.seen = new ArrayList<>();
        Player firstMove = (location, moves) -> {
            this.asked.add(location + " " + moves);
            return moves.get(0);
        };
        this.model = new ScotlandYardLocalModel();
        // One detective and three round flags: the second test relies on Mr X getting two moves.
        this.model.initialise(1, Arrays.asList(false, true, false), graph, new MapQueue<>(), 0);
        // Blue joins before Black, yet the asked list in the round test shows Black moving first.
        assertTrue(this.model.join(firstMove, Colour.Blue, 4, Map.of(Ticket.Taxi, 2)));
        assertTrue(this.model.join(firstMove, Colour.Black, 2, Map.of(Ticket.Taxi, 1, Ticket.Bus, 1)));
        // A second Black is refused as a duplicate colour, and Green because the one detective
        // place is taken.
        assertFalse(this.model.join(firstMove, Colour.Black, 1, Map.of()));
        assertFalse(this.model.join(firstMove, Colour.Green, 1, Map.of()));
        this.model.spectate(move -> this.seen.add(move.toString()));
    }

    @Test
    public void validMovesFollowTheMapAndTickets() {
        // Moves come in the order the edges were added: 2 to 1 by taxi, then 2 to 3 by bus.
        assertEquals("[Black takes Taxi to 1, Black takes Bus to 3]", this.model.validMoves(Colour.Black).toString());
        this.model.setPlayerLocation(Colour.Blue, 1);
        // Blue on 1 blocks the taxi move; Blue on 3 next blocks the bus move instead.
        assertEquals("[Black takes Bus to 3]", this.model.validMoves(Colour.Black).toString());
        this.model.setPlayerLocation(Colour.Blue, 3);
        assertEquals("[Black takes Taxi to 1]", this.model.validMoves(Colour.Black).toString());
        // From 3 Blue can take taxis to 4 and 0, but not the bus edge to 2, as Blue holds no bus
        // ticket.
        assertEquals("[Blue takes Taxi to 4, Blue takes Taxi to 0]", this.model.validMoves(Colour.Blue).toString());
        this.model.setPlayerLocation(Colour.Black, 0);
        // Location 0's only edge leads to 3, where Blue stands, so a pass is the one move left.
        assertEquals("[Black passes]", this.model.validMoves(Colour.Black).toString());
        this.model.setPlayerLocation(Colour.Blue, 5);
        // Location 5 has no edges at all, which also leaves only a pass.
        assertEquals("[Blue passes]", this.model.validMoves(Colour.Blue).toString());
    }

    @Test
    public void roundsAskEachPlayerInTurnAndUseTickets() {
        this.model.startRound();
        // Each Player picks its first move: Black takes the taxi to 1, and Blue at 4 is offered
        // only the taxi to 3.
        assertEquals(Arrays.asList("2 [Black takes Taxi to 1, Black takes Bus to 3]", "4 [Blue takes Taxi to 3]"), this.asked);
        assertEquals(Arrays.asList("Black takes Taxi to 1", "Blue takes Taxi to 3"), this.seen);
        // Black at 1 has used its one taxi ticket, and 1's only edge needs a taxi.
        assertEquals("[Black passes]", this.model.validMoves(Colour.Black).toString());
        assertTrue(this.model.getWinningPlayers().isEmpty());

        // Black's second move is applied without asking its Player; the following turn asks Blue
        // at 3, which goes to 4 and leaves Black free at 1 with the rounds used up.
        this.model.playMove(MovePass.instance(Colour.Black), 0);
        this.model.turn();
        assertEquals("3 [Blue takes Taxi to 4, Blue takes Taxi to 0]", this.asked.get(2));
        assertEquals(Set.of(Colour.Black), this.model.getWinningPlayers());
    }

    @Test
    public void mirroredGameEndsWhenTold() {
        // Blue standing on Black's location makes Blue the winner, yet isGameOver stays false
        // until setGameOver is called.
        this.model.setPlayerLocation(Colour.Blue, 2);
        assertEquals(Set.of(Colour.Blue), this.model.getWinningPlayers());
        assertFalse(this.model.isGameOver());
        this.model.setGameOver();
        assertTrue(this.model.isGameOver());
        // Once over, a round asks no player at all.
        this.model.startRound();
        assertTrue(this.asked.isEmpty());
        // Set winners replace the ones that the positions would give.
        this.model.setWinningPlayers(Set.of(Colour.Black));
        assertEquals(Set.of(Colour.Black), this.model.getWinningPlayers());
    }
}
