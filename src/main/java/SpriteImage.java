/*
 * Wraps one MIDP Image, loaded from a byte array or through GameData.loadImage, and draws it in
 * one of three ways: whole, with one of eight flip and rotate codes through Nokia DirectGraphics,
 * or as a cropped sub-rectangle. The static clipApplied flag is shared by every instance.
 * drawClipped narrows the clip and clears the flag, so the next drawAt or drawRotated restores the
 * full 240 by 320 clip once; resetClip does the same directly.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage {

	public int width = 0;

	public int height = 0;

	private Image image = null;

	/**
	 * True while the Graphics clip is known to cover the whole screen, which lets the draw methods
	 * skip setClip.
	 */
	private static boolean clipApplied = false;

	public SpriteImage(byte[] data) {
		image = Image.createImage(data, 0, data.length);
		width = image.getWidth();
		height = image.getHeight();
	}

	public SpriteImage(String file) {
		if ((image = GameData.loadImage(file)) == null) {
			// On load failure the sprite reports zero size and only logs the file name.
			width = height = 0;
			GameData.log("file: " + file + " load fail.");
			return;
		}
		width = image.getWidth();
		height = image.getHeight();
	}

	public final void drawAt(Graphics g, int x, int y, int anchor) {
		if (!clipApplied) {
			g.setClip(0, 0, 240, 320);
			clipApplied = true;
		}
		g.drawImage(image, x, y, anchor);
	}

	public final void drawRotated(Graphics g, int x, int y, int transform) {
		if (!clipApplied) {
			g.setClip(0, 0, 240, 320);
			clipApplied = true;
		}
		// Codes 1 to 7 map to DirectGraphics transforms; a code outside 0 to 7 leaves t at 0 and
		// draws untransformed.
		int t = 0;
		switch (transform) {
		case 0:
			g.drawImage(image, x, y, 0);
			return;
		case 1:
			t = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
			break;
		case 2:
			t = DirectGraphics.FLIP_HORIZONTAL;
			break;
		case 3:
			t = DirectGraphics.ROTATE_180;
			break;
		case 4:
			t = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
			break;
		case 5:
			t = DirectGraphics.ROTATE_270;
			break;
		case 6:
			t = DirectGraphics.ROTATE_90;
			break;
		case 7:
			t = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
			break;
		}
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT, t);
	}

	public final void drawClipped(Graphics g, int x, int y, int clipLeft, int clipUp, int clipWidth, int clipHeight,
			int transform) {
		// Các phép biến đổi 4..7 hoán đổi chiều rộng và chiều cao
		if (transform > 3)
			g.setClip(x, y, clipHeight, clipWidth);
		else
			g.setClip(x, y, clipWidth, clipHeight);
		// Cleared so that the next whole-image draw restores the screen clip.
		clipApplied = false;
		int t = 0;
		int clipX = 0;
		int clipY = 0;
		// clipX and clipY locate the wanted region inside the transformed image, and the image is
		// shifted back by them to put that region at x, y. Example: code 2 with image width 64,
		// clipLeft 10 and clipWidth 16 gives clipX 64 - 26 = 38.
		switch (transform) {
		case 0:
			g.drawImage(image, x - clipLeft, y - clipUp, 0);
			return;
		case 1:
			t = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
			clipX = clipLeft;
			clipY = image.getHeight() - (clipUp + clipHeight);
			break;
		case 2:
			t = DirectGraphics.FLIP_HORIZONTAL;
			clipX = image.getWidth() - (clipLeft + clipWidth);
			clipY = clipUp;
			break;
		case 3:
			t = DirectGraphics.ROTATE_180;
			clipX = image.getWidth() - (clipLeft + clipWidth);
			clipY = image.getHeight() - (clipUp + clipHeight);
			break;
		case 4:
			t = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
			clipX = clipUp;
			clipY = clipLeft;
			break;
		case 5:
			t = DirectGraphics.ROTATE_270;
			clipX = image.getHeight() - (clipUp + clipHeight);
			clipY = clipLeft;
			break;
		case 6:
			t = DirectGraphics.ROTATE_90;
			clipX = clipUp;
			clipY = image.getWidth() - (clipLeft + clipWidth);
			break;
		case 7:
			t = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
			clipX = image.getHeight() - (clipUp + clipHeight);
			clipY = image.getWidth() - (clipLeft + clipWidth);
			break;
		}
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		int flags = 0;
		dg.drawImage(image, x - clipX, y - clipY, flags, t);
	}

	/** Lấy chiều cao của bức ảnh */
	public final int getHeight() {
		return height;
	}

	/** Lấy chiều rộng của bức ảnh */
	public final int getWidth() {
		return width;
	}

	/** Đặt lại vùng cắt về toàn màn hình */
	public static void resetClip(Graphics g, int x, int y, int width, int height) {
		clipApplied = false;
		g.setClip(0, 0, 240, 320);
	}
}
