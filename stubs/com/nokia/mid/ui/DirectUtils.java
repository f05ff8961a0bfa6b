/*
 * Stand-in for the Nokia UI API's DirectUtils: wraps a MIDP 2 Graphics in a DirectGraphics.
 * Nokia turns counter-clockwise and flips before turning; the matching Sprite.TRANS_* is drawn.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

	private static final int[] TURNS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90 };

	private static final int[] FLIPPED_TURNS = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
			Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int turn = (manipulation & 0x1ff) / 90 % 4;
				boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), flip ? FLIPPED_TURNS[turn] : TURNS[turn], x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
