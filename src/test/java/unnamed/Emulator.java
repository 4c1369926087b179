package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's default device with no display, as its Headless launcher does, so that
 * tests can build canvases and MIDlets in their own class loader.
 */
public class Emulator {
	/**
	 * The device is set up only once per JVM, however many test classes call init.
	 */
	private static boolean ready;

	public static synchronized void init() throws Exception {
		if (ready)
			return;
		// Headless is built only to reach its private emulator field. Its initParams loads the
		// default device without a display.
		Headless headless = new Headless();
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		((Common) field.get(headless)).initParams(new ArrayList(), new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		ready = true;
	}
}
