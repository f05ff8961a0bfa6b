import javax.microedition.lcdui.Graphics;

/** Một dòng chữ của DialogBox: các đoạn chữ và biểu tượng (-<số>) nối tiếp nhau. */
final class TextLine {

    private DialogBox owner;
    /* các đoạn chữ theo thứ tự */
    String[] texts = null;
    /* các biểu tượng theo thứ tự */
    int[] ids = null;
    /* flags[k] = đoạn k là biểu tượng; một dòng rộng tối đa 240 px */
    boolean[] flags = new boolean[240];
    int width = 0;
    int count = 0;

    TextLine(DialogBox owner) {
        this.owner = owner;
    }

    final void appendText(String s) {
        if (count > 0 && !flags[count - 1]) {
            texts[texts.length - 1] = texts[texts.length - 1] + s;
        } else {
            texts = GameData.appendString(texts, s);
            flags[count] = false;
            count++;
        }
        width += DialogBox.getFont(owner).stringWidth(s);
    }

    final void appendId(String digits) {
        int id = Integer.parseInt(digits);
        int[] old = ids;
        ids = new int[old == null ? 1 : old.length + 1];
        for (int i = 0; i < ids.length - 1; i++) {
            ids[i] = old[i];
        }
        ids[ids.length - 1] = id;
        flags[count] = true;
        count++;
        width += iconWidth(id);
    }

    final int getWidth() {
        return width;
    }

    /* chưa có ảnh cho biểu tượng thì vẽ "-<số>" */
    private SpriteImage frame(int id) {
        if (owner.mFrames != null && id < owner.mFrames.length) {
            return owner.mFrames[id];
        }
        return null;
    }

    private int iconWidth(int id) {
        if (frame(id) != null) {
            return frame(id).getWidth();
        }
        return DialogBox.getFont(owner).stringWidth("-" + id);
    }

    final void draw(Graphics g, int x, int y) {
        g.setFont(DialogBox.getFont(owner));
        int t = 0;
        int n = 0;
        for (int k = 0; k < count; k++) {
            if (flags[k]) {
                int id = ids[n++];
                if (frame(id) != null) {
                    frame(id).drawAt(g, x, y, 20);
                } else {
                    g.drawString("-" + id, x, y, 20);
                }
                x += iconWidth(id);
            } else {
                g.drawString(texts[t], x, y, 20);
                x += DialogBox.getFont(owner).stringWidth(texts[t++]);
            }
        }
    }
}
