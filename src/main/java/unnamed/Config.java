package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.MorphingMesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Reads the models, /model<id>.txt, with blank meshes, and keeps each one once read. A model file
 * is words and numbers split by white space, '#' starting a comment to the line's end:
 *
 * <pre>
 * morphing 0              # 1: morphing meshes, one set per sequence frame
 * meshes 3 1              # mesh count (the frames' mesh indices) and parts per mesh
 * bounds -8 0 -8 8 8 8    # pose box in world units: min x y z, max x y z
 * sequence 9 2            # sequence id and frame count, then a mesh index and a duration
 * 0 200                   # (ms) per frame
 * 1 200
 * </pre>
 */
public class Config {
	/** Model ids run from 0 to 63; a model's configIndex is its id. */
	public static boolean[] morphing = new boolean[64];
	/**
	 * Null until the first read, and again after a failed one, so a bad file is read anew on each
	 * load.
	 */
	private static AnimationSet[] models = new AnimationSet[64];

	/**
	 * Returns the model with this id, or null when there is no such model or its file is bad.
	 */
	public static AnimationSet load(int id) {
		if (id < 0 || id >= models.length)
			return null;
		// The lock makes loads of one id on several threads read the file only once.
		synchronized (models) {
			if (models[id] == null)
				models[id] = read(id);
			return models[id];
		}
	}

	private static AnimationSet read(int id) {
		Vector words = readWords("/model" + id + ".txt");
		if (words == null)
			return null;
		try {
			AnimationSet set = new AnimationSet();
			set.id = id;
			set.configIndex = id;
			Vector sequences = new Vector();
			boolean morph = false;
			int parts = 1;
			int at = 0;
			while (at < words.size()) {
				String key = (String) words.elementAt(at++);
				// Keys may come in any order and may repeat: a later one overrides, and each
				// sequence adds one.
				if (key.equals("morphing")) {
					morph = number(words, at++) != 0;
				} else if (key.equals("meshes")) {
					// (int) truncates: 2.9 gives 2.
					set.meshCount = (int) number(words, at++);
					parts = (int) number(words, at++);
				} else if (key.equals("bounds")) {
					set.poseBounds = new Bounds();
					set.poseBounds.min.set(new Vector3(number(words, at), number(words, at + 1), number(words, at + 2)));
					set.poseBounds.max.set(new Vector3(number(words, at + 3), number(words, at + 4), number(words, at + 5)));
					at += 6;
				} else if (key.equals("sequence")) {
					Sequence s = new Sequence();
					s.id = (int) number(words, at++);
					// A negative frame count makes the arrays throw, and the catch then returns
					// null.
					s.frameCount = (int) number(words, at++);
					s.frames = new int[s.frameCount];
					s.durations = new int[s.frameCount];
					for (int i = 0; i < s.frameCount; i++) {
						s.frames[i] = (int) number(words, at++);
						s.durations[i] = (int) number(words, at++);
					}
					sequences.addElement(s);
				} else {
					// Any other word, including a number where a key is expected, rejects the
					// whole file.
					return null;
				}
			}
			set.sequenceCount = sequences.size();
			set.sequences = new Sequence[set.sequenceCount];
			sequences.copyInto(set.sequences);
			// A usable model needs a sequence, a mesh, a part and a pose box.
			if (set.sequenceCount == 0 || set.meshCount <= 0 || parts <= 0 || set.poseBounds == null)
				return null;
			set.meshes = new Mesh[set.meshCount][parts];
			for (int m = 0; m < set.meshCount; m++) {
				for (int p = 0; p < parts; p++)
					set.meshes[m][p] = blankMesh();
			}
			for (int i = 0; i < set.sequenceCount; i++) {
				for (int f = 0; f < set.sequences[i].frameCount; f++) {
					// Every frame's mesh index must lie in 0..meshCount-1, so that meshes[frame]
					// stays in range.
					if (set.sequences[i].frames[f] < 0 || set.sequences[i].frames[f] >= set.meshCount)
						return null;
				}
			}
			if (morph) {
				set.morphMeshes = new MorphingMesh[set.sequenceCount][][];
				set.morphWeights = new float[set.sequenceCount][][];
				for (int i = 0; i < set.sequenceCount; i++) {
					int frames = set.sequences[i].frameCount;
					set.morphMeshes[i] = new MorphingMesh[frames][parts];
					set.morphWeights[i] = new float[frames][parts];
					for (int f = 0; f < frames; f++) {
						for (int p = 0; p < parts; p++) {
							set.morphMeshes[i][f][p] = new MorphingMesh(new VertexBuffer(), new VertexBuffer[] { new VertexBuffer() },
									new TriangleStripArray(0, new int[] { 3 }), new Appearance());
						}
					}
				}
			}
			// Set only on success, so a bad file leaves the flag as it was.
			morphing[id] = morph;
			return set;
		} catch (Exception e) {
			// A number missing or not a number: the file is bad.
			return null;
		}
	}

	/**
	 * A placeholder for missing art: one empty triangle strip with a blank appearance.
	 */
	static Mesh blankMesh() {
		return new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 3 }), new Appearance());
	}

	static float number(Vector words, int at) {
		// parseFloat throws on a word that is not a number, and elementAt throws past the last
		// word; read catches both.
		return Float.parseFloat((String) words.elementAt(at));
	}

	/**
	 * Reads a resource as its words (split by white space, '#' comments left out), or null when
	 * there is no such resource.
	 */
	static Vector readWords(String name) {
		InputStream in = Config.class.getResourceAsStream(name);
		if (in == null)
			return null;
		Vector words = new Vector();
		StringBuffer word = new StringBuffer();
		try {
			boolean comment = false;
			for (int b = in.read(); ; b = in.read()) {
				// White space and '#' end a word, and a '#' inside a comment is plain text. Only
				// '\n' ends a comment; a lone '\r' does not.
				if (b == -1 || b == '\n' || b == '\r' || b == ' ' || b == '\t' || (b == '#' && !comment)) {
					if (word.length() != 0)
						words.addElement(word.toString());
					word.setLength(0);
					if (b == '#')
						comment = true;
					else if (b == '\n')
						comment = false;
					if (b == -1)
						break;
				} else if (!comment) {
					// Each byte becomes one char, so only single-byte text reads as written.
					word.append((char) b);
				}
			}
			in.close();
		} catch (Exception e) {
			// A read error drops every word read so far.
			return null;
		}
		return words;
	}
}
