/*
 * Shows a char array as a hex grid with a matching character column beside it, and lets the keypad
 * move a cursor over it. All drawing goes into an off-screen image sized to the canvas, and paint
 * only copies that image to the screen, so each draw method ends with repaint. The constructor
 * must run first: it sets the font, cell widths, columns per row and rows per screen that the
 * drawing and scrolling code read. keyPressed moves the cursor or pages, hands other keys to the
 * owning midlet, then clamps the cursor and redraws. Holding a direction key starts a Timer
 * running a KeyRepeatTask, which keyReleased or the next press cancels, and a second mode shows
 * pages of a character table instead of the grid.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class HexEditorCanvas extends Canvas {

  String version = "V1.00";
  String text = "";
  /**
   * The data being shown; each char is drawn as one byte value, and toHexByte shows any value
   * above 255 as "??".
   */
  char[] content = (
      "MaR.HEX.EDITOR     " +
      "Th\u1ef1c hi\u1ec7n b\u1edfi Tran Minh Duc" + version +
      "     2007   hexeditor.example"
      ).toCharArray();

  /**
   * Owner that keyPressed and exitApplication call for settings, actions, forms and shutdown.
   */
  start midlet;
  /**
   * Off-screen image the size of the canvas; graphics draws into it and paint copies it out.
   */
  Image buffer;
  Graphics graphics;
  /**
   * Created together by startTimer and cleared together by stopTimer, so both are null when no
   * repeat is scheduled.
   */
  KeyRepeatTask refreshTask;
  Timer timer;

  /**
   * Set equal to columns in the constructor; index math uses it so that the first byte of row r is
   * at r * bytesPerRow.
   */
  int bytesPerRow;
  int anchor = Graphics.TOP | Graphics.LEFT;
  int lineHeight;
  int columns;                   // number of byte columns per row
  int visibleRows;
  /**
   * Scratch layout state shared by drawGrid and drawCharTable: drawCol is the 1-based column of
   * the cell being drawn, drawRow its row, and drawY the top pixel of that row.
   */
  int drawCol;
  int drawRow;
  int drawY;
  int colWidth;                  // column width of hex byte display
  int charWidth;                 // column width of ASCII display
  int gridWidth;                 // pixel width occupied by hex grid
  /**
   * Index into content of the selected byte; clampCursor keeps it within 0 to content.length - 1.
   */
  int cursor = 0;
  /**
   * Index that drawCharTable reached when its rows ran past the bottom of the screen; the next
   * table page starts 13 codes before it.
   */
  int stopIndex;
  int pendingOffset = 0;
  /**
   * 0 shows the hex grid, 1 the character table.
   */
  int mode = 0;
  /**
   * keyPressed switches between the two modes when a key code equals this value.
   */
  int lastKey = -999;
  /**
   * First row shown; drawGrid starts at byte topRow * bytesPerRow.
   */
  int topRow = 0;
  /**
   * Row of colorPalette in use; wrapColorScheme resets it to 0 once it passes the last row.
   */
  int colorScheme = 0;

  // key autorepeat flags
  boolean leftHeld = false;
  /**
   * keyPressed clears every flag before setting the one for the key pressed, so it leaves at most
   * one flag set.
   */
  boolean rightHeld = false;
  boolean downHeld = false;
  boolean upHeld = false;
  boolean gameDownHeld = false;
  boolean gameUpHeld = false;

  Image[] icons;

  // [backgroundRgb, textRgb]
  int colorPalette[][] = {
      {0xffffff, 0x000000},
      {0xffffff, 0x191fff},
      {0x000000, 0xffffff},
      {0x000000, 0xff0000},
      {0x000000, 0x00ff00},
      {0x000000, 0x0000ff},
      {0x000000, 0xbbbbbb},
      {0x000000, 0xff9921}
  };

  /**
   * Replaces any running repeat: the old timer is stopped first so only one task is scheduled,
   * then the new KeyRepeatTask first runs after delay ms and then every period ms; keyPressed
   * passes 300 and 100.
   */
  private void startTimer(int delay, int period) {
    stopTimer();
    timer = new Timer();
    refreshTask = new KeyRepeatTask(this);
    timer.schedule(refreshTask, delay, period);
  }

  final void stopTimer() {
    // Each cancel sits in its own try, so the second still runs when the first field is null and
    // throws; this lets stopTimer be called when nothing is scheduled.
    try { timer.cancel(); } catch (Exception e) { }
    try { refreshTask.cancel(); } catch (Exception e) { }
    timer = null;
    refreshTask = null;
  }

  public HexEditorCanvas(start parent) {
    midlet = parent;
    try {
      this.setFullScreenMode(true);
    } catch (Exception e) { }
    buffer = Image.createImage(getWidth(), getHeight());
    graphics = buffer.getGraphics();
    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
            Font.SIZE_SMALL));
    Font font = graphics.getFont();
    lineHeight = font.getHeight();

    // Calculate column widths from font metrics
    for (int j = 0; j <= 255; j++) {
      // Every byte value is measured, so colWidth fits the widest two-digit hex cell plus its
      // space and charWidth fits the widest single character; both start at 0 and only grow.
      String hex = Integer.toHexString(j);
      if (hex.length() == 1) {
        hex = "0" + hex;
      }
      String hexStr = hex + " ";
      String chStr = "" + (char) j;
      if (colWidth < font.stringWidth(hexStr)) {
        colWidth = font.stringWidth(hexStr);
      }
      if (charWidth < font.stringWidth(chStr)) {
        charWidth = font.stringWidth(chStr);
      }
    }

    // Pack as many columns as fit on screen width
    int column = 0;
    // Counts up until n columns of hex cell plus character cell no longer fit the width, then
    // steps back one: with colWidth 15, charWidth 6 and width 176, n = 9 needs 189 pixels, so
    // columns becomes 8.
    do {
      column++;
    } while (colWidth * column + charWidth * column <= getWidth());
    column--;
    columns = column;
    gridWidth = colWidth * columns;
    bytesPerRow = columns;
    // Whole lines only: height 208 with lineHeight 13 gives 16 rows, and scrollPage pages by this
    // count.
    visibleRows = getHeight() / lineHeight;
  }

  /**
   * Converts one hex digit to its value by matching character codes: 'A'-'F' and 'a'-'f' give
   * 10-15 ('c' is 99 - 87 = 12), and '0'-'9' give 0-9. Any other character comes back as its own
   * code rather than as an error value.
   */
  static int hexValue(char c) {
    for (int n = 65; n <= 70; n++) {
      if (c == n) {
        return n - 55;
      }
    }
    for (int n = 97; n <= 102; n++) {
      if (c == n) {
        return n - 87;
      }
    }
    for (int n = 48; n <= 57; n++) {
      if (c == n) {
        return n - 48;
      }
    }
    return c;
  }

  /**
   * Two uppercase hex digits, zero-padded: value 10 gives "a", then "A", then "0A". Values above
   * 255 cannot fit in two digits and give "??".
   */
  public final String toHexByte(int index) {
    if (content[index] > 255) {
      return "??";
    }
    String hex = Integer.toHexString(content[index]).toUpperCase();
    if (hex.length() == 1) {
      hex = "0" + hex;
    }
    return hex;
  }

  /**
   * Redraws the visible part of content into the buffer, starting at the first byte of topRow and
   * wrapping to a new row after columns cells, then adds the divider, edge bar and scroll mark and
   * calls repaint.
   */
  final void drawGrid() {
    fillBackground(colorPalette[colorScheme][0]);
    drawCol = 0;
    drawRow = 0;
    drawY = 0;
    graphics.setColor(colorPalette[colorScheme][1]);
    for (int i = bytesPerRow * topRow; i <= content.length - 1; i++) {
      // drawCol is raised before the cell is drawn, so cells use 1-based columns and a wrap
      // happens when a cell would land in column columns + 1.
      drawCol++;
      if (drawCol > columns) {
        drawCol = 1;
        ++drawRow;
        drawY += lineHeight;
      }
      // The cursor cell is shown inverted: a block is filled in the text colour and the text is
      // drawn in the background colour, and the check after drawing switches the colour back. The
      // block widths are fixed pixel counts, not colWidth or charWidth.
      if (i == cursor) {
        graphics.setColor(colorPalette[colorScheme][1]);
        // highlight hex cell
        graphics.fillRect(1 + (drawCol - 1) * colWidth,
            drawRow * lineHeight, 15, lineHeight);
        // highlight ASCII cell
        graphics.fillRect(gridWidth + 2 + (drawCol - 1) * charWidth,
            drawRow * lineHeight, 11, lineHeight);
        graphics.setColor(colorPalette[colorScheme][0]);
      }
      graphics.drawString(toHexByte(i),
          1 + (drawCol - 1) * colWidth,
          drawRow * lineHeight, anchor);
      graphics.drawString("" + content[i],
          gridWidth + 2 + (drawCol - 1) * charWidth,
          drawRow * lineHeight, anchor);
      if (i == cursor) {
        graphics.setColor(colorPalette[colorScheme][1]);
      }
      // Checked after drawing, so the loop stops at the first cell of the row that starts at or
      // below the bottom edge.
      if (drawY >= getHeight()) {
        break;
      }
    }
    // Red divider between hex and ASCII columns
    graphics.setColor(0xff0000);
    graphics.drawLine(gridWidth, 0, gridWidth, getHeight());
    // Blue right-edge bar
    graphics.setColor(0x0000ff);
    graphics.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
    int scrollMark;
    try {
      // The mark's height is proportional to the cursor's place in content: height 200, cursor 50
      // and 101 chars give 200 * 50 / 100 = 100. With a single char the divisor is 0, and the
      // ArithmeticException is caught so the mark sits at the top.
      scrollMark = getHeight() * cursor / (content.length - 1);
    } catch (Exception e) {
      scrollMark = 0;
    }
    graphics.fillRect(getWidth() - 2, scrollMark - 2, 2, 4);
    repaint();
  }

  /**
   * Fills the buffer with a white table of characters from startChar, 13 per row on a 10-pixel
   * pitch, trying at most 501 codes, and shows a red asterisk wherever drawString throws. When a
   * row starts below the bottom edge, the index reached is kept in stopIndex; if all 501 codes
   * fit, stopIndex keeps its old value.
   */
  private void drawCharTable(int startChar) {
    drawCol = 0;
    drawRow = 0;
    drawY = 0;
    fillBackground(0xffffff);
    graphics.setColor(0x000000);
    for (int i = startChar; i <= startChar + 500; i++) {
      drawCol++;
      if (drawCol > 13) {
        drawCol = 1;
        drawRow++;
        drawY += 10;
      }
      try {
        graphics.drawString("" + (char) i,
            (drawCol - 1) * 10, drawRow * 10, anchor);
      } catch (Exception e) {
        graphics.setColor(0xff0000);
        graphics.drawString("*", (drawCol - 1) * 10, drawRow * 10, anchor);
        graphics.setColor(0x000000);
      }
      if (drawY > getHeight()) {
        stopIndex = i;
        break;
      }
    }
    repaint();
  }

  private void fillBackground(int colour) {
    graphics.setColor(colour);
    graphics.fillRect(0, 0, getWidth(), getHeight());
  }

  protected final void paint(Graphics g) {
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public final void exitApplication() {
    midlet.saveSettings();
    midlet.notifyDestroyed();
  }

  final void wrapColorScheme() {
    if (colorScheme > colorPalette.length - 1) {
      colorScheme = 0;
    }
  }

  /**
   * Moves the view by a screen of rows and keeps the cursor at the same offset within the page:
   * with bytesPerRow 8, visibleRows 16, topRow 0 and cursor 5, paging down gives topRow 16 and
   * cursor 133. Paging down stops at the last row that holds data (100 chars give maxRow 99 / 8 =
   * 12) and then puts the cursor on the last char. Paging up can leave topRow and cursor negative,
   * and clampCursor then sets both to 0.
   */
  final void scrollPage(boolean up) {
    if (up) {
      int pageOffset = cursor - topRow * bytesPerRow;
      topRow -= visibleRows;
      cursor = pageOffset + topRow * bytesPerRow;
    } else {
      int pageOffset = cursor - topRow * bytesPerRow;
      topRow += visibleRows;
      int maxRow = (content.length - 1) / bytesPerRow;
      if (topRow > maxRow) {
        topRow = maxRow;
        cursor = content.length - 1;
      } else {
        cursor = pageOffset + topRow * bytesPerRow;
      }
    }
  }

  /**
   * Only bounds the values; it does not move topRow to keep the cursor on screen.
   */
  final void clampCursor() {
    if (cursor < 0) {
      cursor = 0;
    } else if (cursor > content.length - 1) {
      cursor = content.length - 1;
    }
    if (topRow < 0) {
      topRow = 0;
    }
  }

  /**
   * Stops key repeat when a direction key is let go. The map is checked twice: first the raw key
   * code against row 0, then, after keyCode is replaced by its game action, against row 1. The
   * break leaves only the inner loop.
   */
  protected final void keyReleased(int keyCode) {
    int gameAction;
    try {
      gameAction = getGameAction(keyCode);
    } catch (Exception e) {
      gameAction = -999;
    }
    // first row: key codes, second row: game actions
    int keyMap[][] = {
        {Canvas.KEY_NUM6, Canvas.KEY_NUM4,
         Canvas.KEY_NUM2, Canvas.KEY_NUM8},
        {Canvas.DOWN, Canvas.LEFT,
         Canvas.RIGHT, Canvas.UP}
    };
    for (int row = 0; row <= keyMap.length - 1; row++) {
      for (int col = 0; col <= keyMap[row].length - 1; col++) {
        if (keyCode == keyMap[row][col]) {
          stopTimer();
          break;
        }
      }
      keyCode = gameAction;
    }
  }

  private void clearKeyFlags() {
    leftHeld = false;
    rightHeld = false;
    downHeld = false;
    upHeld = false;
    gameDownHeld = false;
    gameUpHeld = false;
  }

  /**
   * In mode 0 a press moves the cursor, pages, cycles colours or hands the key to the midlet, then
   * the cursor is clamped and the grid redrawn. The mode key opens the character table and FIRE
   * opens a form, and both return before the redraw. In mode 1 the mode key returns to the grid,
   * and any other key shows the next table page.
   */
  protected final void keyPressed(int keyCode) {
    int gameAction;
    try {
      gameAction = getGameAction(keyCode);
    } catch (Exception e) {
      // The fallbacks -999 and "" match none of the branches below.
      gameAction = -999;
    }
    String keyName;
    try {
      keyName = getKeyName(keyCode);
    } catch (Exception e) {
      keyName = "";
    }

    if (mode == 0) {
      // Not part of the else-if chain below, so keys matched here also go through those checks.
      if (keyCode == -6 | keyCode == -7 |
          keyCode == KEY_NUM3 | keyCode == -12) {
        midlet.runAction("info");
      }
      // Each direction press stops any earlier repeat, marks only its own flag and starts a repeat
      // that first fires 300 ms later. Row moves step by columns, so 8 and 2 move one row down or
      // up.
      if (keyCode == KEY_NUM4 | gameAction == Canvas.LEFT) {
        clearKeyFlags();
        leftHeld = true;
        startTimer(300, 100);
        --cursor;
      } else if (keyCode == KEY_NUM6 | gameAction == Canvas.RIGHT) {
        clearKeyFlags();
        rightHeld = true;
        startTimer(300, 100);
        ++cursor;
      } else if (keyCode == KEY_NUM8) {
        clearKeyFlags();
        downHeld = true;
        startTimer(300, 100);
        cursor += columns;
      } else if (keyCode == KEY_NUM2) {
        clearKeyFlags();
        upHeld = true;
        startTimer(300, 100);
        cursor -= columns;
      } else if (keyCode == KEY_NUM0) {
        cursor = topRow * bytesPerRow;
      } else if (keyCode == KEY_NUM1) {
        midlet.runAction(midlet.texts[4]);
      } else if (keyCode == KEY_NUM7) {
        midlet.runAction(midlet.texts[8]);
      } else if (keyCode == KEY_NUM9) {
        // wrapColorScheme must follow the increment so that colorScheme never points past
        // colorPalette before the settings are saved.
        ++colorScheme;
        wrapColorScheme();
        midlet.saveSettings();
      } else if (gameAction == Canvas.DOWN) {
        clearKeyFlags();
        gameDownHeld = true;
        startTimer(300, 100);
        scrollPage(false);
      } else if (keyName.equals("CLEAR") | keyName.equals("C")) {
        // Temporarily selects item 5 of the midlet's action list and sends its select command with
        // a one-digit numeric box holding "1", then restores the earlier selection; any exception
        // from the command is ignored.
        int selectedIndex = midlet.actionList.getSelectedIndex();
        midlet.inputBox = new TextBox("", "1", 1, TextField.NUMERIC);
        midlet.actionList.setSelectedIndex(5, true);
        try {
          midlet.commandAction(midlet.selectCommand, midlet.inputBox);
        } catch (Exception e) { }
        midlet.actionList.setSelectedIndex(selectedIndex, true);
      } else if (gameAction == Canvas.UP) {
        clearKeyFlags();
        gameUpHeld = true;
        startTimer(300, 100);
        scrollPage(true);
      }
      // Runs after every branch, so moves and pages past either end are pulled back before
      // drawing.
      clampCursor();
      if (keyCode == KEY_POUND) {
        midlet.showForm("Nh\u00e3n", "0");
      } else if (keyCode == KEY_STAR) {
        midlet.showForm("Nh\u00e3n", "1");
      }
      // Both cases return before drawGrid, so the grid is not drawn over the table or before the
      // form.
      if (gameAction == Canvas.FIRE | keyCode == lastKey) {
        if (keyCode == lastKey) {
          drawCharTable(0);
          mode = 1;
          pendingOffset = 0;
        } else if (gameAction == Canvas.FIRE) {
          midlet.showForm(midlet.texts[11], "");
        }
        return;
      }
    } else {
      if (keyCode == lastKey) {
        // Falls through to drawGrid, so the grid replaces the table.
        mode = 0;
      } else {
        // Starts the next page 13 codes (one row) before stopIndex, so the last, partly visible
        // row shows again at the top: on a 208-pixel screen the break comes at row 21, so the next
        // page starts at what was row 20.
        pendingOffset = stopIndex - 13;
        drawCharTable(pendingOffset);
        return;
      }
    }
    drawGrid();
  }
}
