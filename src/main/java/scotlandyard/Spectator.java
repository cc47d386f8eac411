package scotlandyard;

/**
 * Watches a game.
 */
public interface Spectator {

    /**
     * Tells of a move played.
     * @param move The move.
     */
    public void notify(Move move);
}
