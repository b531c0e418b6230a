package obrator;

/**
 * The state of one game, as a caller of the library defines it.
 */
public interface State {
}
