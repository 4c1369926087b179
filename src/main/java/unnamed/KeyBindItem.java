/*
 * A menu entry that shows a label next to the name of the key bound to one of eight actions, and
 * lets the user rebind that key. The bindings live in static Settings fields, which getBinding and
 * setBinding reach by action index 0 to 7. activate puts the item into editing mode and clears the
 * canvas's last key code. Each update then takes the next key seen there and refuses one already
 * held by another action. On success it stores the key and starts a cooldown that blocks activate
 * until update has counted it down.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class KeyBindItem extends MenuItem
{
    private String label;
    private int action;
    /**
     * Reduced by the value passed to each update; while it is positive, activate is ignored.
     */
    private int cooldown;
    
    public KeyBindItem(MenuThread menuThread) {
        super(menuThread);
        this.label = null;
        this.action = -1;
        this.cooldown = -1;
    }
    
    public void render(final Graphics3D graphics, final Transform transform) {
        int color;
        if (!this.selected) {
            color = -1;
        }
        else {
            // highlight colour of the selected item
            color = -32640;
        }
        if (this.label != null) {
            TextRenderer.drawText(this.label, super.x, super.y, graphics, transform, color, false);
        }
        if (!this.editing) {
            // The key name starts one character cell past the label, at 0.03 per character: a
            // 5-letter label shifts it by 0.18.
            TextRenderer.drawText(keyName(getBinding(this.action)), super.x + 0.03f * (this.label.length() + 1), super.y, graphics, transform, color, false);
        }
        else {
            TextRenderer.drawText("press unbound key", super.x + 0.03f * (this.label.length() + 1), super.y, graphics, transform, color, false);
        }
    }
    
    public boolean isSelectable() {
        return true;
    }
    
    public void onFocus() {
    }
    
    public void onBlur() {
    }
    
    public void onSelect() {
    }
    
    public void onDeselect() {
    }
    
    public void activate() {
        if (this.cooldown > 0) {
            return;
        }
        if (!this.editing) {
            this.editing = true;
            // Clearing the shared key code makes update wait for a press made after activation
            // instead of reusing an earlier one.
            FallenMidlet.canvas.lastKeyCode = 0;
        }
    }
    
    public void update(final int n) {
        if (this.cooldown > 0) {
            this.cooldown -= n;
        }
        final int keyCode = FallenMidlet.canvas.lastKeyCode;
        if (this.editing && keyCode != 0) {
            // A key bound to another action is refused and the item waits for another key.
            for (int i = 0; i < 8; i++) {
                // The item's own action is skipped, so pressing its current key again is accepted
                // and leaves the binding unchanged.
                if (i != this.action && getBinding(i) == keyCode) {
                    FallenMidlet.statusText = "key already\nbound";
                    // Clearing the code stops the same refused press from being checked again on
                    // the next update.
                    FallenMidlet.canvas.lastKeyCode = 0;
                    return;
                }
            }
            this.editing = false;
            setBinding(this.action, keyCode);
            this.cooldown = 1000;
        }
    }
    
    public static int actionFromName(final String s) {
        if (s.equals("DOWN")) {
            return 0;
        }
        if (s.equals("UP")) {
            return 1;
        }
        if (s.equals("LEFT")) {
            return 2;
        }
        if (s.equals("RIGHT")) {
            return 3;
        }
        if (s.equals("STRAFE")) {
            return 4;
        }
        if (s.equals("FIRE1")) {
            return 5;
        }
        if (s.equals("FIRE2")) {
            return 6;
        }
        if (s.equals("MENUTOGGLE")) {
            return 7;
        }
        // Any other name, including a lowercase one, yields -1; getBinding then returns 0 and
        // setBinding changes nothing.
        return -1;
    }
    
    public static int getBinding(final int n) {
        switch (n) {
            case 0: {
                return Settings.keyDown;
            }
            case 1: {
                return Settings.keyUp;
            }
            case 2: {
                return Settings.keyLeft;
            }
            case 3: {
                return Settings.keyRight;
            }
            case 4: {
                return Settings.keyStrafe;
            }
            case 5: {
                return Settings.keyFire1;
            }
            case 6: {
                return Settings.keyFire2;
            }
            case 7: {
                return Settings.keyMenuToggle;
            }
            default: {
                return 0;
            }
        }
    }
    
    public static void setBinding(final int n, final int n2) {
        switch (n) {
            case 0: {
                Settings.keyDown = n2;
                break;
            }
            case 1: {
                Settings.keyUp = n2;
                break;
            }
            case 2: {
                Settings.keyLeft = n2;
                break;
            }
            case 3: {
                Settings.keyRight = n2;
                break;
            }
            case 4: {
                Settings.keyStrafe = n2;
                break;
            }
            case 5: {
                Settings.keyFire1 = n2;
                break;
            }
            case 6: {
                Settings.keyFire2 = n2;
                break;
            }
            case 7: {
                Settings.keyMenuToggle = n2;
                break;
            }
        }
    }
    
    public static String keyName(final int n) {
        String keyName = null;
        try {
            keyName = FallenMidlet.canvas.getKeyName(n);
        }
        catch (Exception ex) {
            // Any exception from the canvas lookup, such as one for a code it does not know, is
            // shown as this fixed text.
            return "invalid key";
        }
        // A null name is returned as null; only non-null names are lowercased, and an empty one is
        // replaced.
        if (keyName != null) {
            keyName = keyName.toLowerCase();
            if (keyName.length() == 0) {
                keyName = "unnamed key";
            }
        }
        return keyName;
    }
    
    public static MenuItem fromStream(final DataInputStream dataInputStream, final MenuThread menuThread) {
        final KeyBindItem keyBindItem = new KeyBindItem(menuThread);
        // The stream is read in this order: the common header, then an action token, then the rest
        // of the line as the label.
        keyBindItem.readHeader(dataInputStream);
        keyBindItem.action = actionFromName(MenuThread.readToken(dataInputStream));
        keyBindItem.label = MenuThread.readLine(dataInputStream);
        return keyBindItem;
    }
}
