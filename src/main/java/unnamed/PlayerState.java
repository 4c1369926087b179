/*
 * Per-player record that adds stats, a name, motion and a change-flag byte to the entity fields
 * inherited from Component.
 */
package unnamed;

public class PlayerState extends Component {
	public byte changes;
	public int id;
	public int kind;
	public int damage;
	public int missiles;
	public int bombs;
	public int health;
	public int armor;
	public int kills;
	public String name;
	public float motionX;
	public float motionY;
	public float motionZ;
        
        public PlayerState()
        {
            
        }
}
