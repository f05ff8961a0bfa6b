import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Starts GameMIDlet once in MicroEmulator's headless mode and runs a test's scenario methods in the MIDlet's own
 * class loader, where the game's classes read their resources as they do on the phone.
 */
public final class Emulator {

	private static ClassLoader loader;

	private static synchronized ClassLoader loader() throws Exception {
		if (loader == null) {
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] { "GameMIDlet" });
			// Waits up to 200 × 50 ms = 10 s for the MIDlet and its screen.
			for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == null
					|| Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null); i++)
				Thread.sleep(50);
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			// Frames is set through the MIDlet loader's copy, which is a different class from the
			// test class path's.
			loader.loadClass("Frames").getField("canvas").set(null,
					Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
		}
		return loader;
	}

	/** Runs the static method {@code name} of {@code test}'s copy in the MIDlet's class loader. */
	public static void run(Class test, String name) throws Throwable {
		try {
			loader().loadClass(test.getName()).getMethod(name).invoke(null);
		} catch (InvocationTargetException e) {
			// Unwrapped so failed assertions report as themselves.
			throw e.getCause();
		}
	}
}
