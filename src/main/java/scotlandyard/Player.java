package scotlandyard;

import java.util.List;

/**
 * A player, implemented by the calling program.
 */
public interface Player {

    /**
     * Asks the player for its move.
     * @param location The player's location.
     * @param moves The valid moves.
     * @return The move it picks from moves.
     */
    public Move notify(int location, List<Move> moves);
}
