/*
 * Component holding only a byte kind and an enabled flag.
 */
package unnamed;

public class CharacterData extends Component{
	public byte kind;
	public boolean enabled;
}
