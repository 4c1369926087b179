package unnamed;

/**
 * The game's sound effects; the MIDlet plays none, so it holds nothing.
 */
public class EffectSystem {
}
