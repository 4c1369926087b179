/*
 * An entity whose initialize, update and draw do nothing.
 */
package unnamed;

public class NullEntity extends Entity {


	public void initialize(boolean is_server) {
	}


	public void update(int frame_dt) {
	}

	
	public void draw(int frame_dt) {
	}

}
