/*
 * Ticks props held in a Vector. A destroyed entry is set to null instead of removed, so indices
 * stay fixed; SceneWriter uses them as prop ids.
 */
package unnamed;

import java.util.Vector;

public class EntityList {

	public Vector items = new Vector();


	public void finishAll() {

		for (int i = 0; i < items.size(); i++) {
			Entity entity = (Entity)items.elementAt(i);
			if (entity != null)
				entity.dispose();
		}

	}


	public void drawAll(int frame_dt) {
		Prop prop;
		int live_count = 0;


		for (int i = 0; i < items.size(); i++) {
			prop = (Prop)items.elementAt(i);
			if (prop != null) {
				if (prop.destroyed) {
					items.setElementAt(null, i);
				}
				else {
					live_count = i + 1;
					prop.update(frame_dt);
				}
			}
		}

		// live_count is one past the last live index, so only trailing nulls are cut. For example,
		// live, destroyed, live, destroyed shrinks the size from 4 to 3.
		if (live_count != items.size())
			items.setSize(live_count);
		
	}




	public void updateAll(int frame_dt) {
		Prop prop;
		int live_count = 0;

		for (int i = 0; i < items.size(); i++) {
			prop = (Prop)items.elementAt(i);
			if (prop != null) {
				prop.draw(frame_dt);
				if (prop.destroyed) {
					items.setElementAt(null, i);
				}
				else {
					live_count = i + 1;
				}
			}
		}

		if (live_count != items.size())
			items.setSize(live_count);
		
	}

	
	
}
