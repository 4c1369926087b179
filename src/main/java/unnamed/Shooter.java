/*
 * Fires one hitscan shot from an entity at a target. It takes an aim from the world logic, jitters
 * yaw and pitch, and builds a ray point 2048 units along the jittered direction. It sweeps through
 * the world with a unit box, then places an impact effect and launches any actor hit. All scratch
 * objects are static and shared, so calls must not overlap.
 */
package unnamed;

import java.util.Random;

public class Shooter {
	private static Random random = new Random();
	private static int[] hitSectors = new int[2];
	private static FixedVec3 rayStart = new FixedVec3();
	private static FixedVec3 hitPoint = new FixedVec3();
	private static FixedVec3 origin = new FixedVec3();
	private static Vector3 aim = new Vector3();
	private static Vector3 impactPos = new Vector3();
	private static Entity[] hitActor = new Entity[1];
	private static Bounds bounds = new Bounds();

	private Shooter() {
	}

	public static void fire(Entity shooter, Vector3 target) {
		bounds.min.v[0] = -1;
		bounds.min.v[1] = -1;
		bounds.min.v[2] = -1;

		bounds.max.v[0] = 1;
		bounds.max.v[1] = 1;
		bounds.max.v[2] = 1;

		shooter.flags |= 4;

		shooter.world.logic.computeAim(shooter, target, aim);
		float aimPitch = aim.values[0];
		float aimYaw = aim.values[1];

		shooter.world.logic.computeAngles(shooter.placement.position, target,
				shooter.velocity.values[1], aim);
		origin.set(aim);
		int sector = shooter.world.world.add(aim,
				shooter.placement.links[0], false, 0);
		for (int idx = 1; idx < 2; idx++) {
			hitSectors[idx] = -1;
		}
		// random spread of the shot
		float spread = 0.2F;
		// Each jitter lies between -0.1 and 0.1: a uniform value from 0 to 1, shifted by 0.5 and
		// scaled by 0.2.
		float yawJitter = (random.nextFloat() - 0.5F) * spread;
		float pitchJitter = (random.nextFloat() - 0.5F) * spread;

		hitSectors[0] = sector;

		aim.set(
				(float) Math.sin(shooter.velocity.values[1] + yawJitter + aimYaw) * 2048.0F,
				(float) Math.sin(pitchJitter + aimPitch) * 2048.0F,
				(float) Math.cos(shooter.velocity.values[1] + yawJitter + aimYaw) * 2048.0F);

		rayStart.set(shooter.placement.position);

		// 1310720 is 20 << 16, so this raises the point by 20.0 in 16.16 units.
		rayStart.v[1] += 1310720;

		rayStart.add(aim);

		shooter.detach();

		int hitResult = shooter.world.world.sweep(origin, rayStart,
				bounds, hitSectors, hitActor, hitPoint, 0, true, 786434,
				shooter);
		shooter.attach();

		rayStart.toFloats(impactPos);
		if (hitResult == 1) {
			if (hitActor[0] != null) {
				shooter.world.effects.addEntry(impactPos, hitSectors[0],
						null, 2, 0);

				aim.scale(12.0F);

				// The launch amount is 12 plus 0 to 4, so from 12 to 16.
				Launcher.launch(hitActor[0], shooter, 12 + random.nextInt(5), aim, false);
			} else {
				shooter.world.effects.addEntry(impactPos, hitSectors[0],
						null, 2, 1);
			}

		}

		// Cleared so the next shot does not see this shot's hit actor.
		hitActor[0] = null;
	}
}
