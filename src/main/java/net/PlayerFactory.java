/*
 * Supplies a player for a colour given a view and host, a list of spectators, and two hooks, ready
 * and finish.
 */
package net;

import java.util.List;

import scotlandyard.Colour;
import scotlandyard.Player;
import scotlandyard.ScotlandYardView;
import scotlandyard.Spectator;

public interface PlayerFactory {
    Player getPlayer(Colour colour, ScotlandYardView view, String host);
    List<Spectator> getSpectators(ScotlandYardView view);
    void ready();
    void finish();
}
