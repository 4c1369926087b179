package unnamed;

import java.util.Vector;

/**
 * The clips of a model, one per sequence, loaded once per model id. A clip keeps, for each frame,
 * the time at which it starts (bases) and its duration (offsets), and the clip's whole length.
 */
public class AnimationLibrary {
	// the model whose clips the pool's effect items play (UnitSpawner's units, sparks, flashes)
	public static final int EFFECTS = 11;

	public static class Clip {
		public int id;
		public int[] bases;
		public int[] offsets;
		public int length;
	}

	public int id;
	public AnimationSet model;
	public Clip[] clips;

	/**
	 * Libraries stay for the program's life; get finds one by a linear search over them.
	 */
	private static Vector loaded = new Vector();

	// null when there is no such model
	public static AnimationLibrary get(int id) {
		for (int i = 0; i < loaded.size(); i++) {
			AnimationLibrary lib = (AnimationLibrary) loaded.elementAt(i);
			if (lib.id == id)
				return lib;
		}
		// Config.load keeps the model itself; this library adds the clip timing on top of it.
		AnimationSet set = Config.load(id);
		if (set == null)
			return null;
		AnimationLibrary lib = new AnimationLibrary();
		lib.id = id;
		lib.model = set;
		lib.clips = new Clip[set.sequenceCount];
		for (int i = 0; i < set.sequenceCount; i++) {
			Sequence seq = set.sequences[i];
			Clip clip = new Clip();
			clip.id = seq.id;
			clip.bases = new int[seq.frameCount];
			clip.offsets = new int[seq.frameCount];
			for (int f = 0; f < seq.frameCount; f++) {
				// Bases are running sums: durations 200, 100, 300 give bases 0, 200, 300 and a
				// length of 600.
				clip.bases[f] = clip.length;
				clip.offsets[f] = seq.durations[f];
				clip.length += seq.durations[f];
			}
			lib.clips[i] = clip;
		}
		loaded.addElement(lib);
		return lib;
	}

	// index of the clip of the given sequence id, or -1
	public int find(int sequenceId) {
		for (int i = 0; i < clips.length; i++)
			if (clips[i].id == sequenceId)
				return i;
		return -1;
	}
}
