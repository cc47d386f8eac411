/*
 * Extends ScotlandYard as a LocalModel whose state is set from outside. The constructor passes
 * empty values to the superclass, and initialise fills the inherited fields. Game over and winners
 * are whatever setGameOver and setWinningPlayers last recorded, with the superclass's winners used
 * while none are recorded.
 */
package net;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Move;
import scotlandyard.MovePass;
import scotlandyard.ScotlandYard;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardView;
import scotlandyard.Token;

public class ScotlandYardLocalModel extends ScotlandYard implements LocalModel {

    protected boolean gameOver;
    private Set<Colour> winners;

    public ScotlandYardLocalModel() {
        // Zero and nulls go to the superclass here, so initialise must run before any other
        // method, since it sets the graph, queue and player lists.
        super(0, null, null, null, null);
    }

    @Override
    public boolean initialise(Integer numberOfDetectives,
                              List<Boolean> rounds,
                              ScotlandYardGraph graph,
                              MapQueue<Integer, Token> queue,
                              Integer gameId) {
        this.queue = queue;
        this.gameId = gameId;
        this.random = new Random();
        this.graph = graph;
        // Counts the detectives plus one more player.
        this.noOfPlayers = numberOfDetectives + 1;
        this.players = new ArrayList<>();
        this.spectators = new ArrayList<>();
        this.mrXLocation = 0;
        this.round = 0;
        this.rounds = rounds;
        this.gameOver = false;
        winners = new HashSet<>();
        return true;
    }

    public void setPlayerLocation(Colour colour, int location) {
        this.getPlayer(colour).setLocation(location);
    }

    public ScotlandYardView getView() {
        return this;
    }

    @Override
    public void setGameOver() {
        gameOver = true;
    }

    @Override
    public List<Move> validMoves(Colour player) {
        // A Black player at location 0 gets only a pass move, instead of the superclass's move
        // list.
        if (player.equals(Colour.Black) && this.getPlayer(player).getLocation().equals(0)) {
            List<Move> moves = new ArrayList<>();
            moves.add(MovePass.instance(player));
            return moves;
        }
        return super.validMoves(player);
    }

    @Override
    public void setWinningPlayers(Set<Colour> winners) {
        this.winners = winners;
    }

    @Override
    public Set<Colour> getWinningPlayers() {
        // An empty set, which is the state after initialise, defers to the superclass's own
        // computation.
        if (winners.size() == 0) {
            return super.getWinningPlayers();
        }
        return winners;
    }

    @Override
    public boolean isGameOver() {
        return gameOver;
    }

    @Override
    public void playMove(Move move, Integer token) {
        // Plays the move, then advances the turn to the next player.
        play(move);
        nextPlayer();
    }
}
