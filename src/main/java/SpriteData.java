import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite data read from /res/<name>: its picture is /res/<name>.png.
 * short moduleCount, then {x, y, w, h} of each module in the picture;
 * short actionCount, then each action: short length, {frameCount, transform, frameIds...};
 * short frameCount, then each frame: short length, {moduleCount, boxCount, pointCount,
 * modules {id, x, y, transform}, boxes {x, y, w, h}, points {x, y}}.
 */
public final class SpriteData {

	public short[][] actions;

	public short[][] frames;

	public int actionCount;

	public boolean mirrored;

	private short[][] modules;

	private SpriteImage image;

	public SpriteData(String name) {
		this(name, true);
	}

	public SpriteData(String name, boolean mirrored) {
		this.mirrored = mirrored;
		image = GameData.loadSpriteDefault(name + ".png");
		try {
			DataInputStream dis = new DataInputStream(new Object().getClass().getResourceAsStream("/res/" + name));
			modules = readTable(dis, 4);
			actions = readTable(dis, 0);
			frames = readTable(dis, 0);
			actionCount = actions.length;
			dis.close();
		} catch (Exception e) {
			// Tables read before the failure stay set; actionCount stays 0 unless all three tables
			// were read.
			GameData.log("sprite: " + name + " load fail.");
		}
	}

	/**
	 * rowLength > 0 gives fixed-width rows; 0 means each row starts with its own short length. A
	 * negative count throws NegativeArraySizeException.
	 */
	private static short[][] readTable(DataInputStream dis, int rowLength) throws java.io.IOException {
		short[][] table = new short[dis.readShort()][];
		for (int i = 0; i < table.length; i++) {
			table[i] = new short[rowLength > 0 ? rowLength : dis.readShort()];
			for (int j = 0; j < table[i].length; j++)
				table[i][j] = dis.readShort();
		}
		return table;
	}

	/** Draws the module entry at frames[frameId][idx] with the actor's transform. */
	public final void drawNormal(Graphics g, int dx, int dy, int frameId, int transform, int idx) {
		short[] f = frames[frameId];
		// Only the low byte holds the module id, so 256 modules at most.
		short[] m = modules[f[idx] & 0xff];
		// Combines the module's own transform with the actor's.
		int tr = FrameTable.composedTransforms[f[idx + 3]][transform];
		// Module transforms above 3 swap width and height.
		int w = f[idx + 3] > 3 ? m[3] : m[2];
		int h = f[idx + 3] > 3 ? m[2] : m[3];
		int x = f[idx + 1];
		int y = f[idx + 2];
		// Transforms 2 and 3 reflect x around the origin: x 5, w 10 gives -15.
		if (transform == 2 || transform == 3)
			x = -x - w;
		if (transform == 1 || transform == 3)
			y = -y - h;
		// Transforms 4 to 7 swap the offset's axes: 5 and 7 reflect the new x, 6 and 7 the new y.
		if (transform > 3) {
			int t = (transform == 5 || transform == 7) ? -y - h : y;
			y = (transform == 6 || transform == 7) ? -x - w : x;
			x = t;
		}
		image.drawClipped(g, dx + x, dy + y, m[0], m[1], m[2], m[3], tr);
	}

	/** Draws the module entry for pictures that face the other way: mirrored, then the actor's transform. */
	public final void drawMirrored(Graphics g, int dx, int dy, int frameId, int transform, int idx) {
		// Transform 2 is composed first, then the actor's.
		drawNormal(g, dx, dy, frameId, FrameTable.composedTransforms[2][transform], idx);
	}
}
