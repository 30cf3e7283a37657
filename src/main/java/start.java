import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet the host starts. It owns the messages in the chosen language, the action list, the
 * menu and the screens around the canvas, opens and saves files through JSR-75 and keeps the
 * settings (language, colour scheme, save buffer size) in one record store.
 */
public class start extends MIDlet implements CommandListener {

  // texts indices of the menu's commands, in the order they are added
  static final int[] MENU_ENTRIES = {1, 27, 28, 29, 40, 42, 30, 31};

  String[] texts;
  List actionList;
  TextBox inputBox;
  Command selectCommand;
  Command backCommand;
  HexEditorCanvas canvas;
  Display display;
  String fileName = "";          // file:/// address of the open file, empty before one is opened
  int language = 0;
  int bufferSize = 1024;

  protected void startApp() {
    if (canvas == null) {
      display = Display.getDisplay(this);
      canvas = new HexEditorCanvas(this);
      canvas.lastKey = Canvas.KEY_NUM5;
      readSettings();
      makeScreens();
    }
    showCanvas();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  void readSettings() {
    try {
      RecordStore store = RecordStore.openRecordStore("settings", false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      language = in.readInt();
      canvas.colorScheme = in.readInt();
      bufferSize = in.readInt();
    } catch (Exception e) { }
  }

  void saveSettings() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(language);
      out.writeInt(canvas.colorScheme);
      out.writeInt(bufferSize);
      byte[] record = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore("settings", true);
      if (store.getNumRecords() == 0) {
        store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(1, record, 0, record.length);
      }
      store.closeRecordStore();
    } catch (Exception e) { }
  }

  /**
   * Loads the messages of the chosen language and makes the action list and the commands in it.
   */
  void makeScreens() {
    texts = LanguageTable.copyTexts(language);
    selectCommand = new Command(texts[9], Command.OK, 1);
    backCommand = new Command(texts[10], Command.BACK, 1);
    actionList = new List(texts[1], List.IMPLICIT);
    for (int i = 2; i <= 8; i++) {
      actionList.append(texts[i], null);
    }
    addCommands(actionList);
  }

  private void addCommands(Displayable screen) {
    screen.addCommand(selectCommand);
    screen.addCommand(backCommand);
    screen.setCommandListener(this);
  }

  void showCanvas() {
    canvas.drawGrid();
    display.setCurrent(canvas);
  }

  private void showAlert(String message) {
    canvas.drawGrid();
    display.setCurrent(new Alert(message), canvas);
  }

  /**
   * A form with the title and the text and a Back command. The menu (titled texts[11]) also gets
   * the menu's commands.
   */
  void showForm(String title, String text) {
    Form form = new Form(title);
    form.append(text);
    form.addCommand(backCommand);
    if (title.equals(texts[11])) {
      for (int i = 0; i < MENU_ENTRIES.length; i++) {
        form.addCommand(new Command(texts[MENU_ENTRIES[i]], Command.SCREEN, i + 1));
      }
    }
    form.setCommandListener(this);
    display.setCurrent(form);
  }

  /**
   * "info" shows the info screen; an entry of the action list selects it and asks for its value.
   */
  void runAction(String name) {
    if (name.equals("info")) {
      Runtime runtime = Runtime.getRuntime();
      showForm(texts[19],
          texts[20] + fileName.substring(fileName.lastIndexOf('/') + 1) + "\n" +
          texts[21] + canvas.content.length + "\n" +
          texts[22] + canvas.cursor + "\n" +
          texts[23] + (runtime.totalMemory() - runtime.freeMemory()) + "\n" +
          texts[24] + runtime.freeMemory() + "\n" +
          texts[43] + (System.getProperty("microedition.io.file.FileConnection.version") != null
              ? texts[44] : texts[45]));
      return;
    }
    for (int i = 0; i < actionList.size(); i++) {
      if (name.equals(actionList.getString(i))) {
        actionList.setSelectedIndex(i, true);
        // To HEX Value takes two characters, To Character one, Insert Text any text and the
        // others a number.
        boolean textEntry = i == 0 | i == 1 | i == 3;
        inputBox = new TextBox(texts[33 + i], "", i == 0 ? 2 : i == 1 ? 1 : i == 3 ? 1000 : 9,
            textEntry ? TextField.ANY : TextField.NUMERIC);
        addCommands(inputBox);
        display.setCurrent(inputBox);
      }
    }
  }

  /**
   * Applies the entry selected in actionList to the content at the cursor with value. An empty or
   * unusable value shows an alert and leaves the content as it was.
   */
  void editContent(String value) {
    char[] content = canvas.content;
    int at = Math.max(canvas.cursor, 0);
    try {
      int action = actionList.getSelectedIndex();
      if (action == 0) {
        int hex = HexEditorCanvas.hexValue(value.charAt(0));
        if (value.length() > 1) {
          hex = hex * 16 + HexEditorCanvas.hexValue(value.charAt(1));
        }
        content[at] = (char) hex;
      } else if (action == 1) {
        content[at] = value.charAt(0);
      } else if (action == 2) {
        content[at] = (char) Integer.parseInt(value);
      } else if (action == 3) {
        content = splice(content, at, 0, value.toCharArray());
      } else if (action == 4) {
        content = splice(content, at, 0, new char[Integer.parseInt(value)]);
      } else if (action == 5) {
        int count = Math.min(Integer.parseInt(value), content.length - at);
        if (count < 0) {
          throw new IllegalArgumentException();
        }
        content = splice(content, at, count, new char[0]);
      } else {
        canvas.cursor = Integer.parseInt(value);
        canvas.clampCursor();
        canvas.topRow = canvas.cursor / canvas.bytesPerRow;
      }
    } catch (Exception e) {
      showAlert(texts[52]);
      return;
    }
    canvas.content = content;
    showCanvas();
  }

  /**
   * A copy of data with remove chars taken out at at and insert put in their place.
   */
  static char[] splice(char[] data, int at, int remove, char[] insert) {
    char[] out = new char[data.length - remove + insert.length];
    System.arraycopy(data, 0, out, 0, at);
    System.arraycopy(insert, 0, out, at, insert.length);
    System.arraycopy(data, at + remove, out, at + insert.length, data.length - at - remove);
    return out;
  }

  /**
   * A box for the file's address, titled texts[27] (Open File) or texts[29] (Save As).
   */
  void askFileName(String title) {
    String address = fileName;
    if (address.length() == 0) {
      try {
        address = "file:///" + FileSystemRegistry.listRoots().nextElement();
      } catch (Exception e) {
        address = "file:///";
      }
    }
    TextBox box = new TextBox(title, address, 256, TextField.ANY);
    addCommands(box);
    display.setCurrent(box);
  }

  /**
   * Reads the file into the content, one char a byte (0-255).
   */
  void openFile(String address) {
    try {
      FileConnection file = (FileConnection) Connector.open(address, Connector.READ);
      DataInputStream in = file.openDataInputStream();
      byte[] bytes = new byte[(int) file.fileSize()];
      in.readFully(bytes);
      in.close();
      file.close();
      char[] content = new char[bytes.length];
      for (int i = 0; i < bytes.length; i++) {
        content[i] = (char) (bytes[i] & 0xff);
      }
      canvas.content = content;
      canvas.cursor = 0;
      canvas.topRow = 0;
      fileName = address;
      showCanvas();
    } catch (OutOfMemoryError e) {
      showAlert(texts[51]);
    } catch (Exception e) {
      showAlert(texts[52]);
    }
  }

  /**
   * Writes the content (each char's low byte) to the file in chunks of bufferSize. A new file is
   * created and becomes the current file; a file that exists already is refused. Saving over the
   * current file needs it to be there still.
   */
  void saveFile(String address, boolean newFile) {
    try {
      FileConnection file = (FileConnection) Connector.open(address);
      if (newFile) {
        if (file.exists()) {
          file.close();
          showAlert(texts[54]);
          return;
        }
        file.create();
      } else if (!file.exists()) {
        throw new IOException();
      }
      file.truncate(0);
      OutputStream out = file.openOutputStream();
      char[] content = canvas.content;
      byte[] chunk = new byte[bufferSize];
      for (int done = 0; done < content.length; ) {
        int count = Math.min(chunk.length, content.length - done);
        for (int i = 0; i < count; i++) {
          chunk[i] = (byte) content[done + i];
        }
        out.write(chunk, 0, count);
        done += count;
      }
      out.close();
      file.close();
      fileName = address;
      showAlert(newFile ? texts[32] : texts[26]);
    } catch (Exception e) {
      showAlert(texts[14]);
    }
  }

  void showSettings() {
    Form form = new Form(texts[40]);
    ChoiceGroup languages = new ChoiceGroup(texts[41], ChoiceGroup.EXCLUSIVE);
    for (int i = 0; i < LanguageTable.texts.length; i++) {
      languages.append(LanguageTable.texts[i][0], null);
    }
    languages.setSelectedIndex(language, true);
    ChoiceGroup colours = new ChoiceGroup(texts[46], ChoiceGroup.EXCLUSIVE);
    for (int i = 0; i < canvas.colorPalette.length; i++) {
      colours.append(Integer.toHexString(canvas.colorPalette[i][0]) + "," +
          Integer.toHexString(canvas.colorPalette[i][1]), null);
    }
    colours.setSelectedIndex(canvas.colorScheme, true);
    form.append(languages);
    form.append(colours);
    form.append(new TextField(texts[53], "" + bufferSize, 9, TextField.NUMERIC));
    addCommands(form);
    display.setCurrent(form);
  }

  void applySettings(Form form) {
    language = ((ChoiceGroup) form.get(0)).getSelectedIndex();
    canvas.colorScheme = ((ChoiceGroup) form.get(1)).getSelectedIndex();
    try {
      bufferSize = Math.max(1, Integer.parseInt(((TextField) form.get(2)).getString()));
    } catch (Exception e) { }
    makeScreens();
    saveSettings();
    showCanvas();
  }

  public void commandAction(Command c, Displayable d) {
    String label = c.getLabel();
    String title = d.getTitle();
    if (c == backCommand) {
      showCanvas();
    } else if (d == inputBox) {
      editContent(inputBox.getString());
    } else if (d == actionList) {
      runAction(actionList.getString(actionList.getSelectedIndex()));
    } else if (title.equals(texts[27])) {
      openFile(((TextBox) d).getString());
    } else if (title.equals(texts[29])) {
      saveFile(((TextBox) d).getString(), true);
    } else if (title.equals(texts[40])) {
      applySettings((Form) d);
    } else if (label.equals(texts[1])) {
      display.setCurrent(actionList);
    } else if (label.equals(texts[27]) | label.equals(texts[29])) {
      askFileName(label);
    } else if (label.equals(texts[28])) {
      if (fileName.length() == 0) {
        askFileName(texts[29]);
      } else {
        saveFile(fileName, false);
      }
    } else if (label.equals(texts[40])) {
      showSettings();
    } else if (label.equals(texts[42])) {
      runAction("info");
    } else if (label.equals(texts[30])) {
      showForm(texts[30], "MaR.HEX.EDITOR " + canvas.version + "\n" +
          texts[16] + "Tran Minh Duc\n" + texts[17] + "hexeditor.example\n" +
          texts[47] + texts[48]);
    } else if (label.equals(texts[31])) {
      canvas.exitApplication();
    }
  }
}
