/*
 * A move that stays put; the constructor is private, so instance makes a new one on each call.
 */
package scotlandyard;

/**
 * A move that stays put.
 */
public class MovePass extends Move {

    private MovePass(Colour colour) {
        super(colour);
    }

    public static MovePass instance(Colour colour) {
        return new MovePass(colour);
    }

    @Override
    public String toString() {
        return this.colour + " passes";
    }
}
