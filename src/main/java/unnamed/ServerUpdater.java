package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * The server's side of the clients: takes connections from the workers (the local pipe, and
 * sockets when not single-player), gives each greeting client a slot with a Ship, keeps each
 * slot's last input and sends the snapshots and updates that SceneWriter encodes.
 */
public class ServerUpdater {
	/** The player nodes, one Ship per slot (null when the slot is free). */
	public ColliderEntity[] nodes;

	private GameServerThread server;
	private SceneWriter writer;
	private NetWorker local;
	private NetWorker listener;
	/** The connection of each slot. */
	private StreamConnection[] channels;
	/** Connections that have not greeted yet, so have no slot. */
	private Vector waiting = new Vector();
	/** The last input record of each slot: keys, frameDelta, localTime, serverTime. */
	private int[][] inputs;
	private int tick;

	public ServerUpdater(GameServerThread server) {
		this.server = server;
		writer = new SceneWriter(server);
		nodes = new ColliderEntity[4];
		channels = new StreamConnection[nodes.length];
		// Each slot keeps 4 ints, all zero until the slot's first input record arrives.
		inputs = new int[nodes.length][4];
	}

	/**
	 * Starts the local pipe worker, and the socket listener when not single-player, and points the
	 * host's own client at the pipe.
	 */
	public boolean open() {
		try {
			local = new LocalConnector();
			if (!Settings.singlePlayer)
				listener = new SocketListener();
			// The host's own client always talks over the pipe, even when the socket listener is
			// also started.
			Settings.serverAddress = "local";
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Takes new connections and every waiting client message, waiting up to ms for one; returns
	 * true if a message arrived.
	 */
	public boolean poll(int ms) {
		long until = System.currentTimeMillis() + ms;
		boolean arrived = false;
		while (true) {
			take(local);
			take(listener);
			for (int i = 0; i < waiting.size(); i++) {
				StreamConnection c = (StreamConnection) waiting.elementAt(i);
				// Slot -1 marks a connection that has no slot yet. Input from it is read but not
				// stored.
				if (receive(c, -1))
					arrived = true;
				// A greeting moves the client into a slot, or a full server closes it.
				if (i < waiting.size() && waiting.elementAt(i) != c)
					i--;
			}
			for (int i = 0; i < channels.length; i++) {
				if (channels[i] != null && receive(channels[i], i))
					arrived = true;
			}
			// Polling ends as soon as any message has arrived. Otherwise it sleeps 5 ms between
			// passes until the deadline, so ms 0 gives exactly one pass.
			if (arrived || System.currentTimeMillis() >= until)
				return arrived;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return arrived;
			}
		}
	}

	public boolean isActive() {
		if (waiting.size() != 0)
			return true;
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null)
				return true;
		}
		return false;
	}

	/**
	 * There is nothing to send before clients join; this waits (up to 10 s) for the first
	 * connection, since the server loop ends once no client is connected.
	 */
	public void sendStart() {
		tick = 0;
		// 100 polls of 100 ms each make the 10 s limit.
		for (int i = 0; i < 100 && !isActive(); i++)
			poll(100);
	}

	/**
	 * Advances each player's Ship by one server tick (100 ms), then sends the update of this tick
	 * to every client that has a slot.
	 */
	public void sendUpdate() {
		// Ships advance before encoding, so the update carries this tick's state.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null)
				nodes[i].update(100);
		}
		tick++;
		byte[] data = writer.encodeUpdate(tick);
		// The tick counts even when the encoding is null and nothing is sent.
		if (data == null)
			return;
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] == null)
				continue;
			try {
				channels[i].writeMessage(data);
			} catch (Exception e) {
				// A failed write drops the slot and disposes its ship. The slot is then null for
				// the rest of the loop.
				drop(i);
			}
		}
	}

	/**
	 * Sends the stop record (8) to every client.
	 */
	public void sendStop() {
		// A stop record is one byte, type 8. Clients still waiting to greet get it too.
		byte[] stop = { 8 };
		for (int i = 0; i < channels.length; i++) {
			try {
				if (channels[i] != null)
					channels[i].writeMessage(stop);
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < waiting.size(); i++) {
			try {
				((StreamConnection) waiting.elementAt(i)).writeMessage(stop);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stops the workers and closes every client connection.
	 */
	public void close() {
		if (local != null)
			local.shutdown();
		if (listener != null)
			listener.shutdown();
		// Workers stop first, so no new connections arrive. The pause lets queued records out
		// before the connections close.
		pause();
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null)
				drop(i);
		}
		for (int i = 0; i < waiting.size(); i++)
			closeQuietly((StreamConnection) waiting.elementAt(i));
		waiting.removeAllElements();
	}

	public int indexOf(ColliderEntity ship) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == ship)
				return i;
		}
		return -1;
	}

	/**
	 * Applies the slot's last input to its ship: the keys go to controls, FIRE1 (0x100) sets flag
	 * 1 and FIRE2 (0x200) flag 0x4000.
	 */
	public void update(ColliderEntity ship, int slot, int dt) {
		if (slot < 0)
			return;
		int keys = inputs[slot][0];
		ship.controls = keys;
		// Fire keys only set these flags. They are never cleared here.
		if ((keys & 0x100) != 0)
			ship.flags |= 1;
		if ((keys & 0x200) != 0)
			ship.flags |= 0x4000;
	}

	private void take(NetWorker worker) {
		if (worker == null)
			return;
		// Every connection the worker has ready is drained in one call.
		for (StreamConnection c = worker.getChannel(); c != null; c = worker.getChannel())
			waiting.addElement(c);
	}

	/**
	 * Handles every message waiting on one connection (slot -1 while it has not greeted); a
	 * failed connection is dropped. Returns true if a message arrived.
	 */
	private boolean receive(StreamConnection c, int slot) {
		boolean arrived = false;
		while (true) {
			byte[] msg;
			try {
				// A null message means nothing is waiting. An exception means the connection has
				// failed.
				msg = c.readMessage();
			} catch (Exception e) {
				if (slot >= 0)
					drop(slot);
				else {
					waiting.removeElement(c);
					closeQuietly(c);
				}
				return arrived;
			}
			if (msg == null)
				return arrived;
			arrived = true;
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(msg));
				// One message may hold several records, read one after another.
				while (in.available() != 0) {
					int type = in.readByte();
					if (type == 1) {
						int keys = in.readInt();
						int frameDelta = in.readInt();
						int localTime = in.readInt();
						int serverTime = in.readInt();
						if (slot >= 0) {
							inputs[slot][0] = keys;
							inputs[slot][1] = frameDelta;
							inputs[slot][2] = localTime;
							inputs[slot][3] = serverTime;
						}
					} else if (type == 2) {
						int team = in.readByte();
						String name = in.readUTF();
						// A greeting from a connection that already has a slot is ignored.
						if (slot < 0)
							slot = join(c, team, name);
						// join has already closed a connection the full server turned away, so
						// reading it stops here.
						if (slot < 0)
							return arrived;
					} else if (type == 4) {
						// Record 4 is answered with a compact snapshot of the current tick, sent
						// on this connection only.
						writer.writeSnapshotCompact(tick, c);
					} else {
						// The rest of the message cannot be read without knowing this record's length.
						System.out.println("server: message type " + type + " from slot " + slot + " dropped");
						break;
					}
				}
			} catch (Exception e) {
				// A record cut short skips the rest of its message. Reading goes on with the next
				// message.
				System.out.println("server: bad message from slot " + slot + " dropped");
			}
		}
	}

	/**
	 * Gives a greeting client a free slot with a new Ship at a spawn point, with its team's layer
	 * bit (the doors' LayerResetListener checks it), and sends it the map-load snapshot; a full
	 * server sends the stop record and closes the client. Returns the slot, or -1.
	 */
	private int join(StreamConnection c, int team, String name) {
		waiting.removeElement(c);
		int slot = -1;
		// A slot counts as free only when both its ship and its channel are empty.
		for (int i = 0; i < nodes.length && slot == -1; i++) {
			if (nodes[i] == null && channels[i] == null)
				slot = i;
		}
		if (slot == -1) {
			try {
				// The stop record goes out before the pause and close, so the client can read it.
				c.writeMessage(new byte[] { 8 });
			} catch (Exception e) {
			}
			pause();
			closeQuietly(c);
			return -1;
		}
		Ship ship = new Ship();
		ship.world = server.context;
		Vector3[] points = server.context.logic.points;
		// Slots wrap over the spawn points. With 2 points, slots 0 and 2 start at the same place.
		ship.placement.position.copyFrom(points[slot % points.length]);
		ship.name = name;
		// Team 0 gets layer bit 1, and team 2 gets bit 4.
		ship.layers = 1 << team;
		ship.initialize(true);
		// A fresh input record keeps the previous occupant's keys from driving the new ship.
		inputs[slot] = new int[4];
		nodes[slot] = ship;
		channels[slot] = c;
		// The snapshot is written after the slot is filled, so it includes the client's own ship.
		writer.writeSnapshot(tick, slot, c);
		return slot;
	}

	private void drop(int slot) {
		// drop is only called for a slot whose channel is set.
		closeQuietly(channels[slot]);
		channels[slot] = null;
		if (nodes[slot] != null)
			nodes[slot].dispose();
		nodes[slot] = null;
	}

	private void closeQuietly(StreamConnection c) {
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Gives the writer threads time to send what was queued (the stop record) before the
	 * connections close.
	 */
	private void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}
}
