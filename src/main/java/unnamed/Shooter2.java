/*
 * Fires one instant ray from the player's muzzle and applies the result. fire gets the muzzle and
 * aim angles from the world logic, sweeps a ray scaled by 2048 along the aim, launches the entity
 * hit and records a shot effect. Every working object is static and shared, so calls to fire must
 * not overlap.
 */
package unnamed;

import java.util.Random;

/**
 * 
 * Fires a hit scan weapon
 *
 */
public class Shooter2{
	private static Random random = new Random();
	
	private static int[] hitIds = new int[2];
	
	private static FixedVec3 tmpRayC = new FixedVec3();
	private static FixedVec3 tmpRayB = new FixedVec3();
	private static FixedVec3 tmpRayA = new FixedVec3();
	private static Vector3 tmpDir = new Vector3();
	private static Vector3 tmpRot = new Vector3();
	
	private static Entity[] hitBuffer = new Entity[1];
	
	private static Bounds hitResult = new Bounds();
	
	private static Vector3 muzzle = new Vector3();
	private static Vector3 tmpAim = new Vector3();

	// can't instantiate this class
	private Shooter2(){
	}
	
	public static void fire(Entity player, Vector3 target){
		// Resets hitResult to the box -1..1 on every axis before sweep receives it.
		hitResult.min.v[0] = -1;
		hitResult.min.v[1] = -1;
		hitResult.min.v[2] = -1;

		hitResult.max.v[0] = 1;
		hitResult.max.v[1] = 1;
		hitResult.max.v[2] = 1;
		
		player.flags |= 4;

		player.world.logic.computeAngles(player.placement.position, target, player.velocity.values[1], muzzle);
		
		tmpRayC.set(muzzle);
		
		player.world.logic.computeAim(player, target, tmpRot);
		float yAim = tmpRot.values[0]; // pitch
		float xAim = tmpRot.values[1]; // yaw

		// The cell returned for the muzzle seeds hitIds[0]; the other slot is cleared to -1 before
		// the sweep.
		int cell = player.world.world.add(muzzle, player.placement.links[0], false, 0);

		for (int i = 1; i < 2; i++){
			hitIds[i] = -1;
		}

		hitIds[0] = cell;
		
		// Yaw adds the player's heading in velocity.values[1] to the aim yaw; pitch only sets the
		// y component, so the direction is not normalised.
		tmpDir.set((float)Math.sin(player.velocity.values[1] + xAim) * 2048f, (float)Math.sin(yAim) * 2048f, (float)Math.cos(player.velocity.values[1] + xAim) * 2048f);
		tmpRayA.set(tmpRayC);
		tmpRayA.add(tmpDir);

		// The player is detached for the length of the sweep and attached again right after.
		player.detach();
		int hits = player.world.world.sweep(tmpRayC, tmpRayA, hitResult, hitIds, hitBuffer, tmpRayB, 0, false, 786434, player);
		
		player.attach();

		int activeHit = 0;

		// Only a sweep reporting exactly one hit with a stored entity counts; the kick is the
		// direction times 33 and the amount 33 to 42 from nextInt(10).
		if (hits == 1 && hitBuffer[0] != null){
			activeHit = 1;

			tmpDir.scale(33f);
			Launcher.launch(hitBuffer[0], player, 33 + random.nextInt(10), tmpDir, false);
		}

		tmpRayC.subtract(tmpRayA);
		// The effect gets pitch, full yaw and the ray's start-to-end length shifted right by 16.
		tmpAim.set(yAim, player.velocity.values[1] + xAim, tmpRayC.length() >> 16);

		player.world.effects.addEntry(muzzle, cell, tmpAim, 6, activeHit);
		
		// Clears the shared buffer so an entity from this shot cannot be seen by the next call's
		// null check.
		hitBuffer[0] = null;
	}
}
