/*
 * Shows a scripted sequence of dialog pages in a framed box at the bottom of a 240x320 screen. The
 * constructor reads a resource whose header lists command names with icon paths up to a '#', then
 * one record per line of the form command|text; each record adds one byte to mCommands and one
 * entry at the same index to sPageText. advance() wraps the next record's text into TextLines and
 * groups them into pages of sMaxLines. paint() draws the frame, an optional icon and command name,
 * and reveals the current line a few pixels per call. nextPage() first completes a page, then
 * moves to the next page or record, returning true once every record has been shown.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox
{
  /**
   * Returns a new array one longer than the input with value, cast to byte, at the end; a null
   * array gives a one-element array. The cast turns 254 into -2, which is how addCommand stores
   * its bounce marker.
   */
  private static byte[] appendByte(byte[] array, int value) { byte[] newArray;
    if (array == null) return newArray = new byte[] { (byte)value };
    newArray = new byte[array.length + 1];
    for (int i = 0; i < newArray.length - 1; i++)
    {
      newArray[i] = array[i];
    }
    newArray[(newArray.length - 1)] = ((byte)value);
    return newArray;
  }

  /**
   * Builds lines one character or one '-digits' token at a time. Before each append the line is
   * copied into backupLine; when an append pushes getWidth() past maxWidth the copy is kept and
   * index is not advanced, so the same piece opens the next line. Null text gives null.
   */
  private TextLine[] wrapText(String text, int maxWidth) {
    if (text == null) return null;

    TextLine containerLine = new TextLine(this);
    TextLine backupLine = new TextLine(this);
    char[] chars = text.toCharArray();
    int index = 0;
    boolean finished = false;

    TextLine[] lines = null;
    while (!finished) {
      while (!finished)
      {
        // A newline ends the current line and is consumed; if it is the last character the text is
        // finished and the line is still emitted below.
        if (chars[index] == '\n') {
          if (++index < chars.length) break;
          finished = true;
        }
        else
        {
          // keep a copy of the line so it can be restored if the next piece overflows
          if (containerLine.texts != null) {
            backupLine.texts = new String[containerLine.texts.length];
            for (int i = 0; i < containerLine.texts.length; i++) {
              backupLine.texts[i] = containerLine.texts[i];
            }
          }
          if (containerLine.ids != null) {
            backupLine.ids = new int[containerLine.ids.length];
            for (int i = 0; i < containerLine.ids.length; i++) {
              backupLine.ids[i] = containerLine.ids[i];
            }
          }
          for (int i = 0; i < containerLine.flags.length; i++) {
            backupLine.flags[i] = containerLine.flags[i];
          }
          backupLine.width = containerLine.width;
          backupLine.count = containerLine.count;
          String buffer;
          int digitIndex;
          String digits;
          // A '-' followed by digits, e.g. "-12", is one token passed to appendId as "12" and
          // advances index by 3; a bare '-' is added as plain text.
          if (chars[index] == '-') {
            buffer = "-";
            digits = "";
            for (digitIndex = 1; (index + digitIndex < chars.length) && (chars[(index + digitIndex)] >= '0') && (chars[(index + digitIndex)] <= '9'); digitIndex++) {
              digits = new StringBuffer().append(digits).append(chars[(index + digitIndex)]).toString();
            }
            if (digits.compareTo("") == 0) {
              containerLine.appendText(buffer);
            } else {
              buffer = new StringBuffer().append(buffer).append(digits).toString();
              containerLine.appendId(digits);
            }
          } else {
            buffer = new StringBuffer().append(chars[index]).append("").toString();

            containerLine.appendText(buffer);
          }

          // Overflow: fall back to the copy made before this piece and emit it; index still points
          // at the piece.
          if (containerLine.getWidth() > maxWidth) {
            containerLine = backupLine;
            break;
          }
          if ((index += buffer.length()) < chars.length) continue; finished = true;
        }
      }

      // Emits the finished line, whether it ended by newline, overflow or end of text, then starts
      // a fresh line and backup.
      lines = appendLine(lines, containerLine);
      containerLine = new TextLine(this);
      backupLine = new TextLine(this);
    }
    return lines;
  }

  /**
   * Grows the line array by one in the same way appendByte grows byte arrays.
   */
  private static TextLine[] appendLine(TextLine[] array, TextLine line) {
    if (array == null) {
      TextLine[] newArray;
      return newArray = new TextLine[] { line };
    }
    TextLine[] newArray = new TextLine[array.length + 1];
    for (int i = 0; i < newArray.length - 1; i++)
    {
      newArray[i] = array[i];
    }
    newArray[(newArray.length - 1)] = line;
    return newArray;
  }

  /**
   * Parses a digit string and records it in mSeenIds; a value already present is ignored, so the
   * array keeps distinct ids in first-seen order.
   */
  private void addId(String value) {
    int intVal = Integer.parseInt(value);
    if (mSeenIds == null) {
      mSeenIds = new int[] { intVal };
      return;
    }
    for (int i = 0; i < mSeenIds.length; i++) {
      if (mSeenIds[i] == intVal) return;
    }
    int[] currentIds = mSeenIds;
    mSeenIds = new int[currentIds.length + 1];
    for (int i = 0; i < currentIds.length; i++)
      mSeenIds[i] = currentIds[i];
    mSeenIds[currentIds.length] = intVal;
  }

  /**
   * Maps a record's command field to a byte in mCommands: empty gives -1 (plain page), "*" gives
   * -2 through the cast in appendByte (bouncing page), any other name its index in sCommandNames,
   * appending the name when new. readHeader fills sCommandNames first, so header names keep
   * indices matching sIconImages.
   */
  private void addCommand(String commandName)
  {
    boolean commandFound;
    if (commandName.compareTo("") == 0) {
      mCommands = appendByte(mCommands, -1);
      return;
    }
    if (commandName.compareTo("*") == 0) {
      mCommands = appendByte(mCommands, 254);
      return;
    }
    if (sCommandNames == null) {
      sCommandNames = GameData.appendString(sCommandNames, commandName);
      mCommands = appendByte(mCommands, 0);
      return;
    }
    commandFound = false;
    for (byte c = 0; c < sCommandNames.length; c = (byte)(c + 1)) {
      if (commandName.compareTo(sCommandNames[c]) != 0) continue;
      commandFound = true;
      mCommands = appendByte(mCommands, c);
      break;
    }
    if (commandFound) return;
    sCommandNames = GameData.appendString(sCommandNames, commandName);
    mCommands = appendByte(mCommands, sCommandNames.length - 1);
  }

  /**
   * Draws one 1-pixel rectangle per sBoxEdges colour, each inset one pixel further, then fills the
   * inside black. width and height are decremented first because drawRect covers width+1 pixels;
   * with width 240 and six edges the fill starts at x+6 and is 228 wide.
   */
  public static void drawFrame(Graphics g, int x, int y, int width, int height)
  {
    width--; height--;
    for (byte c = 0; c < sBoxEdges.length; c = (byte)(c + 1)) {
      g.setColor(sBoxEdges[c]);
      g.drawRect(x, y, width, height);
      x++; y++; width -= 2; height -= 2;
    }
    g.setColor(0);
    g.fillRect(x, y, width + 1, height + 1);
  }

  public final void paint(Graphics g)
  {
    SpriteImage.resetClip(g, 0, 0, 240, 320);
    if (sUseBuffer) mBuffer.getGraphics();
    // The current command byte picks the layout: -1 box and text only, -2 the same box shaken,
    // anything else an index whose icon and name are drawn on the box. Anchor 20 is TOP|LEFT.
    switch (mCommands[mCmdIndex]) {
    case -1:
      if (sUseBuffer)
        g.drawImage(mBuffer, 0, 0, 20);
      else if (mBg != null)
        g.drawImage(mBg, 0, 0, 20);

      drawFrame(g, 0, sBoxY, sBoxWidth, sBoxHeight);
      drawPage(g, sTextY);
      return;
    case -2:
      if (sUseBuffer)
        g.drawImage(mBuffer, 0, 0, 20);
      else if (mBg != null) {
        g.drawImage(mBg, 0, 0, 20);
      }
      // offset is (sBounceCounter % 2) << 2, so the box alternates between 4 pixels up and resting
      // while the counter counts down from the 10 set in advance(); the text shifts only while the
      // counter is still positive after the decrement.
      int offset = sBounceCounter % 2 << 2;
      if (sBounceCounter > 0) {
        sBounceCounter = (byte)(sBounceCounter - 1);
      }
      drawFrame(g, 0, sBoxY - offset, sBoxWidth, sBoxHeight);
      drawPage(g, sBounceCounter > 0 ? sTextY - offset : sTextY);
      return;
    default:
      if (sUseBuffer)
        g.drawImage(mBuffer, 0, 0, 20);
      else if (mBg != null) {
        g.drawImage(mBg, 0, 0, 20);
      }
      drawFrame(g, 0, sBoxY, sBoxWidth, sBoxHeight);

      byte currentCmd = mCommands[mCmdIndex];
      // Icons exist only for header entries, so commands first named in records have indices at or
      // beyond sIconImages.length and get no icon.
      if ((sIcons) && (currentCmd < sIconImages.length) && (sIconImages[currentCmd] != null)) {
        sIconImages[currentCmd].drawAt(g, 240 - sIconWidth, sIconY, 20);
      }
      g.setColor(sTextHighlightColor);
      // sCmdTextY was set by measureLabel() when advance() prepared this command.
      g.drawString(sCommandNames[currentCmd], sCmdTextX, sCmdTextY, 20);
      drawPage(g, sTextY);
    }
  }

  /**
   * Lines before mLineIndex are drawn whole and the current one is clipped to mDrawSize pixels,
   * which grows by sTextSpeed per call. When mDrawSize passes the line width the next line starts;
   * the page is done after sMaxLines lines or at the first null slot of a short last page.
   */
  private void drawPage(Graphics g, int yPt)
  {
    g.setColor(sTextColor);
    if (mPageDone) {
      for (int c = 0; c < sMaxLines; c++) {
        if (mLines[mPageIndex][c] != null) {
          mLines[mPageIndex][c].draw(g, mTextX, yPt + c * sLineHeight);
        }
      }
    } else {
      for (int lineCount = 0; (lineCount < sMaxLines) && (lineCount != mLineIndex); lineCount++) {
        mLines[mPageIndex][lineCount].draw(g, mTextX, yPt + lineCount * sLineHeight);
      }
      // the current line is revealed progressively through a growing clip
      g.setClip(mTextX, yPt + mLineIndex * sLineHeight, mDrawSize, sLineHeight);
      mLines[mPageIndex][mLineIndex].draw(g, mTextX, yPt + mLineIndex * sLineHeight);
      mDrawSize += sTextSpeed;
      if (mDrawSize > mCurrentLineWidth) {
        mLineIndex++;
        if (mLineIndex >= sMaxLines) {
          mPageDone = true;
        } else if (mLines[mPageIndex][mLineIndex] == null) {
          mPageDone = true;
        } else {
          mCurrentLineWidth = mLines[mPageIndex][mLineIndex].getWidth();
          mDrawSize = 0;
        }
      }
    }
    g.setClip(0, 0, 240, 320);
  }

  /**
   * While a page is still being revealed the first call only completes it; the next call turns the
   * page, and after the last page advance() moves to the next record. Returns true only when no
   * record is left.
   */
  public final boolean nextPage()
  {
    if (mPageDone) {
      mPageIndex++;
      if (mPageIndex < mLines.length) {
        mPageDone = false;
        mDrawSize = 0;
        mLineIndex = 0;
        mCurrentLineWidth = mLines[mPageIndex][mLineIndex].getWidth();
      }
      else {
        return advance();
      }
    }
    else
    {
      mPageDone = true;
    }
    return false;
  }

  private boolean advance()
  {
    mCmdIndex++;
    if (mCmdIndex >= mCommands.length) {
      return true;
    }
    switch (mCommands[mCmdIndex])
    {
    // Sets ten bounce paints, then falls through to the plain-page setup.
    case -2:
      sBounceCounter = 10;
    case -1:
    {
      mPageIndex = 0;
      mTextX = sBoxEdges.length + 2;
      mDrawSize = 0;
      mLineIndex = 0;
      mPageDone = false;
      // Plain pages use the full width less the frame and a 2-pixel margin on each side: with six
      // edges text starts at x 8 and wraps at 224 pixels.
      TextLine[] dummyLines = wrapText(sPageText[mCmdIndex], 240 - (sBoxEdges.length + 2 << 1));
      // Page count is lines divided by sMaxLines rounded up: 7 lines at 3 per page give 3 pages,
      // the last holding one line and two null slots.
      mLines = new TextLine[dummyLines.length / sMaxLines + (dummyLines.length % sMaxLines == 0 ? 0 : 1)][sMaxLines];
      int index = 0;

      // Fills pages slot by slot and returns as soon as the last wrapped line is placed, after
      // taking the first line's width for the reveal.
      for (int c = 0; c < mLines.length; c++)
        for (int i = 0; i < sMaxLines; i++) {
          mLines[c][i] = dummyLines[index];
          index++; if (index >= dummyLines.length) {
            mCurrentLineWidth = mLines[0][0].getWidth();
            return false;
          }
        }
      break;
    }
    default:
    {
      mPageIndex = 0;
      // Reserves the label width plus 8 pixels on the left and a frame-wide margin on the right: a
      // 40-pixel label with six edges gives text at x 54 and width 180.
      int lineWidth = 240 - (measureLabel() + (sBoxEdges.length << 1) + 8);
      mTextX = measureLabel() + sBoxEdges.length + 8;
      mDrawSize = 0;
      mLineIndex = 0;
      mPageDone = false;
      TextLine[] dummyLines = wrapText(sPageText[mCmdIndex], lineWidth);
      mLines = new TextLine[dummyLines.length / sMaxLines + (dummyLines.length % sMaxLines == 0 ? 0 : 1)][sMaxLines];
      int index = 0;

      for (int c = 0; c < mLines.length; c++)
        for (int i = 0; i < sMaxLines; i++) {
          mLines[c][i] = dummyLines[index];
          index++; if (index >= dummyLines.length) {
            mCurrentLineWidth = mLines[0][0].getWidth();
            return false;
          }
        }
      break;
    }
    }
    return false;
  }

  /**
   * Reads one record up to '\r' into {command, text}, switching to the text at a '|', which is not
   * kept. '-' plus digits is stored as "-digits" and the number passed to addId. After '\r' one
   * more character is consumed as the line end. Any exception, end of stream included, sets
   * flag[0] and returns what was read so far.
   */
  private String[] readRecord(DataInputStream dataInput, boolean[] flag)
  {
    String[] result = { "", "" };
    int recordStage = 0;
    try {
      char incomingChar = '\040';
      boolean waitForNext = true;
      char currentChar;
      do {
        // after a '-' sequence the first non-digit character has already been read
        if (waitForNext) currentChar = dataInput.readChar(); else {
          currentChar = incomingChar;
        }
        waitForNext = true;
        switch (currentChar)
        {
        case '-':
          String digitBuffer = "";
          while (((incomingChar = dataInput.readChar()) >= '0') && (incomingChar <= '9')) {
            digitBuffer = new StringBuffer().append(digitBuffer).append(incomingChar).toString();
          }
          if (digitBuffer.compareTo("") != 0) {
            addId(digitBuffer);
          }
          result[recordStage] = new StringBuffer().append(result[recordStage]).append('-').append(digitBuffer).toString();
          waitForNext = false;
          break;
        case '|':
          recordStage = 1;
          break;
        case '\r':
          break;
        default:
          result[recordStage] = new StringBuffer().append(result[recordStage]).append(currentChar).toString();
        }
      }
      while (currentChar != '\r');
      dataInput.readChar();
      return result;
    } catch (Exception ex) {
      flag[0] = true;
    }return result;
  }

  /**
   * Returns the width reserved for the current command's label and, as a side effect, sets
   * sCmdTextY. Without icon layout the name is centred vertically: for a box 3h+14 high that is
   * sBoxY + h + 7. With icon layout the width is at least the icon width and the name is centred
   * in the space below the icon.
   */
  private int measureLabel() {
    int textWidth = mFont.stringWidth(sCommandNames[mCommands[mCmdIndex]]);
    if ((sIconLayout) && (mCommands[mCmdIndex] < sIconImages.length)) {
      if (textWidth < sIconWidth) textWidth = sIconWidth;
      sCmdTextY = sBoxY + sBoxEdges.length + sIconHeight + (sBoxHeight - (sBoxEdges.length + 1 << 1) - sIconHeight - sLineHeight >> 1);
    }
    else {
      sCmdTextY = sBoxY + (sBoxHeight - sLineHeight >> 1);
    }
    return textWidth;
  }

  /**
   * The resource is read as 16-bit chars through readChar, and its first char is skipped before
   * the header. A record cut short by end of stream is still added if it holds any text. I/O
   * errors end loading silently.
   */
  private void loadResource(String path) {
    DataInputStream is = new DataInputStream(new Object().getClass().getResourceAsStream(path));
    try {
      is.readChar();
      readHeader(is);
      boolean[] eofReached = new boolean[1];
      while (!eofReached[0]) {
        String[] keys = readRecord(is, eofReached);
        // a line break after the last record leaves nothing to read: no record
        if (eofReached[0] && (keys[0] + keys[1]).compareTo("") == 0) break;
        addCommand(keys[0]);
        sPageText = GameData.appendString(sPageText, keys[1]);
      }
    }
    catch (IOException e) {
    }
    try {
      is.close();
    } catch (IOException e) {
    }
  }

  /**
   * Collects "name|iconPath" lines ended by "\r\n" until a '#', whose line is skipped; a line cut
   * by '#' after its '|' is still committed. Names and paths are appended together, so index k of
   * sCommandNames and sIconImages refers to the same entry. With at least one line the icons are
   * loaded and sIcons set.
   */
  private void readHeader(DataInputStream is) {
    boolean state = true;
    String label = "";
    String cmdName = "";
    String[] iconPaths = null;
    try
    {
      char nextChar;
      do {
        switch (nextChar = is.readChar()) {
        case '#':
          while (is.readChar() != '\n') {
          }
          if (state) break;
          iconPaths = GameData.appendString(iconPaths, label);
          sCommandNames = GameData.appendString(sCommandNames, cmdName);
          break;
        case '\r':
          state = true;
          is.readChar();
          iconPaths = GameData.appendString(iconPaths, label);
          sCommandNames = GameData.appendString(sCommandNames, cmdName);
          label = "";
          cmdName = "";
          break;
        case '|':
          state = false;
          break;
        default:
          if (state) cmdName = new StringBuffer().append(cmdName).append(nextChar).toString(); else
            label = new StringBuffer().append(label).append(nextChar).toString();
        }
      }
      while (nextChar != '#');
      if (iconPaths != null) {
        sIcons = true;
        sIconImages = new SpriteImage[iconPaths.length];
        for (byte b = 0; b < sIconImages.length; b = (byte)(b + 1))
          sIconImages[b] = GameData.loadSpriteDefault(iconPaths[b]);
      }
      else
      {
        sIcons = false;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Layout fields are computed before the final advance(), because advance() and measureLabel()
   * read sBoxEdges, sBoxY, sBoxHeight, sLineHeight and sMaxLines.
   */
  public DialogBox(String nameRsc, int font, boolean _testDialog, Image bg, boolean shortForm, boolean alignTop)
  {
    sPageText = null;
    sIconImages = null;
    mCommands = null;
    // System face, plain style, small size in MIDP constants.
    this.mFont = Font.getFont(0, 0, 8);
    this.mLines = null;
    this.sLineHeight = (byte)(mFont.getHeight() + 1);
    this.sBounceCounter = 0;
    this.mFrames = null;
    this.mSeenIds = null;
    loadResource(new StringBuffer().append("/res/").append(nameRsc).toString());
    sIconLayout = false;
    if (sIcons) {
      // Icon size is taken from the first icon.
      sIconWidth = sIconImages[0].getWidth();
      sIconHeight = sIconImages[0].getHeight();
    }
    else {
      sIconLayout = false;
    }sUseBuffer = false;
    sMaxLines = 3;
    mBg = null;
    sAlignDialog = false;
    sBoxX = 0;
    sBoxWidth = 240;
    sCmdTextX = sBoxEdges.length + 1;
    int afterIcon;
    if (sIconLayout) {
      if (sLineHeight * 3 >= sIconHeight + 2 + sLineHeight) {
        sBoxHeight = (sLineHeight * 3 + (sBoxEdges.length + 1 << 1));

        sBoxY = (sAlignDialog ? 0 : 320 - sBoxHeight);

        sTextY = (sBoxY + sBoxEdges.length + 1);
      } else {
        sBoxHeight = (sIconHeight + 2 + sLineHeight + (sBoxEdges.length + 1 << 1));

        sBoxY = (sAlignDialog ? 0 : 320 - sBoxHeight);

        sMaxLines = (sIconHeight + 2 + sLineHeight) / sLineHeight;

        afterIcon = sIconHeight + 2 + sLineHeight;

        sTextY = (sBoxY + sBoxEdges.length + 1 + (afterIcon % sLineHeight >> 1));
      }

      sIconY = (sBoxY + sBoxEdges.length);
    }
    else {
      // Example: line height 13 with six edges gives a box 39 + 14 = 53 high, sBoxY 267 and sTextY
      // 274.
      sBoxHeight = (sLineHeight * 3 + (sBoxEdges.length + 1 << 1));

      sBoxY = (sAlignDialog ? 0 : 320 - sBoxHeight);

      sTextY = (sBoxY + sBoxEdges.length + 1);

      // The icon row sits just above the box, or just below it when the box is at the top.
      sIconY = (sAlignDialog ? sBoxHeight : 320 - sBoxHeight - sIconHeight);
    }
    sTextSpeed = 6;
    if (sUseBuffer) {
      mBuffer = Image.createImage(240, sAlignDialog ? 320 : 320 - sBoxHeight + 5);

      Graphics g = this.mBuffer.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, this.mBuffer.getWidth(), this.mBuffer.getHeight());
      if (mBg != null) g.drawImage(mBg, 0, 0, 20);
    }
    // Starting at -1 lets advance() move to record 0 and build its pages before the first paint.
    this.mCmdIndex = -1;
    advance();
  }

  static Font getFont(DialogBox popUp)
  {
    return popUp.mFont;
  }

  /**
   * Distinct numbers found after '-' in record text.
   */
  private int[] mSeenIds;
  /**
   * One byte per record: -1, -2 or an index into sCommandNames.
   */
  private byte[] mCommands;
  private String[] sCommandNames = null;
  /**
   * Text of each record, at the same index as its byte in mCommands.
   */
  private String[] sPageText;
  /**
   * Pages of sMaxLines slots; slots after the last wrapped line stay null.
   */
  private TextLine[][] mLines;
  private int mLineIndex;
  private int mPageIndex;
  private int mCmdIndex;
  private boolean mPageDone;
  private int mTextX;
  /**
   * Pixels of the current line revealed so far.
   */
  private int mDrawSize;
  private int mCurrentLineWidth;
  private Image mBg;
  private Image mBuffer;
  private Font mFont;
  private static int sTextColor = 16777215;

  private static int sTextHighlightColor = 16776960;

  private static int sBoxEdgeColor = 0;
  private int sMaxLines;
  private int sLineHeight;

  private boolean sAlignDialog;

  private int sBoxX;
  private int sBoxY;
  /**
   * Remaining paints of the bounce effect.
   */
  private byte sBounceCounter;
  private int sBoxWidth;
  private int sBoxHeight;
  private int sTextY;
  private int sCmdTextX;
  private int sCmdTextY;
  private int sIconWidth;
  private int sIconHeight;
  private int sIconY;
  private int sTextSpeed;
  /**
   * One RGB colour per frame ring; the length also sets the frame thickness and the text margins
   * in pixels.
   */
  private static int[] sBoxEdges = { 0, 196864, 9065735, 16771927, 7755288, 10055967 };

  public SpriteImage[] mFrames;
  private SpriteImage[] sIconImages;

  private boolean sUseBuffer;

  private boolean sIcons;

  private boolean sIconLayout;
}
