package unnamed;

/**
 * Marks the row widgets that paint themselves fully; it declares no members.
 */
public interface Renderable {
}
