package scotlandyard;

/**
 * The players' colours, in the order they take turns: Black is Mr X, the others are detectives.
 */
public enum Colour {
    Black, Blue, Green, Red, White, Yellow
}
