package unnamed;

public class BoostEffect implements CollisionListener
{

	/**
	 * Only heroes collect the boost: they gain 25 armor (their shield) and the owner detaches
	 * until its lifetime has run out: Actor2.update attaches it again 25 seconds later.
	 */
	public void onCollision(Entity owner, Entity target)
	{
		if (target instanceof ColliderEntity)
		{
			((ColliderEntity)target).armor += 25;

			target.flags |= 0x4000000;
			owner.detach();
			owner.flags &= ~0x800;
			((Actor2)owner).lifetime = 25000;
		}
	}
}
