import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

	@Test
	public void startReachesMainMenu() throws Throwable {
		Emulator.run(getClass(), "toMainMenu");
	}

	@Test
	public void continueWithoutASaveSaysSo() throws Throwable {
		Emulator.run(getClass(), "continueWithoutSave");
	}

	public static void continueWithoutSave() throws Exception {
		Frames.toMenu();
		try {
			RecordStore.deleteRecordStore("save");
		} catch (Exception e) {
		}
		GameCanvas c = Frames.canvas();
		c.setScreen(c.hud, (byte) 1, (byte) -2);
		Frames.until(c.hud, 1);
		Frames.key(-2);
		assertEquals(1, c.hud.selected);
		Frames.key(-5);
		Field phase = SaveScreen.class.getDeclaredField("phase");
		phase.setAccessible(true);
		assertEquals((byte) 2, phase.get(c.hud));
		assertSame(c.hud, Frames.active());
		Frames.key(-5);
		assertEquals((byte) 0, phase.get(c.hud));
	}

	@Test
	public void hidingTheWindowPausesAndOkResumes() throws Throwable {
		Emulator.run(getClass(), "pause");
	}

	public static void pause() throws Exception {
		Frames.toMenu();
		GameCanvas c = Frames.canvas();
		Scene[] scenes = { c.hud, c.input };
		for (int i = 0; i < scenes.length; i++) {
			if (i == 1)
				Frames.play(54);
			c.midlet.pauseApp(); // minimised
			Frames.frame();
			assertEquals(7, scenes[i].state);
			c.midlet.startApp(); // restored
			assertNotNull(Frames.gameThread());
			Frames.key(-5);
			assertEquals(1, scenes[i].state);
		}
	}

	public static void toMainMenu() throws Exception {
		Frames.toMenu();
		GameCanvas c = Frames.canvas();
		assertNotNull(GameData.player);
		assertNotNull(GameData.archer.actions);
		assertEquals("Bật âm thanh?", GameData.getResourceString(11));
		assertSame(c.hud, Frames.active());
		assertEquals(1, c.hud.state);
	}
}
