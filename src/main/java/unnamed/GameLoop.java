package unnamed;

import fallen.FallenMidlet;

public class GameLoop extends Thread {

    /**
     * Sets the stop flag first so run() exits its loop, then joins; any exception, including
     * interruption, is swallowed.
     */
    public void shutdown() {
        stopRequested = true;
        try {
            networkQueue.stop();
            if (display != null)
                display.clear();
            join();
        }
        catch (Exception _ex) { }
    }

    /**
     * Tears down frame source and scene before clearing shared registries, and resets
     * connectionFailed so the loop does not reset again next frame.
     */
    public void reset() {
        active = false;
        if (frameSource != null) {
            frameSource.dispose();
            frameSource = null;
        }
        if (scene != null) {
            scene.logic.dispose();
            scene.input.finishAll();
            scene.listener.clear();
            scene = null;
        }
        AttachmentRegistry.clear();
        TextureBank.clear();
        networkQueue.reset();
        audio.clear();
        if (connection != null)
            connection.disconnect();
        connection = null;
        host.stop();
        connectionFailed = false;
        System.gc();
    }

    /**
     * Frames run at most every 30 ms; a longer gap is capped at 100 ms, e.g. a 250 ms stall is
     * stepped as 100.
     */
    public void run() {
        boolean flag = false;
        boolean flag1 = false;
        long l1 = System.currentTimeMillis();
        long l = l1;
        while (!stopRequested) {
            try {
                yield();
                l1 = System.currentTimeMillis();
                frameDelta = (int)(l1 - l);
                // l is not advanced here, so the skipped time still counts toward the next frame's
                // delta.
                if (frameDelta < 30)
                    continue;
                l = l1;
                if (frameDelta > 100)
                    frameDelta = 100;
                int i = host.poll(false);
                if (connectionFailed) {
                    reset();
                    FallenMidlet.statusText = "disconnected";
                    continue;
                }
                if (!active) {
                    networkQueue.setTarget(null);
                    FallenMidlet.menu.render();
                    networkQueue.flush();
                }
                if (connection != null && connection.connected) {
                    if (!connection.receive()) {
                        FallenMidlet.statusText = "error\nnetwork io\nfailed";
                        connectionFailed = true;
                        continue;
                    }
                    // While inactive, incoming data is still received but no frame is generated.
                    if (!active) {
                        connectionFailed = false;
                        continue;
                    }
                    boolean flag2 = false;
                    switch (frameSource.generate(i, frameDelta)) {
                        case 0:
                            flag2 = true;
                            break;

                        // Result 2 drops the connection; reset() runs on the next iteration via
                        // connectionFailed.
                        case 2:
                            connectionFailed = true;
                            FallenMidlet.statusText = "error\ncould not\ngenerate\nframe";
                            break;

                        default:
                            break;
                    }
                    display.submit(frameSource.output);
                    // Input is sent only when generate returned 0 and the queue accepts the change
                    // target.
                    if (flag2 && networkQueue.setTarget(frameSource.hasChanges())) {
                        try {
                            networkQueue.send(frameSource.inputs, host.inputState);
                            networkQueue.send(frameSource.hasChanges(), frameSource.inputs, host.inputState);
                            networkQueue.send(frameSource.events, host.inputState);
                            FallenMidlet.menu.render();
                        }
                        catch (Exception _ex) { }
                        networkQueue.flush();
                        FrameTimer.tick(frameDelta);
                    }
                    continue;
                }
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
    public PacketQueue networkQueue;
    public FrameBuffer display;
    public EffectsLayer effects;
    public AttachmentFactory audio;
    public GameCanvas host;
    public boolean connectionFailed;
    private volatile boolean stopRequested;

    public GameLoop(GameCanvas gamecanvas) {
        System.gc();
        stopRequested = false;
        host = gamecanvas;
        display = new FrameBuffer();
        active = false;
        connectionFailed = false;
        audio = new AttachmentFactory();
        networkQueue = new PacketQueue(this);
        start();
    }
}
