package unnamed;

import java.util.Vector;

/**
 * The level's space as cells (axis-aligned boxes in 16.16 fixed point) and the entities linked into
 * them, one list per cell for each of the two link slots.
 */
public class CollisionWorld {
	public Vector cells = new Vector();
	/** linked[slot] holds one Vector of entities per cell. */
	private Vector[] linked = { new Vector(), new Vector() };

	private long[] delta = new long[3];
	private long[] probe = new long[3];

	/**
	 * Adds a cell from its corners in world units and returns its index.
	 */
	public int addCell(Vector3 min, Vector3 max) {
		Bounds box = new Bounds();
		box.min.set(min);
		box.max.set(max);
		cells.addElement(box);
		linked[0].addElement(new Vector());
		linked[1].addElement(new Vector());
		return cells.size() - 1;
	}

	/**
	 * Returns the index of the cell holding the point (faces included), or -1 when no cell holds
	 * it. The hint cell is tried first. The flag and the slot do not change the answer: both link
	 * slots use the same cells.
	 */
	public int add(Vector3 pos, int hint, boolean flag, int slot) {
		// To 16.16: x 1.5 becomes 98304. The cast truncates toward zero.
		probe[0] = (long) (pos.values[0] * 65536.0f);
		probe[1] = (long) (pos.values[1] * 65536.0f);
		probe[2] = (long) (pos.values[2] * 65536.0f);
		return find(probe, hint);
	}

	public void link(int cell, Entity e, int slot) {
		Vector list = (Vector) linked[slot].elementAt(cell);
		// Linking twice keeps one entry.
		if (!list.contains(e))
			list.addElement(e);
	}

	public void unlink(int cell, Entity e, int slot) {
		((Vector) linked[slot].elementAt(cell)).removeElement(e);
	}

	private int find(long[] p, int hint) {
		if (hint >= 0 && hint < cells.size() && holds(hint, p))
			return hint;
		for (int i = 0; i < cells.size(); i++) {
			if (holds(i, p))
				return i;
		}
		return -1;
	}

	private boolean holds(int cell, long[] p) {
		Bounds b = (Bounds) cells.elementAt(cell);
		for (int k = 0; k < 3; k++) {
			// Faces count as inside, so a point on a shared face is in both cells; find returns
			// the hint or the lowest index.
			if (p[k] < b.min.v[k] || p[k] > b.max.v[k])
				return false;
		}
		return true;
	}

	/**
	 * Moves box (relative to the point) from start to end. Returns 0 when the way is clear (normal
	 * zeroed) and 1 when it hit something: end is trimmed to the first contact, hit[0] is the
	 * entity hit or null for a wall, normal the unit contact normal (16.16). cells[0] gets the
	 * cell of the end point, and so does cells[1] when it is in use (not -1). Entities count when
	 * they are linked, are not self, have flags & mask != 0 and are entered during the move (a
	 * box that already overlaps one at the start passes out of it freely). n and b do not change
	 * the result here.
	 */
	public int sweep(FixedVec3 start, FixedVec3 end, Bounds box, int[] cells, Entity[] hit,
			FixedVec3 normal, int n, boolean b, int mask, Entity self) {
		for (int k = 0; k < 3; k++)
			delta[k] = (long) end.v[k] - start.v[k];
		// t is the share of the way from start to end; best starts at 2.0, so any contact at t
		// within 0..1 beats it.
		double best = 2.0;
		int bestAxis = -1;
		Entity bestEntity = null;

		// Walls, a plain rule: only the point (start to end) is held by the cells, not its box.
		// The point may leave its cell only through a face where the point just past it lies in
		// another cell; any other face it reaches is a wall. A start in no cell meets no walls.
		probe[0] = start.v[0];
		probe[1] = start.v[1];
		probe[2] = start.v[2];
		int cell = find(probe, cells != null ? cells[0] : -1);
		// The guard ends the walk after at most one step per cell plus one, even if the cells form
		// a loop.
		for (int guard = 0; cell != -1 && guard <= this.cells.size(); guard++) {
			Bounds cb = (Bounds) this.cells.elementAt(cell);
			double exit = 2.0;
			int axis = -1;
			for (int k = 0; k < 3; k++) {
				double t;
				if (delta[k] > 0)
					t = (cb.max.v[k] - (double) start.v[k]) / delta[k];
				else if (delta[k] < 0)
					t = (cb.min.v[k] - (double) start.v[k]) / delta[k];
				else
					continue;
				if (t < exit) {
					exit = t;
					axis = k;
				}
			}
			// No motion, or no exit before the end (t of 1 or more): the point stays in this cell.
			if (axis == -1 || exit >= 1.0)
				break;
			for (int k = 0; k < 3; k++)
				probe[k] = start.v[k] + (long) (delta[k] * exit);
			// One 16.16 step (1/65536 unit) past the face finds the neighbouring cell across it.
			probe[axis] = delta[axis] > 0 ? cb.max.v[axis] + 1L : cb.min.v[axis] - 1L;
			int next = find(probe, -1);
			if (next == -1 || next == cell) {
				best = exit < 0 ? 0 : exit;
				bestAxis = axis;
				break;
			}
			cell = next;
		}

		// Linked entities: the box's path against each entity box grown by the moving box.
		if (mask != 0) {
			for (int s = 0; s < 2; s++) {
				for (int c = 0; c < linked[s].size(); c++) {
					Vector list = (Vector) linked[s].elementAt(c);
					for (int i = 0; i < list.size(); i++) {
						Entity e = (Entity) list.elementAt(i);
						if (e == self || (e.flags & mask) == 0)
							continue;
						// Slab test: tEnter is the latest entry and tExit the earliest exit over
						// the axes; a hit needs tEnter below tExit.
						double tEnter = -1.0e30, tExit = 1.0e30;
						int axis = -1;
						boolean miss = false;
						for (int k = 0; k < 3 && !miss; k++) {
							// Growing the entity box by the moving box lets the box be swept as a
							// single point.
							long lo = (long) e.bounds.min.v[k] - (box != null ? box.max.v[k] : 0);
							long hi = (long) e.bounds.max.v[k] - (box != null ? box.min.v[k] : 0);
							if (delta[k] == 0) {
								// With no motion on this axis, the point must already lie strictly
								// inside the slab; touching a face is a miss.
								miss = start.v[k] <= lo || start.v[k] >= hi;
								continue;
							}
							double t1 = (lo - (double) start.v[k]) / delta[k];
							double t2 = (hi - (double) start.v[k]) / delta[k];
							if (t1 > t2) {
								double t = t1;
								t1 = t2;
								t2 = t;
							}
							if (t1 > tEnter) {
								tEnter = t1;
								axis = k;
							}
							if (t2 < tExit)
								tExit = t2;
						}
						// A tEnter below 0 means the box already overlaps at the start, so it
						// passes out freely; a tEnter above 1 lies past the end.
						if (miss || axis == -1 || tEnter < 0 || tEnter >= tExit || tEnter > 1.0)
							continue;
						// <= lets an entity at the same t as a wall replace the wall, so hit[0]
						// names the entity.
						if (tEnter <= best) {
							best = tEnter;
							bestAxis = axis;
							bestEntity = e;
						}
					}
				}
			}
		}

		hit[0] = bestEntity;
		normal.setAll(0);
		int result = 0;
		if (bestAxis != -1) {
			// Truncating toward the start keeps the trimmed end out of what was hit.
			for (int k = 0; k < 3; k++)
				end.v[k] = (int) (start.v[k] + (long) (delta[k] * best));
			// The normal points against the motion on the hit axis: moving in +x gives -65536 in
			// x.
			normal.v[bestAxis] = delta[bestAxis] > 0 ? -65536 : 65536;
			result = 1;
		}
		if (cells != null) {
			probe[0] = end.v[0];
			probe[1] = end.v[1];
			probe[2] = end.v[2];
			// cell is where the wall walk ended, so it is the likely hint; find searches all cells
			// when it misses.
			int endCell = find(probe, cell);
			cells[0] = endCell;
			// A cells[1] of -1 marks the second slot as unused, and it stays -1.
			if (cells.length > 1 && cells[1] != -1)
				cells[1] = endCell;
		}
		return result;
	}
}
