package unnamed;

/**
 * Marks an entity that World.setup sorts into its triggers.
 */
public interface Hazard {
}
