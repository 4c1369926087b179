package unnamed;

/**
 * Player fields added on top of the entity state, filled from player update and delta records.
 */
public class PlayerState extends Component {
	public byte flags;
	public int sessionId;
	public int weapon;
	public int coins;
	public int offsetX;
	public int offsetY;
	public int health;
	public int armor;
	public int kills;
	public String name;
	public float velX;
	public float velY;
	public float velZ;
        
        public PlayerState()
        {
            
        }
}
