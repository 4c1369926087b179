/*
 * Entity subclass whose update, draw and initialize methods are empty.
 */
package unnamed;

public class PlayerState2 extends Entity{
	public void update(int value){
	}
	
	public void draw(int value){
	}
	
	public void initialize(boolean forRemove){
	}
}
