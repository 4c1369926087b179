/*
 * A thread, started by its constructor, that runs the frame loop. Each pass waits until at least
 * 30 ms have built up and polls input. It then draws the menu, reads network data and renders a
 * generated frame, or tries to connect. A failure flag raised during one pass is handled at the
 * start of the next pass by reset, which disposes the scene, clears both registries and drops the
 * connection. shutdown sets the volatile stop flag, stops the renderer, clears the display and
 * joins the thread; any exception there is ignored.
 */
package unnamed;

import fallen.FallenMidlet;

public class GameLoop extends Thread {

    public void shutdown() {
        stopRequested = true;
        try {
            renderer.stop();
            if (display != null)
                display.clear();
            join();
        }
        catch (Exception _ex) { }
    }

    public void reset() {
        active = false;
        if (frameSource != null) {
            frameSource.dispose();
            frameSource = null;
        }
        if (scene != null) {
            scene.logic.dispose();
            scene.props.finishAll();
            scene.effectPool.clear();
            scene = null;
        }
        AttachmentRegistry.clear();
        TextureBank.clear();
        renderer.reset();
        propAttachments.clear();
        if (connection != null)
            connection.disconnect();
        connection = null;
        host.stop();
        connectionFailed = false;
        System.gc();
    }

    public void run() {
        long now = System.currentTimeMillis();
        long lastFrame = now;
        while (!stopRequested) {
            try {
                yield();
                now = System.currentTimeMillis();
                frameDelta = (int)(now - lastFrame);
                // lastFrame is not advanced here, so the skipped time still counts toward the next
                // frame's delta.
                if (frameDelta < 30)
                    continue;
                lastFrame = now;
                // Clamps a long stall, such as 400 ms, to a 100 ms step.
                if (frameDelta > 100)
                    frameDelta = 100;
                int keys = host.poll(false);
                // This check runs before any drawing, so a failure set late in a pass tears down
                // at the start of the next pass.
                if (connectionFailed) {
                    reset();
                    FallenMidlet.statusText = "disconnected";
                    continue;
                }
                // While inactive the menu is drawn on every pass, whether or not a connection
                // exists.
                if (!active) {
                    renderer.setTarget(null);
                    FallenMidlet.menu.render();
                    renderer.flush();
                }
                if (connection != null && connection.connected) {
                    if (!connection.receive()) {
                        FallenMidlet.statusText = "error\nnetwork io\nfailed";
                        connectionFailed = true;
                        continue;
                    }
                    // Connected but not yet active: network data is still read, but no frame is
                    // generated.
                    if (!active) {
                        connectionFailed = false;
                        continue;
                    }
                    boolean frameReady = false;
                    // 0 means a frame is ready and 2 is fatal; any other code skips rendering, but
                    // the camera is still submitted.
                    switch (frameSource.generate(keys, frameDelta)) {
                        case 0:
                            frameReady = true;
                            break;

                        case 2:
                            connectionFailed = true;
                            FallenMidlet.statusText = "error\ncould not\ngenerate\nframe";
                            break;

                        default:
                            break;
                    }
                    display.submit(frameSource.cameraPlace);
                    // Rendering happens only when setTarget accepts the player's own state. An
                    // exception while sending is swallowed, but flush and the frame timer still
                    // run.
                    if (frameReady && renderer.setTarget(frameSource.ownState())) {
                        try {
                            renderer.send(frameSource.level, host.inputState);
                            renderer.send(frameSource.ownState(), frameSource.level, host.inputState);
                            renderer.send(frameSource.effects, host.inputState);
                            FallenMidlet.menu.render();
                        }
                        catch (Exception _ex) { }
                        renderer.flush();
                        FrameTimer.tick(frameDelta);
                    }
                    continue;
                }
                // A connect is only tried for an existing, unconnected connection; its result is
                // not used.
                if (connection != null && !connection.connected && connection.connect()) {

                }
            }
            catch (Exception _ex) { }
        }
    }

    public int frameDelta;
    public boolean active;
    public GameContext scene;
    public FrameGenerator frameSource;
    public ServerConnection connection;
    public PacketQueue renderer;
    public FrameBuffer display;
    public EffectsLayer effects;
    public AttachmentFactory propAttachments;
    public GameCanvas host;
    public boolean connectionFailed;
    /**
     * Volatile so that run sees a stop requested from another thread.
     */
    private volatile boolean stopRequested;

    public GameLoop(GameCanvas gamecanvas) {
        System.gc();
        stopRequested = false;
        host = gamecanvas;
        display = new FrameBuffer();
        active = false;
        connectionFailed = false;
        propAttachments = new AttachmentFactory();
        renderer = new PacketQueue(this);
        // All fields are assigned before start, so run sees them initialised.
        start();
    }
}
