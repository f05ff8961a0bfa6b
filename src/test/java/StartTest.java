import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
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
			// Deletes any save so Continue has nothing to load. The not-found exception is
			// ignored.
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
		// Phase 2: Continue shows its no-save notice while the menu stays active. OK returns to
		// phase 0.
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
		// Runs the same pause and resume check on the main menu and in map 54.
		Scene[] scenes = { c.hud, c.input };
		for (int i = 0; i < scenes.length; i++) {
			if (i == 1)
				Frames.play(54);
			c.midlet.pauseApp(); // minimised
			Frames.frame();
			// Pausing puts the scene in state 7. startApp must restart the game thread, and OK
			// resumes state 1.
			assertEquals(7, scenes[i].state);
			c.midlet.startApp(); // restored
			assertNotNull(Frames.gameThread());
			Frames.key(-5);
			assertEquals(1, scenes[i].state);
		}
	}

	@Test
	public void aSpriteReadInPiecesDecodesWhole() throws Throwable {
		Emulator.run(getClass(), "spriteInPieces");
	}

	public static void spriteInPieces() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(100); // the PNG's size
		d.writeBoolean(false); // no palette
		d.write(new byte[] { 0, 1, 0, 1, 8, 2 }); // width, height, bit depth, colour type
		d.writeInt(20); // the image data with its CRC
		for (int i = 0; i < 20; i++)
			d.write(i);
		byte[] packed = b.toByteArray();
		// a resource stream that hands over one byte a read
		InputStream pieces = new ByteArrayInputStream(packed) {
			public synchronized int read(byte[] buf, int off, int len) {
				// Returns at most one byte per call. decodePng must loop until each block is
				// complete for its result to match the whole read.
				return super.read(buf, off, Math.min(len, 1));
			}
		};
		assertArrayEquals(GameData.decodePng(new DataInputStream(new ByteArrayInputStream(packed)), null),
				GameData.decodePng(new DataInputStream(pieces), null));
	}

	public static void toMainMenu() throws Exception {
		Frames.toMenu();
		GameCanvas c = Frames.canvas();
		assertNotNull(GameData.player);
		assertNotNull(GameData.archer.actions);
		// Resource strings are already loaded by the time the menu shows.
		assertEquals("Bật âm thanh?", GameData.getResourceString(11));
		assertSame(c.hud, Frames.active());
		assertEquals(1, c.hud.state);
	}
}
