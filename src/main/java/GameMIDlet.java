import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

	private GameCanvas canvas = null;

	// after a pause the canvas is still current: setting it again would hide it
	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
		} else
			canvas.showNotify();
	}

	protected void pauseApp() {
		if (canvas != null)
			canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null)
			canvas.stopThread();
	}
}
