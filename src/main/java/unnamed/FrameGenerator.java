package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Transform;

/**
 * Turns the tables the server sends (ServerConnection) into the client's World each frame, keeps
 * the camera on the player's own ship and sends the keys to the server.
 */
public class FrameGenerator {
	public int serverTime;
	public int localTime;
	// the camera's place for the frame: at the player's ship, turned to its heading
	public Transform cameraPlace = new Transform();
	// what the frame draws: the level's scene and the effects
	public EffectsLayer level;
	public EntityPool effects;

	private GameLoop game;
	private int playerSlot = -1;
	private Vector players;
	private Vector entities;
	private Vector slots;
	// the client's entity of each player slot
	public Vector playerEntities = new Vector();
	// the camera's angles, which sparks turn to
	private Vector3 view = new Vector3();

	public FrameGenerator(GameLoop game) {
		this.game = game;
	}

	// keeps the received tables (by reference, so later records change them)
	public void applySnapshot(int playerSlot, Vector players, Vector entities, Vector slots) {
		this.playerSlot = playerSlot;
		this.players = players;
		this.entities = entities;
		this.slots = slots;
	}

	// the player's own state, null until it has arrived
	public PlayerState ownState() {
		if (players == null || playerSlot < 0 || playerSlot >= players.size())
			return null;
		return (PlayerState) players.elementAt(playerSlot);
	}

	/**
	 * 0 when the frame is ready, 1 when there is nothing to draw yet (no snapshot or no own ship),
	 * 2 when it failed.
	 */
	public int generate(int keys, int dt) {
		if (players == null)
			return 1;
		GameContext scene = game.scene;
		// The field keeps the scene the frame draws; inside the try a local array of the same name
		// shadows it.
		level = game.effects;
		effects = scene.effectPool;
		// Advances before anything can fail, so a failed frame still counts its dt.
		localTime += dt;
		try {
			Entity[] level = scene.logic.entities;
			// Records beyond the level's entities are ignored; an entity with no record keeps its
			// last state and is still drawn.
			for (int i = 0; i < entities.size() && i < level.length; i++)
				level[i].applyState((Component) entities.elementAt(i));
			for (int i = 0; i < level.length; i++)
				level[i].draw(dt);

			// Runs to the larger count, so that the entities of slots beyond players.size() are
			// disposed.
			for (int i = 0; i < players.size() || i < playerEntities.size(); i++) {
				PlayerState ps = i < players.size() ? (PlayerState) players.elementAt(i) : null;
				Entity e = updatePlayer(i, ps);
				if (e != null)
					e.draw(dt);
			}

			for (int i = 0; i < slots.size(); i++)
				updateProp(i, (CharacterData) slots.elementAt(i));
			// draws the props (EntityList's updateAll is its drawing pass) and drops destroyed ones
			scene.props.updateAll(dt);

			Entity own = playerSlot < playerEntities.size() ? (Entity) playerEntities.elementAt(playerSlot) : null;
			if (own != null) {
				// the camera looks down -z: turned half a turn, it looks along the ship's heading
				view.set(0.0f, own.velocity.values[1] + 3.1415927f, 0.0f);
				cameraPlace.setIdentity();
				cameraPlace.postTranslate(own.placement.position.values[0], own.placement.position.values[1], own.placement.position.values[2]);
				cameraPlace.postRotate(view.values[1] * 57.295776f, 0.0f, 1.0f, 0.0f);
			}
			// Runs even with no own ship, with the view angles last set.
			scene.effectPool.updateAll(dt, view);

			// Sent after the frame is built; a failed send reports 2 although the entities were
			// already updated.
			if (!game.connection.sendInput(keys, dt, localTime, serverTime))
				return 2;
			return own != null ? 0 : 1;
		} catch (Exception e) {
			return 2;
		}
	}

	// the entity of player slot i, made of the class its type names, dropped when it leaves
	private Entity updatePlayer(int i, PlayerState ps) throws Exception {
		// setSize pads with nulls, so a new slot reads as having no entity.
		if (i >= playerEntities.size())
			playerEntities.setSize(i + 1);
		Entity e = (Entity) playerEntities.elementAt(i);
		// A slot whose type changes gets a fresh entity of the new class.
		if (e != null && (ps == null || e.getClass() != playerClass(ps.kind))) {
			e.dispose();
			e = null;
			playerEntities.setElementAt(null, i);
		}
		if (ps == null)
			return null;
		if (e == null) {
			// newInstance needs a public no-argument constructor; what it throws reaches
			// generate's catch, which returns 2.
			e = (Entity) playerClass(ps.kind).newInstance();
			place(e, ps);
			playerEntities.setElementAt(e, i);
		}
		e.applyState(ps);
		return e;
	}

	/**
	 * The prop of slot i in the client's prop list, of its kind (0 a prop, 1 a missile); dropped
	 * when it is destroyed. A missile is a Prop here too: Bullet's constructor aims it from its
	 * owner on the server, and on the client it has the same model and drawing as a Prop.
	 */
	private void updateProp(int i, CharacterData slot) {
		Vector items = game.scene.props.items;
		if (i >= items.size())
			items.setSize(i + 1);
		Prop p = (Prop) items.elementAt(i);
		// A prop whose kind changes is rebuilt, as a player entity is when its class changes.
		if (p != null && (slot == null || !slot.enabled || p.id != slot.kind)) {
			p.dispose();
			p = null;
			items.setElementAt(null, i);
		}
		if (slot == null || !slot.enabled)
			return;
		if (p == null) {
			p = new Prop();
			p.id = slot.kind;
			place(p, slot);
			items.setElementAt(p, i);
		}
		p.applyState(slot);
	}

	// sets a new entity where its first record puts it and initializes it for the client
	private void place(Entity e, Component c) {
		e.world = game.scene;
		e.placement.position.set(c.posX, c.posY, c.posZ);
		e.velocity.set(c.velX, c.velY, c.velZ);
		// false: initialized as the client's copy, not the server's.
		e.initialize(false);
	}

	// the player's type as SceneWriter sends it: 0 Ship, 1 Building, 2 Crate
	private static Class playerClass(int weapon) {
		if (weapon == 1)
			return Building.class;
		if (weapon == 2)
			return Crate.class;
		return Ship.class;
	}

	public void dispose() {
		for (int i = 0; i < playerEntities.size(); i++) {
			Entity e = (Entity) playerEntities.elementAt(i);
			if (e != null)
				e.dispose();
		}
		// Only the player entities; the props in scene.props are not disposed here.
		playerEntities.removeAllElements();
	}
}
