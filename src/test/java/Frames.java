import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drives the game frame by frame inside the MIDlet's class loader, as GameCanvas.run does, with keys as the phone sends them. */
public final class Frames {

	/**
	 * A 240×320 offscreen target; frames are drawn here.
	 */
	private static final Graphics screen = Image.createImage(240, 320).getGraphics();

	/** Set by Emulator when the MIDlet has started. */
	public static Object canvas;

	/** Stops the game's own loop and waits for its last frame: only the test draws frames. */
	public static GameCanvas canvas() {
		GameCanvas c = (GameCanvas) canvas;
		try {
			Thread t = gameThread();
			// Stopped and joined on every call, so the game loop never paints while a test does.
			// Once the loop is stopped the thread is null and nothing is joined.
			c.stopThread();
			if (t != null)
				t.join();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return c;
	}

	/** The game's own loop, GameCanvas.run, or null when it is stopped. */
	public static Thread gameThread() throws Exception {
		Field f = GameCanvas.class.getDeclaredField("gameThread");
		f.setAccessible(true);
		return (Thread) f.get(canvas);
	}

	public static Scene active() throws Exception {
		Field f = GameCanvas.class.getDeclaredField("activeScene");
		f.setAccessible(true);
		return (Scene) f.get(canvas());
	}

	public static void frame() {
		// Advanced once per frame, as the game's loop does.
		GameData.turnCounter++;
		canvas().paint(screen);
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Renders frames until the scene is active in the state, for at most five seconds. */
	public static void until(Scene scene, int state) throws Exception {
		// 500 frames with a 10 ms sleep each give about five seconds.
		for (int i = 0; i < 500 && (active() != scene || scene.state != state); i++) {
			frame();
			Thread.sleep(10);
		}
		if (active() != scene || scene.state != state)
			throw new AssertionError("scene " + active() + " stays in state " + active().state);
	}

	public static void key(int code) {
		// Press, one frame, release: each key is seen in exactly one frame.
		canvas().keyPressed(code);
		frame();
		canvas().keyReleased(code);
	}

	/** From wherever the game is, to the main menu (from a map, through the game-over screen). */
	public static void toMenu() throws Exception {
		GameCanvas c = canvas();
		for (int i = 0; i < 500 && !(active() == c.hud && c.hud.state == 1); i++) {
			// The splash screen takes -7 in state 1 and OK in state 4.
			if (active() == c.splashScreen && c.splashScreen.state == 1)
				key(-7);
			else if (active() == c.splashScreen && c.splashScreen.state == 4)
				key(-5);
			else if (active() == c.input && c.input.state == 1) {
				GameData.player2.hp = 0; // the game's one way back: game over
				frame();
			} else
				frame();
			Thread.sleep(5);
		}
		until(c.hud, 1);
	}

	/** A new game in the map that the in-game screen loads. */
	public static Enemy play(int map) throws Exception {
		toMenu();
		GameCanvas c = canvas();
		c.newGame();
		// Set before the in-game screen is entered, which loads it.
		GameData.nextMapId = map;
		c.setScreen(c.input, (byte) 1, (byte) -1);
		until(c.input, 1);
		return GameData.player2;
	}
}
