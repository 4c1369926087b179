/*
 * An entity whose visibility follows bit 0x1000 of its flags. applyState brings that bit in line
 * with a component's bit by calling detach or attach, and update counts a lifetime down. draw
 * spins the scene node about the Y axis and builds the node lazily from the model's first mesh.
 */
package unnamed;

import javax.microedition.m3g.Mesh;

public abstract class Actor2 extends Entity {

    public Actor2() {
    }

    public void applyState(Component component) {
        if (component == null) {
            return;
        }
        // Nothing happens when both bits already match; a set bit here calls detach, a clear bit
        // calls attach.
        if ((component.flags & 0x1000) != (flags & 0x1000)) {
            if ((flags & 0x1000) != 0) {
                detach();
            } else {
                attach();
            }
        }
    }

    public void update(int i) {
        // A negative lifetime turns the countdown off; for example 50 becomes 20 after update(30),
        // then -10, which attaches once, sets 0x800 and stops counting.
        if (lifetime >= 0) {
            lifetime -= i;
            if (lifetime < 0) {
                attach();
                flags |= 0x800;
            }
        }
    }

    public void draw(int i) {
        // Adds pi radians per 1000 time units and wraps once past 2 pi.
        velocity.values[1] += 0.003141593F * (float) i;
        if (velocity.values[1] > 6.2831855F) {
            velocity.values[1] -= 6.2831855F;
        }
        if (attachment != null) {
            attachment.setActive(false);
            if ((flags & 0x1000) != 0) {
                attachment.node.setRenderingEnable(true);
            } else {
                attachment.node.setRenderingEnable(false);
            }
            // 57.295776 turns the radian angle into degrees, so pi becomes 180.
            attachment.node.setOrientation(
                velocity.values[1] * 57.295776F, 0.0F, 1.0F,
                0.0F);
            attachment.node.setTranslation(
                placement.position.values[0],
                placement.position.values[1],
                placement.position.values[2]);
        } else if (model != null) {
            // The node is only built here; it is first positioned and shown on the next draw call.
            attachment = AttachmentRegistry.create(model.meshes[0][0], null);
            MeshRange meshid = TextureBank.get(10);
            if (meshid != null) {
                ((Mesh) attachment.node).getAppearance(0).setTexture(1, meshid.meshes[0].getAppearance(0).getTexture(0));
            }
        }
    }

    public int lifetime;
}
