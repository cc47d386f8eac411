package scotlandyard;

/**
 * A token that the game's queue holds for each move; the game only stores it.
 */
public class Token {
}
