package scotlandyard;

import java.util.Set;

/**
 * What players and spectators may see of a game.
 */
public interface ScotlandYardView {

    /**
     * @return Returns true if the game is over.
     */
    public boolean isGameOver();

    /**
     * @return The colours that won, empty while the game goes on.
     */
    public Set<Colour> getWinningPlayers();
}
