/*
 * Runs a game by turns: join places players in colour order, turn asks the current player to pick
 * from validMoves and play applies the pick, and startRound gives each player one turn while
 * isGameOver is false. State shared by these methods is the players list, the currentPlayer index
 * into it, and round, which only Mr X's moves advance. The queue, game id and random source are
 * only stored here.
 */
package scotlandyard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A game: Mr X (Black) hides on the map and the detectives chase him, each move using up a ticket.
 */
public class ScotlandYard implements ScotlandYardView {

    protected MapQueue<Integer, Token> queue;
    protected Integer gameId;
    protected Random random;
    protected ScotlandYardGraph graph;
    protected int noOfPlayers;
    protected List<PlayerData> players;
    protected List<Spectator> spectators;
    /**
     * Mr X's last revealed location: 0 until a round whose flag is true, then set after each such
     * move.
     */
    protected int mrXLocation;
    protected int round;
    /**
     * Flag i says whether Mr X is revealed after his i-th move; play reads the flag after
     * incrementing round, so with n flags Mr X gets n - 1 moves before roundsUsed holds.
     */
    protected List<Boolean> rounds;
    protected int currentPlayer;

    public ScotlandYard(int numberOfDetectives, List<Boolean> rounds, ScotlandYardGraph graph, MapQueue<Integer, Token> queue, Integer gameId) {
        this.queue = queue;
        this.gameId = gameId;
        this.random = new Random();
        this.graph = graph;
        // Counts Mr X as well as the detectives; join refuses any player past this number.
        this.noOfPlayers = numberOfDetectives + 1;
        this.players = new ArrayList<>();
        this.spectators = new ArrayList<>();
        this.mrXLocation = 0;
        this.round = 0;
        this.rounds = rounds;
        this.currentPlayer = 0;
    }

    public boolean join(Player player, Colour colour, int location, Map<Ticket, Integer> tickets) {
        if (getPlayer(colour) != null || this.players.size() >= this.noOfPlayers) {
            return false;
        }
        // Players are kept in the order of their colours, which is the order of their turns
        int index = 0;
        // Inserts before the first player of a later colour; with Blue already joined, Black goes
        // in at index 0, so Mr X moves first whatever the join order.
        while (index < this.players.size() && this.players.get(index).getColour().compareTo(colour) < 0) {
            index++;
        }
        this.players.add(index, new PlayerData(player, colour, location, tickets));
        return true;
    }

    public void spectate(Spectator spectator) {
        this.spectators.add(spectator);
    }

    public PlayerData getPlayer(Colour colour) {
        for (PlayerData player : this.players) {
            if (player.getColour().equals(colour)) {
                return player;
            }
        }
        return null;
    }

    public List<Move> validMoves(Colour colour) {
        // The colour must have joined, since getPlayer gives null otherwise.
        PlayerData player = getPlayer(colour);
        List<Move> moves = new ArrayList<>();
        for (ScotlandYardGraph.Edge edge : this.graph.getEdgesFrom(player.getLocation())) {
            // An edge needs at least one ticket of its kind left and a target no detective holds;
            // Mr X's own location never blocks. With Black at 2 and Blue at 1, the taxi edge 2 to
            // 1 is dropped.
            if (player.getTickets().getOrDefault(edge.ticket(), 0) > 0 && !detectiveAt(edge.target())) {
                moves.add(new MoveTicket(colour, edge.target(), edge.ticket()));
            }
        }
        // A pass is offered only when no ticket move exists, so every player always has at least
        // one move to pick.
        if (moves.isEmpty()) {
            moves.add(MovePass.instance(colour));
        }
        return moves;
    }

    private boolean detectiveAt(int location) {
        for (PlayerData player : this.players) {
            if (!player.getColour().equals(Colour.Black) && player.getLocation().equals(location)) {
                return true;
            }
        }
        return false;
    }

    protected void play(Move move) {
        PlayerData player = getPlayer(move.getColour());
        // A pass changes neither location nor tickets, but below it still advances Mr X's round
        // and reaches the spectators.
        if (move instanceof MoveTicket ticketMove) {
            player.setLocation(ticketMove.getTarget());
            player.getTickets().merge(ticketMove.getTicket(), -1, Integer::sum);
        }
        if (move.getColour().equals(Colour.Black)) {
            this.round += 1;
            // Round 1 reads the second flag, as index 0 stands for the start.
            if (this.rounds.get(this.round)) {
                this.mrXLocation = player.getLocation();
            }
        }
        for (Spectator spectator : this.spectators) {
            spectator.notify(move);
        }
    }

    protected void nextPlayer() {
        this.currentPlayer = (this.currentPlayer + 1) % this.players.size();
    }

    public void turn() {
        PlayerData player = this.players.get(this.currentPlayer);
        // Whatever move the Player returns is played as given; it is not compared with the offered
        // list.
        play(player.getPlayer().notify(player.getLocation(), validMoves(player.getColour())));
        nextPlayer();
    }

    public void startRound() {
        // Game over is checked before each turn, so a round stops at once when Mr X is caught or
        // the rounds run out, and never gives more than one turn per player.
        for (int i = 0; i < this.players.size() && !isGameOver(); i++) {
            turn();
        }
    }

    private boolean mrXCaught() {
        // Mr X is caught when any detective stands on his location; Black must have joined.
        return detectiveAt(getPlayer(Colour.Black).getLocation());
    }

    private boolean roundsUsed() {
        // With 3 flags, round reaches 2 after Mr X's second move; the detectives still finish that
        // round, and the game ends only once the turn comes back to Black.
        return this.round == this.rounds.size() - 1 && this.players.get(this.currentPlayer).getColour().equals(Colour.Black);
    }

    public boolean isGameOver() {
        return mrXCaught() || roundsUsed();
    }

    public Set<Colour> getWinningPlayers() {
        Set<Colour> winners = new HashSet<>();
        // Capture is checked first, so it wins over used-up rounds; while neither holds the set is
        // empty.
        if (mrXCaught()) {
            for (PlayerData player : this.players) {
                winners.add(player.getColour());
            }
            winners.remove(Colour.Black);
        } else if (roundsUsed()) {
            winners.add(Colour.Black);
        }
        return winners;
    }
}
