package scotlandyard;

/**
 * A move of the player of one colour.
 */
public abstract class Move {

    protected Colour colour;

    public Move(Colour colour) {
        this.colour = colour;
    }

    public Colour getColour() {
        return this.colour;
    }
}
