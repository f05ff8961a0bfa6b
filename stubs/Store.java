/*
 * Stand-in for the SMS billing library (no registry serves it). It sends no SMS and answers
 * unpaid: purchase() always fails, and checkPurchase() only knows what recordPurchase() was told,
 * which the game calls only after a paid purchase (so only a test's own call sets one).
 * Its prompt is a plain Alert that goes back to the game's canvas.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class Store {

	public static final Store purchases = new Store();

	public static final Store promptBox = new Store();

	/** 0 = the operator's page, 1 = the exit prompt. */
	public int mode = 0;

	private final Hashtable paid = new Hashtable();

	public boolean checkPurchase(String item, int price) {
		return paid.containsKey(item);
	}

	public boolean purchase(GameMIDlet midlet, GameCanvas canvas, String title, String service, String item,
			String count, int price, boolean silent) {
		return false;
	}

	public void recordPurchase(String item, int price) {
		paid.put(item, new Integer(price));
	}

	public void show(GameMIDlet midlet, GameCanvas canvas, String service, String title, String code, int width,
			int height, int leftKey, int rightKey) {
		Alert alert = new Alert(title, mode == 1 ? "Tạm biệt!" : "Dịch vụ SMS không khả dụng.", null, null);
		alert.setTimeout(2000);
		Display.getDisplay(midlet).setCurrent(alert, canvas);
	}
}
