/*
 * Takes a view of the node list: the kills (stored in ids) and name of every slot, then the hull,
 * armor, missiles, bombs and model id of slot id. The arrays are reallocated only when the slot
 * count changes, so later calls reuse them.
 */
package unnamed;

import java.util.Vector;

public class NodeSnapshot {
    
    public int[] ids;
    public String[] names;
    public int hull;
    public int armor;
    public int missiles;
    public int bombs;
    public int modelId;
    
    
    public void load(Vector nodes, int id) {
        if (ids == null || ids.length != nodes.size()) {
            ids = new int[nodes.size()];
            names = new String[nodes.size()];
        }
        for (int i = 0; i < nodes.size(); i++) {
            ColliderEntity entity = (ColliderEntity)nodes.elementAt(i);
            if (entity != null) {
                ids[i] = entity.kills;
                names[i] = entity.name;
            }
            else {
                // An empty slot gets Integer.MIN_VALUE and a placeholder name, so it can be told
                // apart from a real score.
                ids[i] = Integer.MIN_VALUE;
                names[i] = "unconnected";
            }
        }
        
        // If the chosen slot is empty, the stat fields keep their earlier values because the
        // method returns before writing them.
        ColliderEntity frame = (ColliderEntity)nodes.elementAt(id);
        if (frame == null) return;

        hull = frame.hull;
        armor = frame.armor;
        missiles = frame.missiles;
        bombs = frame.bombs;
        if (frame.model != null) {
            this.modelId = frame.model.id;
        }
        else {
            this.modelId = -1;
        }
        
    }

}
