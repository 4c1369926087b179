/*
 * An entity without collisions that registers its position with the world. On a client with a
 * parent, it also builds a Group at that position holding effect nodes parent.start through
 * parent.start + count - 1. draw deactivates that attachment, and update does nothing.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.m3g.Group;

public class GroupEntity extends Entity
{

	
	
	
	
	public void initialize(boolean is_server)
	{
		
		flags = 131072;
		collisionMask = 0;
		placement.links[0] = world.world.add(placement.position, -1, false, 0);
		if (placement.links[0] == -1)
		{
		}
		for (int i = 1; i < 2; i++)
			placement.links[i] = -1;
			

		attach();
		
		updateBounds();

		if (parent != null && !is_server)
		{
			attachment = new Attachment();
			attachment.node.setTranslation(placement.position.values[0], placement.position.values[1], placement.position.values[2]);
			
			for (int i = parent.start; i < parent.start + parent.count; i++)
			{
				((Group)attachment.node).addChild(FallenMidlet.game.effects.nodes[i]);
			}

			attachment.build();
		}
		
	}

	
	

	public void update(int frame_dt)
	{
	}



	
	public void draw(int frame_dt)
	{
		if (attachment != null)
			attachment.setActive(false);
	}
	

	
	
}
