package unnamed;

import fallen.FallenMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

/**
 * Draws a frame on the canvas in steps: setTarget binds the 3D renderer, then (in a game) the
 * world, the HUD and the effects, the menu (MenuThread.render), and flush releases the renderer,
 * draws the status line with the MIDP Graphics and shows the frame. The steps take the key bits
 * GameLoop passes (GameCanvas.inputState) but draw nothing from them.
 */
public class PacketQueue {
	private GameLoop game;
	private boolean stopped;
	// the canvas's Graphics while a frame is bound
	private Graphics graphics;

	private Group hud;
	private NumberDisplay health;
	private NumberDisplay armor;
	private NumberDisplay missiles;
	private NumberDisplay bombs;
	private Camera hudCamera = new Camera();
	private Transform hudTransform = new Transform();
	private int hudWidth;
	private int hudHeight;
	private Transform itemTransform = new Transform();

	public PacketQueue(GameLoop game) {
		this.game = game;
	}

	/**
	 * Clears the canvas and binds the 3D renderer to it; player is the player's own state, null
	 * for a frame of the menu only. False once the queue is stopped.
	 */
	public boolean setTarget(PlayerState player) {
		if (stopped)
			return false;
		Graphics3D g3d = Graphics3D.getInstance();
		// a frame that failed before its flush left the renderer bound
		if (g3d.getTarget() != null)
			g3d.releaseTarget();
		graphics = game.host.getGraphics();
		// The canvas is filled black before the renderer is bound, so it starts from a blank
		// frame.
		graphics.setColor(0);
		graphics.fillRect(0, 0, game.host.getWidth(), game.host.getHeight());
		g3d.bindTarget(graphics);
		// Also clears the depth buffer, so the last frame's depths do not hide this one.
		g3d.clear(null);
		return true;
	}

	// the world: the level's scene through the frame's camera
	public void send(EffectsLayer world, int keys) {
		Graphics3D g3d = Graphics3D.getInstance();
		g3d.setCamera(game.display.camera, game.display.transform);
		g3d.render(world.root, null);
	}

	// the HUD: the player's own hull, armor, missiles and bombs as SceneWriter sends them
	public void send(PlayerState player, EffectsLayer world, int keys) {
		int w = game.host.getWidth();
		int h = game.host.getHeight();
		// Built on first use; reset drops it so that a new game builds it again.
		if (hud == null) {
			hud = new Group();
			health = new NumberDisplay(3, -0.5f, 0.45f, hud);
			armor = new NumberDisplay(3, -0.2f, 0.45f, hud);
			missiles = new NumberDisplay(3, 0.1f, 0.45f, hud);
			bombs = new NumberDisplay(3, 0.4f, 0.45f, hud);
		}
		if (w != hudWidth || h != hudHeight) {
			hudWidth = w;
			hudHeight = h;
			// the menu's projection and screen plane (MenuThread.updateCamera and render)
			hudCamera.setPerspective(90.0f, (float) w / h, 4.0f, 4000.0f);
			// 2 × tan(45°) × 4 = 8, the visible height at the near plane of a 90 degree view.
			float halfHeight = 2.0f * (float) Math.tan(0.7853981852531433) * 4.0f;
			hudTransform.setIdentity();
			hudTransform.postTranslate(0.0f, 0.0f, -4.4f);
			// y is negated because menu y points down; x follows the aspect ratio, 6 for a 240 by
			// 320 canvas.
			hudTransform.postScale(halfHeight * w / h, -halfHeight, 1.0f);
		}
		health.setValue(player.health, false);
		armor.setValue(player.armor, false);
		missiles.setValue(player.missiles, false);
		bombs.setValue(player.bombs, false);
		Graphics3D g3d = Graphics3D.getInstance();
		// A null transform puts the camera at the origin, looking down -z at the HUD plane.
		g3d.setCamera(hudCamera, null);
		g3d.render(hud, hudTransform);
	}

	// the effects: the mesh of each live pool item at its place, turned to its yaw
	public void send(EntityPool effects, int keys) {
		Graphics3D g3d = Graphics3D.getInstance();
		g3d.setCamera(game.display.camera, game.display.transform);
		// Only the first count items are live.
		for (int i = 0; i < effects.count; i++) {
			PoolItem item = effects.items[i];
			// Items with no attachment have nothing to draw.
			if (item.attachment == null)
				continue;
			itemTransform.setIdentity();
			itemTransform.postTranslate(item.placement.position.values[0], item.placement.position.values[1], item.placement.position.values[2]);
			itemTransform.postRotate(item.rotation.values[1] * 57.295776f, 0.0f, 1.0f, 0.0f);
			g3d.render(item.attachment.node, itemTransform);
		}
	}

	// releases the renderer, draws the status line (lines split at '\n') and shows the frame
	public void flush() {
		// A flush with no bound frame does nothing.
		if (graphics == null)
			return;
		Graphics3D.getInstance().releaseTarget();
		String text = FallenMidlet.statusText;
		if (text != null) {
			graphics.setColor(0xFFFFFF);
			int y = 0;
			int start = 0;
			// <= gives an empty last line after a trailing '\n' and one line for an empty text.
			// For example, "a\nb" draws "a" then "b", and start ends at 4 past length 3.
			while (start <= text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				graphics.drawString(text.substring(start, end), 0, y, Graphics.TOP | Graphics.LEFT);
				y += graphics.getFont().getHeight();
				start = end + 1;
			}
		}
		// Cleared so a second flush does nothing.
		graphics = null;
		game.host.flushGraphics();
	}

	// a new game builds its HUD afresh
	public void reset() {
		hud = null;
	}

	// no frame is bound after this
	public void stop() {
		// Later setTarget calls return false; a frame already bound can still be flushed.
		stopped = true;
	}
}
