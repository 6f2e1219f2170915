/**
 * Final concrete subclass of GameMidlet that adds no members of its own.
 */
public final class ConquerStrategy extends GameMidlet {
}
