package unnamed;

public class BoostEffect implements CollisionListener
{

	/**
	 * Only heroes collect the boost: they gain 25 power and the owner detaches.
	 */
	public void onCollision(Entity owner, Entity target)
	{
		if (target instanceof ColliderEntity)
		{
			((ColliderEntity)target).power += 25;

			target.flags |= 0x4000000;
			owner.detach();
			owner.flags &= ~0x800;
			((BaseEntityImpl)owner).timer = 25000;
		}
	}
}
