package scotlandyard;

/**
 * What a move along an edge of the map uses up.
 */
public enum Ticket {
    Taxi, Bus, Underground
}
