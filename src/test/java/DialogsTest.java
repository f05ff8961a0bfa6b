import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DialogsTest {

	@Test
	public void everyDialogFilePagesToItsEnd() throws Throwable {
		Emulator.run(getClass(), "pages");
	}

	@Test
	public void storyTriggerOpensItsDialogInTheGame() throws Throwable {
		Emulator.run(getClass(), "trigger");
	}

	/** Pages a dialog as the in-game screen does (paint, then OK); returns how many OKs closed it. */
	static int page(String name) {
		Graphics g = Image.createImage(240, 320).getGraphics();
		DialogBox d = new DialogBox(name, 0, false, null, false, false);
		// At most 60 OKs, three paints before each, or the dialog counts as endless.
		for (int n = 1; n <= 60; n++) {
			for (int i = 0; i < 3; i++)
				d.paint(g);
			if (d.nextPage())
				return n;
		}
		throw new AssertionError(name + " never ends");
	}

	public static void pages() throws Exception {
		Frames.toMenu();
		// 3 one-page narrator records, the second one shaking: each OK shows the whole page, the next turns it
		assertEquals(6, page("1"));
		String[] names = { "2", "3", "4", "dialog0", "dialog1", "dialog2", "dialog3", "dialog4", "dialog5", "dialog6", "dialog7", "101" };
		for (int i = 0; i < names.length; i++)
			page(names[i]);
		// the same records with a line break after the last one: no empty page is added
		assertEquals(page("dialog7"), page("lineend"));
	}

	/** Map 54's trigger {8,1} shows /res/1 on the first frames; OK pages it until it closes and the game goes on. */
	public static void trigger() throws Exception {
		Frames.play(54);
		Frames.frames(2);
		assertNotNull(Frames.canvas().dialog);
		assertEquals("1", GameData.currentText);
		assertFalse(GameData.tutorialOn);
		// Five OKs leave page "1" open and the sixth closes it, as the 6 in pages expects.
		for (int i = 0; i < 5; i++)
			Frames.key(-5);
		assertNotNull(Frames.canvas().dialog);
		Frames.key(-5);
		assertNull(Frames.canvas().dialog);
		Frames.frames(2);
		assertNull(Frames.canvas().dialog);
		// After the dialog closes, the in-game screen must still be active.
		assertSame(Frames.canvas().input, Frames.active());
		// a {6} trigger shows text 46 + the map's id when the player touches it
		Enemy p = Frames.play(55);
		Frames.frames(2);
		assertNull(Frames.canvas().dialog);
		// x 200 pixels is inside the trigger; map 55 gives text 46 + 55 = "101".
		p.posX = GameData.shiftLeft7(200);
		Frames.frames(2);
		assertEquals("101", GameData.currentText);
		assertNotNull(Frames.canvas().dialog);
	}
}
