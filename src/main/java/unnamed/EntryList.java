/*
 * A reusable pool of Effect records. count is the number in use, and reset only zeroes it.
 * addEntry overwrites the next slot and grows the Vector only when every pooled Effect is taken.
 */
package unnamed;

import java.util.Vector;

public class EntryList {

	
	public Vector entries;
	public int count;
	

	
	public EntryList() {
		entries = new Vector();
		count = 0;
	}

	
	
	public void addEntry(Vector3 pos, int cell, Vector3 direction, int type, int target) {

		if (entries.size() == count)
		   entries.addElement(new Effect());
		Effect e = ((Effect)entries.elementAt(count));
		
		e.flags = 0;

		e.position.copyFrom(pos);

		e.cell = cell;
		
		if (direction != null) {
			e.direction.copyFrom(direction);
			e.flags |= 1;
		}

		e.type = type;
		
		if (target != -1) {
			e.target = target;
			e.flags |= 2;
		}
		
		count++;
	}


	
	public void reset() {
		count = 0;
	}
	
	
}
