import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

	@Test
	public void startReachesMainMenu() throws Throwable {
		Emulator.run(getClass(), "toMainMenu");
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
