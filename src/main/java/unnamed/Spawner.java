package unnamed;

/**
 * Marks an entity that World.setup sorts into its spawners, beside BaseEntityImpl.
 */
public interface Spawner {
}
