import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host, with JSR-75 root c/ under a temporary home,
 * and works it through its keys, screens and commands.
 */
public class HexEditorTest {

  /**
   * Each test starts from this text, and tests compare against it to show an edit was refused.
   */
  static String banner;            // the content the canvas starts with
  static File root;
  /**
   * restart() replaces both of these, so every later test works on the new instance.
   */
  static start midlet;
  static HexEditorCanvas canvas;

  @BeforeClass
  public static void startHost() throws Exception {
    // The home directory and the c folder must exist, and user.home must be set, before the host
    // starts, so its file system resolves inside the temporary directory.
    File home = Files.createTempDirectory("home").toFile();
    root = new File(home, ".microemulator/filesystem/c");
    root.mkdirs();
    System.setProperty("user.home", home.getPath());
    System.setProperty("java.awt.headless", "true");
    // The system class loader makes the MIDlet's start class the same class this test casts to;
    // --impl adds the JSR-75 file connection the open and save tests need.
    Headless.main(new String[] {"--appclassloader", "system",
        "--impl", "org.microemu.cldc.file.FileSystem", "start"});
    // startApp runs on its own thread
    for (int i = 0; i < 200 && (midlet == null || !(shown() instanceof HexEditorCanvas)); i++) {
      // startApp runs on the host's thread, so this polls up to 200 times at 25 ms (about five
      // seconds) until the MIDlet exists and its canvas is current.
      Thread.sleep(25);
      midlet = (start) MIDletBridge.getCurrentMIDlet();
    }
    canvas = (HexEditorCanvas) screen(HexEditorCanvas.class);
    // The content is copied into a String because tests replace canvas.content.
    banner = new String(canvas.content);
  }

  @Before
  public void backToGrid() {
    midlet.language = 0;
    // makeScreens reloads texts and rebuilds actionList, so a language change in one test does not
    // leak into the next.
    midlet.makeScreens();
    midlet.fileName = "";
    canvas.content = banner.toCharArray();
    canvas.cursor = 0;
    canvas.topRow = 0;
    canvas.mode = 0;
    // showCanvas discards any box, form or alert a previous test left on the display.
    midlet.showCanvas();
  }

  /** The screen shown once the display has handled every earlier call. */
  static Displayable shown() throws InterruptedException {
    Display display = Display.getDisplay(midlet);
    CountDownLatch handled = new CountDownLatch(1);
    // callSerially queues the countdown behind pending display work; if five seconds pass without
    // it, the current screen is returned anyway.
    display.callSerially(handled::countDown);
    handled.await(5, TimeUnit.SECONDS);
    return display.getCurrent();
  }

  static Displayable screen(Class type) throws InterruptedException {
    Displayable current = shown();
    // The assertion message names the shown screen, so a wrong screen shows what appeared instead.
    assertTrue("shown: " + current, type.isInstance(current));
    return current;
  }

  static void press(int keyCode) {
    // Calling the handlers directly applies the key at once, without the host's event queue.
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
  }

  /** A new start, as the host makes at the next run, which then becomes the one the tests use. */
  static void restart() {
    midlet = new start();
    // The new start has no canvas yet, so startApp runs readSettings and makeScreens again, which
    // lets tests check what the record store kept.
    midlet.startApp();
    canvas = midlet.canvas;
  }

  /** Chooses the command labelled texts[label] in the menu that FIRE shows. */
  static void menu(int label) throws InterruptedException {
    press(canvas.getKeyCode(Canvas.FIRE));
    // commandAction tells menu commands apart by label, so a new Command with the menu's label
    // acts like the menu's own.
    midlet.commandAction(new Command(midlet.texts[label], Command.SCREEN, 1),
        screen(Form.class));
  }

  static void enter(String value) throws InterruptedException {
    TextBox box = (TextBox) screen(TextBox.class);
    box.setString(value);
    // With the selected command, commandAction routes by screen: the input box goes to
    // editContent, a box titled texts[27] to openFile, and one titled texts[29] to saveFile for a
    // new file.
    midlet.commandAction(midlet.selectCommand, box);
  }

  static String alertTitle() throws InterruptedException {
    // showAlert builds the Alert from the message alone, so the message is the title.
    return screen(Alert.class).getTitle();
  }

  static String formText(String title) throws InterruptedException {
    Form form = (Form) screen(Form.class);
    assertEquals(title, form.getTitle());
    return ((StringItem) form.get(0)).getText();
  }

  static File file(String name, byte[] bytes) throws Exception {
    File file = new File(root, name);
    Files.write(file.toPath(), bytes);
    return file;
  }

  static byte[] read(File file) throws Exception {
    return Files.readAllBytes(file.toPath());
  }

  @Test
  public void startShowsTheBannerInTheGrid() throws Exception {
    assertSame(canvas, shown());
    assertTrue(canvas.columns > 0 && canvas.visibleRows > 0);
    assertTrue(banner.startsWith("MaR.HEX.EDITOR"));
    assertEquals(Canvas.KEY_NUM5, canvas.lastKey);
  }

  @Test
  public void keysMoveTheCursorAndPage() {
    canvas.content = new char[1000];
    press(Canvas.KEY_NUM6);
    press(Canvas.KEY_NUM8);
    // NUM6 steps one right and NUM8 one row down, which gives 1 + columns.
    assertEquals(1 + canvas.columns, canvas.cursor);
    press(canvas.getKeyCode(Canvas.LEFT));
    press(Canvas.KEY_NUM2);
    assertEquals(0, canvas.cursor);
    press(Canvas.KEY_NUM6);
    press(canvas.getKeyCode(Canvas.DOWN));
    // Paging down moves topRow by visibleRows and the cursor by a whole page, from 1 to 1 +
    // visibleRows * bytesPerRow.
    assertEquals(canvas.visibleRows, canvas.topRow);
    assertEquals(1 + canvas.visibleRows * canvas.bytesPerRow, canvas.cursor);
    press(Canvas.KEY_NUM0);
    assertEquals(canvas.visibleRows * canvas.bytesPerRow, canvas.cursor);
    press(canvas.getKeyCode(Canvas.UP));
    press(canvas.getKeyCode(Canvas.UP));
    assertEquals(0, canvas.topRow);
    assertEquals(0, canvas.cursor);
    for (int i = 0; i < 10; i++) {
      press(canvas.getKeyCode(Canvas.DOWN));
    }
    // Ten pages overshoot the 1000 chars, so the cursor stops at index 999, on the row 999 /
    // bytesPerRow.
    assertEquals(999, canvas.cursor);
    assertEquals(999 / canvas.bytesPerRow, canvas.topRow);
  }

  @Test
  public void heldKeyRepeatsUntilTheEnd() {
    press(Canvas.KEY_NUM6);
    // The task is run directly instead of waiting for the timer; it takes the cursor from 1 to 2.
    new KeyRepeatTask(canvas).run();
    assertEquals(2, canvas.cursor);
    canvas.cursor = canvas.content.length - 1;
    // At the last index, clampCursor keeps the repeated step from passing the end.
    new KeyRepeatTask(canvas).run();
    assertEquals(canvas.content.length - 1, canvas.cursor);
  }

  @Test
  public void colourSchemeCyclesAndIsKept() {
    canvas.colorScheme = canvas.colorPalette.length - 2;
    press(Canvas.KEY_NUM9);
    assertEquals(canvas.colorPalette.length - 1, canvas.colorScheme);
    // A new MIDlet reading the last scheme shows that the NUM9 press stored it; the next press
    // wraps past the last scheme to 0.
    restart();
    assertEquals(canvas.colorPalette.length - 1, canvas.colorScheme);
    press(Canvas.KEY_NUM9);
    assertEquals(0, canvas.colorScheme);
  }

  @Test
  public void key5OpensPagesAndClosesTheCharacterTable() {
    press(Canvas.KEY_NUM5);
    assertEquals(1, canvas.mode);
    for (int page = 0; page < 3; page++) {
      int lastStop = canvas.stopIndex;
      press(Canvas.KEY_NUM6);
      // Each NUM6 in the table sets pendingOffset 13 below the previous stopIndex, and the cursor
      // stays at 0.
      assertEquals(lastStop - 13, canvas.pendingOffset);
    }
    assertEquals(0, canvas.cursor);
    press(Canvas.KEY_NUM5);
    assertEquals(0, canvas.mode);
  }

  @Test
  public void editActionsChangeTheContentAtTheCursor() throws Exception {
    // With cursor 1 on ABCDEFGH: "4f" is 4*16+15 = 79, 'O'; "200" is char 200; "2" inserts two
    // zero chars; "3" removes B, C and D; "1000" only moves the cursor.
    String[] values = {"4f", "z", "200", "xy", "2", "3", "1000"};
    for (int i = 0; i < values.length; i++) {
      canvas.content = "ABCDEFGH".toCharArray();
      canvas.cursor = 1;
      midlet.runAction(midlet.texts[2 + i]);
      assertEquals(midlet.texts[33 + i], screen(TextBox.class).getTitle());
      enter(values[i]);
      screen(HexEditorCanvas.class);
      String[] expected = {"AOCDEFGH", "AzCDEFGH", "A\u00c8CDEFGH", "AxyBCDEFGH",
          "A\0\0BCDEFGH", "AEFGH", "ABCDEFGH"};
      assertEquals(expected[i], new String(canvas.content));
    }
    // Go To 1000 is clamped to index 7, the last of 8 chars, and topRow follows it.
    assertEquals(7, canvas.cursor);
    assertEquals(7 / canvas.bytesPerRow, canvas.topRow);
    canvas.cursor = 6;
    midlet.runAction(midlet.texts[7]);
    enter("5");
    // Deleting 5 at index 6 takes min(5, 8 - 6) = 2 chars, G and H.
    assertEquals("ABCDEF", new String(canvas.content));
  }

  @Test
  public void unusableEntriesLeaveTheContent() throws Exception {
    int[] actions = {2, 6, 7};
    // An empty hex value fails in charAt(0), -1 zero chars fails allocating the array, and
    // deleting -1 fails the count < 0 check. Each shows texts[52] before the content is assigned.
    String[] values = {"", "-1", "-1"};
    canvas.cursor = 3;
    for (int i = 0; i < actions.length; i++) {
      midlet.runAction(midlet.texts[actions[i]]);
      enter(values[i]);
      assertEquals(midlet.texts[52], alertTitle());
      assertEquals(banner, new String(canvas.content));
    }
  }

  @Test
  public void shortcutKeysOpenTheirEntriesAndClearErases() throws Exception {
    press(Canvas.KEY_NUM1);
    // NUM1 opens the box for action index 2 (texts[33 + 2]) and NUM7 the one for index 6.
    assertEquals(midlet.texts[35], screen(TextBox.class).getTitle());
    press(Canvas.KEY_NUM7);
    assertEquals(midlet.texts[39], screen(TextBox.class).getTitle());
    midlet.actionList.setSelectedIndex(2, true);
    press('C');
    // 'C' removes the char at the cursor without changing the selected action.
    assertEquals(banner.substring(1), new String(canvas.content));
    assertEquals(2, midlet.actionList.getSelectedIndex());
  }

  @Test
  public void key3ShowsTheInfoScreen() throws Exception {
    canvas.cursor = 5;
    press(Canvas.KEY_NUM3);
    String info = formText(midlet.texts[19]);
    assertTrue(info, info.indexOf(midlet.texts[21] + banner.length() + "\n") >= 0);
    assertTrue(info, info.indexOf(midlet.texts[22] + "5\n") >= 0);
    String[] yes = {"\u0110\u00fang", "Yes", "\u0110\u00fang"};
    for (int i = 0; i < yes.length; i++) {
      midlet.language = i;
      midlet.makeScreens();
      press(Canvas.KEY_NUM3);
      // The host reports a FileConnection version, so the answer is texts[44] in each of the three
      // languages.
      assertTrue(formText(midlet.texts[19]).endsWith(midlet.texts[43] + yes[i]));
    }
  }

  @Test
  public void fireShowsTheMenuWhoseCommandsReachTheirScreens() throws Exception {
    press(canvas.getKeyCode(Canvas.FIRE));
    assertEquals("", formText(midlet.texts[11]));
    int[] labels = {1, 27, 29, 40, 42, 30};
    Class[] screens = {List.class, TextBox.class, TextBox.class, Form.class, Form.class, Form.class};
    int[] titles = {1, 27, 29, 40, 19, 30};
    for (int i = 0; i < labels.length; i++) {
      menu(labels[i]);
      assertEquals(midlet.texts[titles[i]], screen(screens[i]).getTitle());
    }
    assertTrue(formText(midlet.texts[30]).startsWith("MaR.HEX.EDITOR V1.00\n"));
    press(Canvas.KEY_POUND);
    assertEquals("0", formText("Nh\u00e3n"));
  }

  @Test
  public void openEditAndSaveAFile() throws Exception {
    File data = file("data.bin", new byte[] {0, 0x7f, (byte) 0xff, 'A', 'B'});
    // A two-byte buffer makes the four-byte save go out in two chunks.
    midlet.bufferSize = 2;
    menu(27);
    assertEquals("file:///c/", ((TextBox) screen(TextBox.class)).getString());
    enter("file:///c/data.bin");
    screen(HexEditorCanvas.class);
    assertEquals("\0\u007f\u00ffAB", new String(canvas.content));
    press(Canvas.KEY_NUM1);
    // Numeric value 66 is 'B' at index 0, which 'C' then erases, leaving four bytes to save.
    enter("66");
    press('C');
    menu(28);
    assertEquals(midlet.texts[26], alertTitle());
    assertArrayEquals(new byte[] {0x7f, (byte) 0xff, 'A', 'B'}, read(data));
    menu(27);
    enter("file:///c/missing.bin");
    assertEquals(midlet.texts[52], alertTitle());
    // A failed open leaves the content it had.
    assertEquals(4, canvas.content.length);
  }

  @Test
  public void saveAsWritesACopyAndRefusesAnExistingName() throws Exception {
    File old = file("old.bin", new byte[] {1});
    // Save with no current file asks for a name under the Save As title.
    menu(28);
    assertEquals(midlet.texts[29], screen(TextBox.class).getTitle());
    enter("file:///c/copy.bin");
    assertEquals(midlet.texts[32], alertTitle());
    assertEquals(banner.length(), read(new File(root, "copy.bin")).length);
    // The new file becomes the current file.
    assertEquals("file:///c/copy.bin", midlet.fileName);
    menu(29);
    enter("file:///c/old.bin");
    assertEquals(midlet.texts[54], alertTitle());
    // Save As refuses an existing name with texts[54] and leaves its bytes as they were.
    assertArrayEquals(new byte[] {1}, read(old));
  }

  @Test
  public void savingAFileDeletedMeanwhileFails() throws Exception {
    File gone = file("gone.bin", new byte[] {1, 2});
    menu(27);
    enter("file:///c/gone.bin");
    screen(HexEditorCanvas.class);
    assertTrue(gone.delete());
    menu(28);
    // Saving over the current file needs it to still exist, so this fails with texts[14] and does
    // not create it again.
    assertEquals(midlet.texts[14], alertTitle());
    assertFalse(gone.exists());
  }

  @Test
  public void settingsSwitchTheLanguageAndAreKept() throws Exception {
    menu(40);
    Form form = (Form) screen(Form.class);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
    ((ChoiceGroup) form.get(1)).setSelectedIndex(3, true);
    ((TextField) form.get(2)).setString("16");
    // The form's items are, in order, the languages, the colour schemes and the buffer size;
    // select applies and stores all three.
    midlet.commandAction(midlet.selectCommand, form);
    assertEquals("Select Action", midlet.actionList.getTitle());
    midlet.runAction(midlet.texts[4]);
    assertEquals("Enter Number", screen(TextBox.class).getTitle());
    restart();
    assertEquals("Numeric Value", midlet.actionList.getString(2));
    assertEquals(3, canvas.colorScheme);
    assertEquals(16, midlet.bufferSize);
  }

  @Test
  public void exitDestroysTheMidletWithTheSettingsSaved() throws Exception {
    canvas.colorScheme = 6;
    canvas.exitApplication();
    for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() instanceof start; i++) {
      Thread.sleep(25);
    }
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof start);
    // The test expects the exit path to have saved the scheme, since a fresh MIDlet reads 6 back.
    restart();
    assertEquals(6, canvas.colorScheme);
  }
}
