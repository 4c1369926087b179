/*
 * Serializes server state into byte messages made of records, each opened by a type byte: 3 for
 * the tick first, then entity, prop and node records, then 4 at the end. The two snapshot methods
 * send full state to one stream. encodeUpdate returns delta records compared against per-index
 * states, which it updates as it writes, and then appends and clears the queued effects. Every
 * call shares one buffer and stream, so each public method locks out_buffer and resets it first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SceneWriter {

	
	/**
	 * Holds the message being built. reset reuses it, toByteArray copies it out, and it is also
	 * the lock for the three public writers.
	 */
	private ByteArrayOutputStream out_buffer;
	private DataOutputStream out;

	/**
	 * Last-sent node state per slot, indexed like server.updater.nodes; a null entry is replaced
	 * by a fresh PlayerState.
	 */
	private Vector playerStates;
	private Vector componentStates;
	/**
	 * Last-sent prop state by list index. The entry of a destroyed prop is cleared, so a later
	 * prop at that index starts from a fresh CharacterData.
	 */
	private Vector propStates;
	private int tick;

	
	public GameServerThread server;

	

	
	public SceneWriter(GameServerThread server) {
		this.server = server;
		this.out_buffer = new ByteArrayOutputStream(4096);
		this.out = new DataOutputStream(out_buffer);
		this.playerStates = new Vector();
		this.componentStates = new Vector();
		this.propStates = new Vector();
	}



	
	/**
	 * Sends a full snapshot to one client, including the type 7 map-load record; any failure drops the
	 * whole message silently.
	 */
	public void writeSnapshot(int tick, int slot, StreamConnection stream) {
		synchronized (out_buffer) {

		// Snapshots write every entity and node slot in full, and every non-null prop slot with
		// its list index. They touch no stored state, so they leave the delta baseline of
		// encodeUpdate unchanged.
		out_buffer.reset();
		try {
			writeTick(tick);
			writeMapLoad(tick, slot);
			
			for (int i = 0; i < server.context.logic.entities.length; i++)
			{
				writeTransform(server.context.logic.entities[i], i);
			}
			for (int i = 0; i < server.context.props.items.size(); i++)
			{
				if (server.context.props.items.elementAt(i) != null)
					writeProp((Prop)server.context.props.items.elementAt(i), i);
			}
			for (int i = 0; i < server.updater.nodes.length; i++)
			{
				writeNode(server.updater.nodes[i], i);
			}
			writeEnd();

			stream.writeMessage(out_buffer.toByteArray());			
		}
		catch (Exception e) {
		}

		}		
	}

	
	/**
	 * Same as writeSnapshot without the type 7 map-load record.
	 */
	public void writeSnapshotCompact(int tick, StreamConnection stream) {
		synchronized (out_buffer) {

		out_buffer.reset();
		try {
			writeTick(tick);
			
			for (int i = 0; i < server.context.logic.entities.length; i++)
			{
				writeTransform(server.context.logic.entities[i], i);
			}
			for (int i = 0; i < server.context.props.items.size(); i++)
			{
				if (server.context.props.items.elementAt(i) != null)
					writeProp((Prop)server.context.props.items.elementAt(i), i);
			}
			for (int i = 0; i < server.updater.nodes.length; i++)
			{
				writeNode(server.updater.nodes[i], i);
			}
			writeEnd();

			stream.writeMessage(out_buffer.toByteArray());			
		}
		catch (Exception e) {
		}

		}		
	}

	public byte[] encodeUpdate(int tick) {
		this.tick = tick;
		synchronized (out_buffer) {

		out_buffer.reset();
		try {

			writeTick(tick);
			
			for (int i = 0; i < server.context.logic.entities.length; i++)
			{
				writeTransformDelta(server.context.logic.entities[i], null, i);
			}
			
			for (int i = 0; i < server.context.props.items.size(); i++)
			{
				if (server.context.props.items.elementAt(i) != null)
					writePropDelta((Prop)server.context.props.items.elementAt(i), i);
			}
			
			for (int i = 0; i < server.updater.nodes.length; i++)
			{
				writeNodeDelta(server.updater.nodes[i], i);
			}
			
			
			for (int i = 0; i < server.context.effects.count; i++)
				writeEffect((Effect)server.context.effects.entries.elementAt(i));
			// The queue is cleared only after its entries are written. If writing throws earlier,
			// the effects stay queued and null is returned.
			server.context.effects.reset();
			
			
			writeEnd();

			// null means encoding failed; the stored delta states may already hold some of the
			// values from that attempt.
			return out_buffer.toByteArray();
		}
		catch (Exception e) {
		}

		return null;
		}
	}



	/**
	 * Writes only the low 8 bits, so -1 goes out as 0xFF and 256 as 0.
	 */
	private void writeByteValue(int value) throws IOException
	{
		out.writeByte(value);
	}



	private void writeShortValue(int value) throws IOException
	{
		out.writeShort(value);
	}



	// message 1: full entity transform
	private void writeTransform(Entity entity, int id) throws Exception
	{
		// Layout: type 1, short id, three position floats, two link bytes, three velocity floats,
		// three rotation floats, a sequence byte (0 without a model) and int flags.
		out.writeByte(1);
		out.writeShort(id);
		out.writeFloat(entity.placement.position.values[0]);
		out.writeFloat(entity.placement.position.values[1]);
		out.writeFloat(entity.placement.position.values[2]);

		for (int i = 0; i < 2; i++)
		{
			writeByteValue(entity.placement.links[i]);
		}
		out.writeFloat(entity.velocity.values[0]);
		out.writeFloat(entity.velocity.values[1]);
		out.writeFloat(entity.velocity.values[2]);

		out.writeFloat(entity.rotation.values[0]);
		out.writeFloat(entity.rotation.values[1]);
		out.writeFloat(entity.rotation.values[2]);
		
		if (entity.model != null)
			writeByteValue(entity.getSequenceId());
		else
			writeByteValue(0);
		out.writeInt(entity.flags);
	}



	// message 2: full node state, followed by its transform
	private void writeNode(ColliderEntity node, int key) throws Exception
	{
		out.writeByte(2);
		writeByteValue(key);
		// An empty slot writes id -1 and stops, so its record is only the type, the key and -1.
		if (node == null)
		{
			out.writeInt(-1);
			return;
		}

		out.writeInt(node.id);

		// Kind byte: 1 for Building, 2 for Crate, 0 otherwise. writeNodeDelta uses the same codes.
		if (node instanceof Building) writeByteValue(1); else
		if (node instanceof Crate) writeByteValue(2); else
			writeByteValue(0);

		writeShortValue(node.missiles);
		writeShortValue(node.bombs);
		writeShortValue(node.hull);
		writeShortValue(node.armor);
		writeShortValue(node.kills);

		if (node.name != null) out.writeUTF(node.name);
		else out.writeUTF("unnamed");
		writeTransform(node, -key);
	}



	private void writeTick(int tick) throws Exception
	{
		writeByteValue(3);
		out.writeInt(tick);
	}



	private void writeEnd() throws Exception
	{
		out.writeByte(4);
	}
	
	
	
	
	// message 5: only the transform fields that changed since the stored state
	private void writeTransformDelta(Entity entity, Component c, int i) throws Exception
	{
		int update = 0;
		boolean needsUpdate;
		int j;
		
		// With no state passed, i is an entity index, and the state comes from componentStates,
		// created on first use. A caller passing its own state always gets the record written,
		// because that caller has already written its own header ahead of it.
		if (c == null)
		{
			needsUpdate = true;
			if (i >= componentStates.size())
				componentStates.setSize(i + 1);
			else c = (Component)componentStates.elementAt(i);
			
			if (c == null)
			{
				c = new Component();
				componentStates.setElementAt(c, i);
			}
			
		}
		else
		{
			needsUpdate = false;
		}
		
		
		// bit mask of changed fields
		if (entity.placement.position.values[0] != c.posX) update |= 1;
		if (entity.placement.position.values[1] != c.posY) update |= 2;
		if (entity.placement.position.values[2] != c.posZ) update |= 4;
		
		for (j = 0; j < 2; j++)
			if (entity.placement.links[j] != c.links[j]) break;
		if (j != 2) update |= 0x4000;
		
		if (entity.velocity.values[0] != c.velX) update |= 8;
		if (entity.velocity.values[1] != c.velY) update |= 0x10;
		if (entity.velocity.values[2] != c.velZ) update |= 0x20;
		
		if (entity.rotation.values[0] != c.rotX) update |= 0x40;
		if (entity.rotation.values[1] != c.rotY) update |= 0x80;
		if (entity.rotation.values[2] != c.rotZ) update |= 0x100;

		if ((entity.model != null && entity.getSequenceId() != c.sequence) || (entity.model == null && c.sequence != 0)) update |= 0x1000;
		
		if (entity.flags != c.flags) update |= 0x2000;
		
		// Unchanged entities are skipped. For example, if only velocity Y changed, the mask is
		// 0x10 and the record is type, index, mask and one float.
		if (needsUpdate && update == 0)
			return;
		
		out.writeByte(5);
		out.writeShort(i);
		writeShortValue(update);
		
		// Fields follow the order of the checks above, not bit order: links (0x4000) come after
		// position, and sequence and flags come last. Each stored copy is updated as the field is
		// written, so the next delta compares against what was sent.
		if ((update & 1) != 0) { c.posX = entity.placement.position.values[0]; out.writeFloat(entity.placement.position.values[0]); }
		if ((update & 2) != 0) { c.posY = entity.placement.position.values[1]; out.writeFloat(entity.placement.position.values[1]); }
		if ((update & 4) != 0) { c.posZ = entity.placement.position.values[2]; out.writeFloat(entity.placement.position.values[2]); }
		
		if ((update & 0x4000) != 0) for (j = 0; j < 2; j++) { c.links[j] = entity.placement.links[j]; writeByteValue(entity.placement.links[j]); }
		
		if ((update & 8) != 0) { c.velX = entity.velocity.values[0]; out.writeFloat(entity.velocity.values[0]); }
		if ((update & 0x10) != 0) { c.velY = entity.velocity.values[1]; out.writeFloat(entity.velocity.values[1]); }
		if ((update & 0x20) != 0) { c.velZ = entity.velocity.values[2]; out.writeFloat(entity.velocity.values[2]); }
		
		if ((update & 0x40) != 0) { c.rotX = entity.rotation.values[0]; out.writeFloat(entity.rotation.values[0]); }
		if ((update & 0x80) != 0) { c.rotY = entity.rotation.values[1]; out.writeFloat(entity.rotation.values[1]); }
		if ((update & 0x100) != 0) { c.rotZ = entity.rotation.values[2]; out.writeFloat(entity.rotation.values[2]); }
		
		if ((update & 0x1000) != 0)
		{
			if (entity.model != null)
			{
				c.sequence = (byte)entity.getSequenceId();
				writeByteValue(entity.getSequenceId());
			}
			else
			{
				writeByteValue(0);
			}
		}
		

		if ((update & 0x2000) != 0) { c.flags = entity.flags; out.writeInt(entity.flags); }
	}
	
	
	
	
	// message 6: changed node state, followed by its transform delta
	private void writeNodeDelta(ColliderEntity node, int i) throws Exception
	{
		PlayerState p;
		int update = 0;
		
		// playerStates grows to cover slot i. A null node clears its entry, so a node later taking
		// that slot is compared against a fresh PlayerState.
		if (i >= playerStates.size())
			playerStates.setSize(i + 1);

		out.writeByte(6);
		
		writeByteValue(i);
		
		if (node == null)
		{
			playerStates.setElementAt(null, i);
			out.writeInt(-1);
			return;
		}
				
		
		p = (PlayerState)playerStates.elementAt(i);
		if (p == null)
		{
			p = new PlayerState();
			playerStates.setElementAt(p, i);
		}

		int kind;
		
		
		if (node instanceof Building) kind = 1; else
		if (node instanceof Crate) kind = 2; else
			kind = 0;

		
		// Mask bits: 0x40 kind, 1 missiles and bombs together, 4 hull, 8 armor, 0x10 kills, 0x20
		// name, 2 motion. They are written below in that order, not in bit order.
		if (kind != p.kind)
		{
			p.kind = kind;
			update |= 0x40;
		}
		
		if (node.missiles != p.missiles || node.bombs != p.bombs)
		{
			p.missiles = node.missiles;
			p.bombs = node.bombs;
			update |= 1;
		}

		if (node.hull != p.health)
		{
			p.health = node.hull;
			update |= 4;
		}

		if (node.armor != p.armor)
		{
			p.armor = node.armor;
			update |= 8;
		}

		if (node.kills != p.kills)
		{
			p.kills = node.kills;
			update |= 0x10;
		}
		
		if (node.name != null)
		{
			if (!node.name.equals(p.name)) p.name = node.name;
			update |= 0x20;
		}
		else
		{
			if (p.name == null)
			{
				p.name = "unnamed";
				update |= 0x20;
			}
			else if (!p.name.equals("unnamed"))
			{
				p.name = "unnamed";
				update |= 0x20;
			}
		}
				
		
		if (node.motion.values[0] != p.motionX || node.motion.values[1] != p.motionY || node.motion.values[2] != p.motionZ)
		{
			p.motionX = node.motion.values[0];
			p.motionY = node.motion.values[1];
			p.motionZ = node.motion.values[2];
			update |= 2;
		}
		
		
		out.writeInt(node.id);
		// Sent as an int and then zeroed, so a value set between updates goes out in only one of
		// them.
		out.writeInt(node.pendingDelta);
		node.pendingDelta = 0;
		writeByteValue(update);
		
		if ((update & 0x40) != 0) writeByteValue(p.kind);
		if ((update & 1) != 0)
		{
			writeShortValue(p.missiles);
			writeShortValue(p.bombs);
		}
		if ((update & 4) != 0) writeShortValue(p.health);
		if ((update & 8) != 0) writeShortValue(p.armor);
		if ((update & 0x10) != 0) writeShortValue(p.kills);
		if ((update & 0x20) != 0) out.writeUTF(p.name);
		if ((update & 2) != 0)
		{
			out.writeFloat(p.motionX); out.writeFloat(p.motionY); out.writeFloat(p.motionZ);
		}

		if ((node.flags & 0x800000) != 0)
			node.lastTick = tick;

		
		// The PlayerState is passed as the stored Component, and id -1 marks this as a trailing
		// transform.
		writeTransformDelta(node, p, -1);
	}



	private void writeMapLoad(int tick, int slot) throws Exception
	{
		// Record 7 holds the scene id byte, the recipient's slot byte and the tick; only
		// writeSnapshot sends it.
		writeByteValue(7);
		
		writeByteValue(server.sceneId);
		writeByteValue(slot);
		out.writeInt(tick);
	}



	
	private void writeProp(Prop prop, int prop_id) throws Exception
	{
		if (prop.destroyed)
			return;
		
		writeByteValue(9);
		
		// The list index and the prop's own id are each cut to a byte, and a full transform with
		// id -1 follows.
		writeByteValue(prop_id);
		writeByteValue(prop.id);
		
		if (prop.destroyed) writeByteValue(1);
		else writeByteValue(0);
		
		writeTransform(prop, -1);
	}
	
	
		
	
	private void writePropDelta(Prop prop, int key) throws Exception
	{	
		CharacterData char_data = null;
		
		// setSize pads with nulls, so a new index gets a fresh CharacterData below. That object
		// serves as the stored Component for writeTransformDelta.
		if (key >= propStates.size())
		{
			propStates.setSize(key + 1);
		}
		else
		{
			char_data = (CharacterData)propStates.elementAt(key);
		}
		
		
		if (char_data == null)
		{
			char_data = new CharacterData();
			propStates.setElementAt(char_data, key);
		}
		
		writeByteValue(10);
		
		writeByteValue(key);
		writeByteValue(prop.id);
		
		// A destroyed prop is sent with byte 1 and its stored state dropped. Its transform delta
		// still follows, compared against the state fetched above.
		if (prop.destroyed)
		{
			propStates.setElementAt(null, key);
			writeByteValue(1);
		}
		else writeByteValue(0);
		
		writeTransformDelta(prop, char_data, -1);
	}
	
	
	
	private void writeEffect(Effect effect) throws Exception
	{
		// Record 11 mirrors one EntryList entry. The direction floats and the target byte are
		// present only when flag bits 1 and 2, set by addEntry, say so.
		writeByteValue(11);
		writeByteValue(effect.flags);
		
		out.writeFloat(effect.position.values[0]);
		out.writeFloat(effect.position.values[1]);
		out.writeFloat(effect.position.values[2]);
		
		writeByteValue(effect.cell);
		
		// direction is present
		if ((effect.flags & 1) != 0)
		{
			out.writeFloat(effect.direction.values[0]);
			out.writeFloat(effect.direction.values[1]);
			out.writeFloat(effect.direction.values[2]);
		}
		
		writeByteValue(effect.type);
		
		// target is present
		if ((effect.flags & 2) != 0)
		{
			writeByteValue(effect.target);
		}
		
	}
	
}
