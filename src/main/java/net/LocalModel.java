/*
 * Operations of a game model held locally and driven from outside. It is set up from given game
 * parameters, players are placed and joined, spectators are added, and play advances through
 * turns, moves and rounds. Game over and winners are set by callers through their own methods.
 */
package net;

import java.util.List;
import java.util.Map;
import java.util.Set;

import scotlandyard.Colour;
import scotlandyard.MapQueue;
import scotlandyard.Move;
import scotlandyard.Player;
import scotlandyard.ScotlandYardGraph;
import scotlandyard.ScotlandYardView;
import scotlandyard.Spectator;
import scotlandyard.Ticket;
import scotlandyard.Token;

public interface LocalModel {

    /**
     * Takes the detective count, per-round flags, the board graph, a token queue and a game id.
     */
    public boolean initialise(Integer numberOfDetectives, List<Boolean> rounds, ScotlandYardGraph graph, MapQueue<Integer, Token> queue, Integer gameId);

    public void setPlayerLocation(Colour colour, int location);

    public boolean join(Player player, Colour colour, int location, Map<Ticket, Integer> tickets);

    public void spectate(Spectator spectator);

    public ScotlandYardView getView();

    public void setGameOver();

    public void setWinningPlayers(Set<Colour> winners);

    public void turn();

    public void playMove(Move move, Integer token);

    public void startRound();

    public List<Move> validMoves(Colour player);

}
