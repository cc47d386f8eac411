/*
 * Holds one player's changing game state: its Player, colour, current location and ticket counts.
 * The constructor copies the ticket map into a HashMap, so the game can change counts even when
 * handed an immutable map such as Map.of, and the caller's map stays unchanged.
 */
package scotlandyard;

import java.util.HashMap;
import java.util.Map;

/**
 * A player in a game: its colour, location and tickets.
 */
public class PlayerData {

    private Player player;
    private Colour colour;
    private Integer location;
    private Map<Ticket, Integer> tickets;

    public PlayerData(Player player, Colour colour, int location, Map<Ticket, Integer> tickets) {
        this.player = player;
        this.colour = colour;
        this.location = location;
        this.tickets = new HashMap<>(tickets);
    }

    public Player getPlayer() {
        return this.player;
    }

    public Colour getColour() {
        return this.colour;
    }

    public Integer getLocation() {
        return this.location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public Map<Ticket, Integer> getTickets() {
        return this.tickets;
    }
}
