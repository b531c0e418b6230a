package obrator;

/**
 * The rules that apply to a game's state, as a caller of the library defines them.
 */
public interface Rules<S extends State> {
}
