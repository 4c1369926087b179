package unnamed;

/**
 * Marks an entity that World.setup sorts into its movers, beside ConfigurableEntity.
 */
public interface Walker {
}
