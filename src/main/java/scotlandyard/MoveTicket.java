package scotlandyard;

/**
 * A move to a target location that uses up one ticket.
 */
public class MoveTicket extends Move {

    private int target;
    private Ticket ticket;

    public MoveTicket(Colour colour, int target, Ticket ticket) {
        super(colour);
        this.target = target;
        this.ticket = ticket;
    }

    public int getTarget() {
        return this.target;
    }

    public Ticket getTicket() {
        return this.ticket;
    }

    @Override
    public String toString() {
        return this.colour + " takes " + this.ticket + " to " + this.target;
    }
}
