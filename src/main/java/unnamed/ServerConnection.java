/*
 * Keeps the client's link to a game server and turns its binary messages into game state. connect
 * chooses a local provider when Settings.serverAddress is "local" and a socket connector
 * otherwise, opens a connection, and greets the server with the player's team and name. Each
 * outgoing message is written into one reused byte buffer, which the sender resets first, and is
 * then sent whole. receive drains every pending message and decodes typed records into the
 * players, entities and slots vectors; a snapshot record hands these to the frame generator. A
 * map-load record rebuilds the session's scene and replies with a sync request. Any exception
 * while sending or receiving calls disconnect.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ServerConnection {
	/**
	 * Set from the map-load record and passed along with each snapshot.
	 */
	public int playerSlot;
	public Vector players;
	public Vector entities;
	/**
	 * These vectors are indexed by wire index. They grow with null padding when a higher index
	 * arrives, and each entry is created on its first update.
	 */
	public Vector slots;
	public boolean connected;
	public Connectable connectionFactory;
	public StreamConnection connection;
	public ByteArrayOutputStream outBuffer;
	public DataOutputStream outStream;
	public GameLoop session;
	private Vector3 effectPos = new Vector3();
	private Vector3 effectDirection = new Vector3();

	public ServerConnection(GameLoop session) {
		this.session = session;
		this.players = new Vector();
		this.entities = new Vector();
		this.slots = new Vector();
		this.outBuffer = new ByteArrayOutputStream(64);
		this.outStream = new DataOutputStream(this.outBuffer);
		this.connected = false;
		this.connectionFactory = null;
		this.connection = null;
	}

	public boolean connect() {
		if (this.connected)
			return true;
		if (Settings.serverAddress != null) {
			// The factory is built once and reused by later connect calls, so a changed address
			// does not replace it.
			if (this.connectionFactory == null) {
				if (Settings.serverAddress.equals("local")) {
					this.connectionFactory = new LocalConnectionProvider();
				} else
					this.connectionFactory = new SocketConnector(Settings.serverAddress);
			}
			this.connection = this.connectionFactory.open();
		}
		// With no server address nothing is opened here, so connect fails unless a connection
		// already exists.
		if (this.connection == null)
			return false;
		this.connected = true;
		try {
			// The greeting is a chat record carrying the team byte and the player name.
			this.outBuffer.reset();
			writeChat(Settings.playerTeam, Settings.playerName);
			this.connection.writeMessage(this.outBuffer.toByteArray());
		} catch (Exception e) {
			disconnect();
		}
		return true;
	}

	public void disconnect() {
		if (this.connectionFactory != null)
			this.connectionFactory.shutdown();
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Exception e) {
			}
			this.connection = null;
		}
	}

	public boolean sendInput(int i1, int i2, int i3, int i4) {
		if (!this.connected)
			return false;
		try {
			this.outBuffer.reset();
			writeInputCommand(i1, i2, i3, i4);
			this.connection.writeMessage(this.outBuffer.toByteArray());
			return true;
		} catch (Exception e) {
			disconnect();
			return false;
		}
	}

	public boolean receive() {
		byte b = -1;
		if (!this.connected)
			return false;
		try {
			// The loop ends when readMessage returns null, so one call handles everything queued
			// and then returns true.
			for (byte[] msg = this.connection.readMessage(); msg != null; msg = this.connection
					.readMessage()) {
				ByteArrayInputStream bais = new ByteArrayInputStream(msg);
				DataInputStream dis = new DataInputStream(bais);
                
				// each message may hold several records, each starting with a type byte
				while (dis.available() != 0) {
					b = dis.readByte();
					switch (b) {
					case 1:
                        readEntityUpdate(null,dis);
                            break;
					case 2:
						readPlayerUpdate(dis);
						break;
					case 3:
						readTickUpdate(dis);
						break;
					case 4:
						session.frameSource.applySnapshot(this.playerSlot, this.players,
								this.entities, this.slots);
						break;
					case 5:
						readEntityDelta(null, dis);
						break;
					case 6:
						readPlayerDelta(dis);
						break;
					case 7:
						readMapLoad(dis);
						// The reply is built only after the map has loaded, because readMapLoad
						// throws first if loading fails.
						this.outBuffer.reset();
						writeSyncRequest();
						this.connection.writeMessage(this.outBuffer
								.toByteArray());
						break;
					case 8:
						disconnect();
						break;
					case 9:
						readSlotUpdate(dis);
						break;
					case 10:
						readSlotDelta(dis);
						break;
					case 11:
						readEffect(dis);
						break;
					case 0:
					default:
						// A zero or unknown type byte stops at once and returns false. The
						// remaining records of this message are dropped, and later messages are
						// left for the next call.
						return false;
					}
				}
				dis.close();
			}
			return true;
		} catch (Exception e) {
			disconnect();
		}
		return false;
	}

	private void readEntityUpdate(Component ent, DataInputStream dis)
			throws Exception {
        
		int entId = dis.readShort();
        
		// A caller that passes a player or slot still has the id short consumed, but that id is
		// ignored.
		if (ent == null) {
			// Ids from 0 to 256 are accepted, which allows up to 257 entries.
			if ((entId < 0) || (entId > 256)) {
				throw new Exception(
						"entity update for invalid entity");
			}
			if (entId >= this.entities.size()) {
				this.entities.setSize(entId + 1);
			}
			ent = (Component) this.entities
					.elementAt(entId);
			if (ent == null) {
				ent = new Component();
				this.entities.setElementAt(ent, entId);
			}
		}
		// A full update marks every field as changed; -1 sets all mask bits.
		ent.changeMask = -1;
		ent.posX = dis.readFloat();
		ent.posY = dis.readFloat();
		ent.posZ = dis.readFloat();
        
		// Fields must be read in exactly this order. After the type byte, a full record is 45
		// bytes: id 2, position 12, two links 2, velocity 12, rotation 12, sequence 1, flags 4.
		for (int i = 0; i < 2; i++)
			ent.links[i] = dis.readByte();
		ent.velX = dis.readFloat();

		ent.velY = dis.readFloat();
		ent.velZ = dis.readFloat();
		ent.rotX = dis.readFloat();
		ent.rotY = dis.readFloat();

		ent.rotZ = dis.readFloat();
		ent.sequence = dis.readByte();
		ent.flags = dis.readInt();
	}

	/**
	 * A node id of -1 removes the player at that index; any other value creates or refreshes
	 * it. Negative indices abort the whole receive.
	 */
	private void readPlayerUpdate(DataInputStream dis) throws Exception {
		int pl = dis.readByte();
		int id = dis.readInt();
		if (pl < 0)
			throw new Exception(new StringBuffer().append("invalid player index ")
					.append(pl).toString());
		if (pl >= this.players.size())
			this.players.setSize(pl + 1);
		if (id == -1) {
			this.players.setElementAt(null, pl);
			return;
		}

		PlayerState ps = (PlayerState) this.players.elementAt(pl);
		if (ps == null) {
			ps = new PlayerState();
			this.players.setElementAt(ps, pl);
		}

		ps.id = id;
		// After the index and id come the kind byte, five shorts, the UTF name and one skipped
		// byte. The trailing entity record then fills the inherited Component fields of the same
		// object.
		ps.kind = dis.readByte();
		ps.missiles = dis.readShort();
		ps.bombs = dis.readShort();
		ps.health = dis.readShort();
		ps.armor = dis.readShort();
		ps.kills = dis.readShort();
		ps.name = dis.readUTF();
		dis.readByte();
		readEntityUpdate(ps, dis);
	}

	private void readTickUpdate(DataInputStream dis) throws Exception {
		int time = dis.readInt();

		// Ticks that arrive before any map load are ignored, since no frame generator exists yet.
		if (session.frameSource != null) {
			session.frameSource.serverTime = time;
		}
	}

	private void readEntityDelta(Component ent, DataInputStream dis)
			throws Exception {
		if (ent != null) {
			dis.readShort();
		} else {
			int id = dis.readShort();
			// Only negative ids are rejected here; unlike the full update, there is no upper
			// bound.
			if (id < 0)
				throw new Exception("invalid entity index");
			if (id >= this.entities.size()) {
				this.entities.setSize(id + 1);
			} else
				ent = (Component) this.entities.elementAt(id);
			if (ent == null) {
				ent = new Component();
				this.entities.setElementAt(ent, id);
			}
		}
		// the mask tells which of the following fields are present
		ent.changeMask = dis.readShort();

		if ((ent.changeMask & 0x1) != 0)
			ent.posX = dis.readFloat();

		if ((ent.changeMask & 0x2) != 0)
			ent.posY = dis.readFloat();

		if ((ent.changeMask & 0x4) != 0)
			ent.posZ = dis.readFloat();

		// The link bytes sit between posZ and velX on the wire, so the field order follows this
		// code, not the bit order. A mask of 0x0003 carries only posX and posY, eight bytes in
		// all.
		if ((ent.changeMask & 0x4000) != 0) {
			for (int i = 0; i < 2; i++)
				ent.links[i] = dis.readByte();
		}
		if ((ent.changeMask & 0x8) != 0)
			ent.velX = dis.readFloat();

		if ((ent.changeMask & 0x10) != 0)
			ent.velY = dis.readFloat();

		if ((ent.changeMask & 0x20) != 0)
			ent.velZ = dis.readFloat();

		if ((ent.changeMask & 0x40) != 0)
			ent.rotX = dis.readFloat();

		if ((ent.changeMask & 0x80) != 0)
			ent.rotY = dis.readFloat();

		if ((ent.changeMask & 0x100) != 0)
			ent.rotZ = dis.readFloat();

		if ((ent.changeMask & 0x1000) != 0)
			ent.sequence = dis.readByte();

		if ((ent.changeMask & 0x2000) != 0)
			ent.flags = dis.readInt();
	}

	/**
	 * The damage is always sent; the other fields follow only when their flag bit is set, in the
	 * order kind 0x40, missiles and bombs 0x1, health 0x4, armor 0x8, kills 0x10, name 0x20, motion 0x2.
	 */
	private void readPlayerDelta(DataInputStream dis) throws Exception {
		int pl = 0;

		pl = dis.readByte();
		int id = dis.readInt();
		if (pl < 0)
			throw new Exception("invalid player index");
		if (pl >= this.players.size())
			this.players.setSize(pl + 1);
		if (id == -1) {
			this.players.setElementAt(null, pl);
			return;
		}

		PlayerState ps = (PlayerState) this.players.elementAt(pl);
		if (ps == null) {
			ps = new PlayerState();
			this.players.setElementAt(ps, pl);
		}

		ps.id = id;
		// Damage is read unconditionally, before the flags byte.
		ps.damage = dis.readInt();
		// The flags byte is stored on the record, where it stays after this delta is read.
		ps.changes = dis.readByte();

		if ((ps.changes & 0x40) != 0)
			ps.kind = dis.readByte();

		if ((ps.changes & 0x1) != 0) {
			ps.missiles = dis.readShort();
			ps.bombs = dis.readShort();
		}
		if ((ps.changes & 0x4) != 0)
			ps.health = dis.readShort();

		if ((ps.changes & 0x8) != 0)
			ps.armor = dis.readShort();

		if ((ps.changes & 0x10) != 0)
			ps.kills = dis.readShort();

		if ((ps.changes & 0x20) != 0)
			ps.name = dis.readUTF();

		if ((ps.changes & 0x2) != 0) {
			ps.motionX = dis.readFloat();
			ps.motionY = dis.readFloat();
			ps.motionZ = dis.readFloat();
		}
		// One byte is skipped before the entity delta, which reads its own id short and mask.
		dis.readByte();
		readEntityDelta(ps, dis);
	}

	private void readMapLoad(DataInputStream dis) throws Exception {
		byte mapID = 0;

		mapID = dis.readByte();
		this.playerSlot = dis.readByte();

		// Each map load creates a new frame generator and resets its clocks: local time to 0 and
		// server time from the record.
		session.frameSource = new FrameGenerator(session);

		session.frameSource.localTime = 0;
		session.frameSource.serverTime = dis.readInt();

        FallenMidlet.statusText = "connected\nloading map";

		session.effects = MapLoader.loadEffects(mapID);
		// A failed load throws, which makes receive disconnect, and session.active is left as it
		// was.
		if (session.effects == null)
			throw new Exception("map load failed");
		// The scene is built from new, empty subsystems before MapLoader fills its world,
		// resources and logic. setup and the effect pool init run only after that fill.
		session.scene = new GameContext(new CollisionWorld(), new World(),
				new EntityList(), new EntityPool(), new CollisionSystem(), new EffectSystem(), null);
	
		if (!MapLoader.load(mapID, session.scene.world,
				session.scene.resources, session.scene.logic))
			throw new Exception("map load failed");
		session.scene.logic.setup(session.scene, false);
		session.scene.effectPool.init(session.scene);

		FallenMidlet.menu.menuOpen = false;
        FallenMidlet.statusText = "initialized\nand running";

		// Set last, so the session is marked active only after every loading step has succeeded.
		session.active = true;
    }

	private void readSlotUpdate(DataInputStream dis) throws Exception {
		int slt = 0;

		slt = dis.readByte();
		// A negative slot index aborts the whole receive, as a negative player index does.
		if (slt < 0)
			throw new Exception("invalid slot index");
		if (slt >= this.slots.size())
			this.slots.setSize(slt + 1);
		CharacterData slot = (CharacterData) this.slots.elementAt(slt);
		if (slot == null) {
			slot = new CharacterData();
			this.slots.setElementAt(slot, slt);
		}

		slot.kind = dis.readByte();
		// The byte is the prop's destroyed flag: a destroyed prop is no longer enabled.
		int on = dis.readByte();
		if (on == 0) {
			slot.enabled = true;
		} else
			slot.enabled = false;
		// One byte is skipped before the full entity record that fills the slot's inherited
		// fields.
		dis.readByte();
		readEntityUpdate(slot, dis);
	}

	private void readSlotDelta(DataInputStream dis) throws Exception {
		int slt = 0;

		slt = dis.readByte();
		if (slt < 0)
			throw new Exception("invalid slot index");
		if (slt >= this.slots.size())
			this.slots.setSize(slt + 1);
		CharacterData slot = (CharacterData) this.slots.elementAt(slt);
		if (slot == null) {
			slot = new CharacterData();
			this.slots.setElementAt(slot, slt);
		}

		slot.kind = dis.readByte();
		// Same flag rule as in readSlotUpdate.
		int on = dis.readByte();
		if (on == 0) {
			slot.enabled = true;
		} else
			slot.enabled = false;
		dis.readByte();
		readEntityDelta(slot, dis);
	}

	/**
	 * Bit 0x1 means a direction is present, otherwise it is zero. Bit 0x2 means a target byte is
	 * present, otherwise -1.
	 */
	private void readEffect(DataInputStream dis) throws Exception {
		byte flags = -1;

		flags = dis.readByte();

		// Position and direction go into reused vectors, so applyAction receives the same objects
		// on every call, and the next effect overwrites their values.
		this.effectPos.values[0] = dis.readFloat();
		this.effectPos.values[1] = dis.readFloat();
		this.effectPos.values[2] = dis.readFloat();
		byte cell = dis.readByte();
		if ((flags & 0x1) != 0) {
			this.effectDirection.values[0] = dis.readFloat();
			this.effectDirection.values[1] = dis.readFloat();
			this.effectDirection.values[2] = dis.readFloat();
		} else {
			this.effectDirection.set(0.0F, 0.0F, 0.0F);
		}
		// Record size after the flags byte: position 12, cell 1, direction 12 if 0x1 is set, type
		// 1, target 1 if 0x2 is set. Flags 0x3 give 27 bytes and flags 0 give 14.
		byte type = dis.readByte();
		byte target;
		if ((flags & 0x2) != 0) {
			target = dis.readByte();
		} else
			target = -1;
		session.scene.effectPool.applyAction(this.effectPos,
				cell, this.effectDirection,
				type, target);
	}

	private void writeOpcode(int opcode) throws IOException {
		// Only the low eight bits are written.
		this.outStream.writeByte(opcode);
	}

	public void writeInputCommand(int command, int param1, int param2,
			int param3) throws Exception {
		// An input record is 17 bytes: the opcode and four ints.
		writeOpcode(1);
		this.outStream.writeInt(command);
		this.outStream.writeInt(param1);
		this.outStream.writeInt(param2);
		this.outStream.writeInt(param3);
	}

	public void writeChat(int sa, String str) throws Exception {
    
		writeOpcode(2);
		// The first argument goes out as a single byte, so only its low eight bits survive.
		writeOpcode(sa);
		this.outStream.writeUTF(str);
	}

	public void writeSyncRequest() throws Exception {
		// A sync request is the single opcode byte with no payload.
		writeOpcode(4);
	}
}
