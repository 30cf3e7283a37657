/**
 * Translation strings: Vietnamese (index 0), English (index 1) and an
 * alternative Vietnamese translation (index 2).
 */
public final class LanguageTable {

  /**
   * Three parallel rows of 55 strings each; the same index means the same message in every row, so
   * an index chosen for one language works for all. Entries 47 and 48 are empty in rows 0 and 1
   * and hold text only in row 2. Entry 14 joins its two lines with U+2029, the Unicode paragraph
   * separator, in the Vietnamese rows, and with newlines, including a trailing one, in the English
   * row. The field is static and not final, so any change to it or to its rows is seen by every
   * reader.
   */
  static String[][] texts = {
      {
          "Ti\u1ebfng Vi\u1ec7t",
          "Ch\u1ecdn m\u1ed9t h\u00e0nh \u0111\u1ed9ng",
          "Thay \u0111\u1ed5i th\u00e0nh gi\u00e1 tr\u1ecb HEX",
          "Thay \u0111\u1ed5i th\u00e0nh k\u00fd t\u1ef1",
          "M\u1ed9t gi\u00e1 tr\u1ecb s\u1ed1",
          "Nh\u1eadp v\u0103n b\u1ea3n",
          "Ch\u00e8n k\u00fd t\u1ef1",
          "X\u00f3a k\u00fd t\u1ef1",
          "Ch\u1ee9c v\u1ee5",
          "L\u1ef1a ch\u1ecdn",
          "M\u1eb7t sau",
          "Menu",
          "M\u1eb7t sau",
          "H\u1ee7y b\u1ecf",
          "L\u1ed7i khi t\u1ea3i l\u00ean\u2029" +
              "C\u00f3 th\u1ec3 file \u0111\u00e3 b\u1ecb x\u00f3a!",
          "\u0110\u1ecba ch\u1ec9",
          "L\u00e0m ra ",
          "Web ",
          "ICQ ",
          ": :Info: :",
          "T\u00ean: ",
          "K\u00edch c\u1ee1: ",
          "Ch\u1ee9c v\u1ee5: ",
          "\u1ee8ng d\u1ee5ng n\u00e0y bao g\u1ed3m: ",
          "B\u1ed9 nh\u1edb tr\u1ed1ng: ",
          "Nh\u1eadp v\u0103n b\u1ea3n",
          "T\u1ec7p \u0111\u00e3 \u0111\u01b0\u1ee3c t\u1ea3i l\u00ean...",
          "M\u1edf t\u1eadp tin",
          "T\u1ea3i t\u1eadp tin l\u00ean",
          "T\u1ea3i l\u00ean d\u01b0\u1edbi d\u1ea1ng .. ",
          "M\u1ed9t ch\u01b0\u01a1ng tr\u00ecnh",
          "K\u1ebft th\u00fac",
          "T\u1ec7p \u0111\u00e3 \u0111\u01b0\u1ee3c t\u1ea3i l\u00ean...",
          "Nh\u1eadp gi\u00e1 tr\u1ecb hex m\u1edbi (00-FF)",
          "\u0110\u01b0a ra m\u1ed9t d\u1ea5u hi\u1ec7u",
          "Nh\u1eadp m\u1ed9t s\u1ed1",
          "Nh\u1eadp v\u0103n b\u1ea3n",
          "Nh\u1eadp s\u1ed1 k\u00fd t\u1ef1 m\u1edbi",
          "L\u00e0m d\u1ea5u hi\u1ec7u \u1edf ph\u00eda sau",
          "Nh\u1eadp v\u1ecb tr\u00ed m\u1edbi",
          "C\u00e0i \u0111\u1eb7t",
          "Ng\u00f4n ng\u1eef",
          "Th\u00f4ng tin",
          "Fileconnection JSR75 - ",
          "\u0110\u00fang",
          "KH\u00d4NG",
          "M\u00e0u s\u1eafc (n\u1ec1n,v\u0103n b\u1ea3n)",
          "",
          "",
          "T\u00f4i m\u1edf...",
          "m\u1ed9t b\u1ea3n sao",
          "B\u1ed9 nh\u1edb th\u1ea5p",
          "t\u00f4i \u0111o\u00e1n",
          "B\u1ed9 \u0111\u1ec7m [B] (khi ghi)",
          "T\u1ec7p \u0111\u00e3 t\u1ed3n t\u1ea1i"
      },
      {
          "English",
          "Select Action",
          "To HEX Value",
          "To Character",
          "Numeric Value",
          "Insert Text",
          "Insert Characters",
          "Erase Characters",
          "Position",
          "Select",
          "Back",
          "Menu",
          "Back",
          "Cancel",
          "Error While Saving\n" +
              "File Possibly Deleted\n",
          "Address",
          "Author ",
          "Web ",
          "ICQ ",
          ": :Info: :",
          "Name: ",
          "Size: ",
          "Position: ",
          "Used Memory: ",
          "Free Memory: ",
          "Enter Text",
          "File Was Saved...",
          "Open File",
          "Save File",
          "Save As .. ",
          "About",
          "Exit",
          "File Was Saved...",
          "Enter New HEX Value (00-FF)",
          "Enter Symbol",
          "Enter Number",
          "Enter Text",
          "Enter Number Of New Sumbols",
          "Number Of Characters",
          "Enter New Position",
          "Settings",
          "Language",
          "Information",
          "Fileconnection JSR75 - ",
          "Yes",
          "No",
          "Colors (background,text)",
          "",
          "",
          "Opening...",
          "Copy",
          "Out Of Memory",
          "Error",
          "Buffer [B] (At Saving)",
          "File Already Exists"
      },
      { // alternative Vietnamese translation
          "Ti\u1ebfng Vi\u1ec7t",
          "Ch\u1ecdn m\u1ed9t h\u00e0nh \u0111\u1ed9ng",
          "Thay \u0111\u1ed5i th\u00e0nh gi\u00e1 tr\u1ecb HEX",
          "Thay \u0111\u1ed5i th\u00e0nh k\u00fd t\u1ef1",
          "M\u1ed9t gi\u00e1 tr\u1ecb s\u1ed1",
          "Nh\u1eadp v\u0103n b\u1ea3n",
          "Ch\u00e8n k\u00fd t\u1ef1",
          "X\u00f3a k\u00fd t\u1ef1",
          "Ch\u1ee9c v\u1ee5",
          "L\u1ef1a ch\u1ecdn",
          "M\u1eb7t sau",
          "Menu",
          "M\u1eb7t sau",
          "H\u1ee7y b\u1ecf",
          "L\u1ed7i khi t\u1ea3i l\u00ean\u2029" +
              "C\u00f3 th\u1ec3 file \u0111\u00e3 b\u1ecb x\u00f3a!",
          "\u0110\u1ecba ch\u1ec9",
          "L\u00e0m ra ",
          "Web ",
          "ICQ ",
          ": :Info: :",
          "T\u00ean: ",
          "K\u00edch c\u1ee1: ",
          "Ch\u1ee9c v\u1ee5: ",
          "\u1ee8ng d\u1ee5ng n\u00e0y bao g\u1ed3m: ",
          "B\u1ed9 nh\u1edb tr\u1ed1ng:",
          "Nh\u1eadp v\u0103n b\u1ea3n",
          "T\u1ec7p \u0111\u00e3 \u0111\u01b0\u1ee3c t\u1ea3i l\u00ean",
          "M\u1edf t\u1eadp tin",
          "T\u1ea3i t\u1eadp tin l\u00ean",
          "T\u1ea3i l\u00ean d\u01b0\u1edbi d\u1ea1ng .. ",
          "V\u1ec1 ch\u01b0\u01a1ng tr\u00ecnh",
          "S\u1ef1 k\u1ebft th\u00fac",
          "T\u1ec7p \u0111\u00e3 \u0111\u01b0\u1ee3c t\u1ea3i l\u00ean...",
          "Nh\u1eadp gi\u00e1 tr\u1ecb hex m\u1edbi (00-FF)",
          "Nh\u1eadp m\u1ed9t k\u00fd t\u1ef1",
          "Nh\u1eadp s\u1ed1",
          "Nh\u1eadp v\u0103n b\u1ea3n",
          "Nh\u1eadp s\u1ed1 k\u00fd t\u1ef1 m\u1edbi",
          "Nh\u1eadp s\u1ed1 k\u00fd t\u1ef1",
          "Nh\u1eadp vik tr\u00ed m\u1edbi",
          "C\u00e0i \u0111\u1eb7t",
          "Ng\u00f4n ng\u1eef",
          "Th\u00f4ng tin",
          "Fileconnection JSR75 - ",
          "\u0110\u00fang",
          "Kh\u00f4ng",
          "M\u00e0u s\u1eafc (n\u1ec1n, v\u0103n b\u1ea3n)",
          "Anh \u1ea5y \u0111\u00e3 d\u1ecbch ",
          "Kestrel\nICQ: 100-200-300",
          "T\u00f4i m\u1edf...",
          "sao ch\u00e9p",
          "B\u1ed9 nh\u1edb th\u1ea5p",
          "t\u00f4i \u0111o\u00e1n",
          "B\u1ed9 \u0111\u1ec7m [B] (khi ghi)",
          "T\u1ec7p \u0111\u00e3 t\u1ed3n t\u1ea1i"
      }
  };

  /**
   * Returns a new array holding the same String references as row lang, so callers can reorder or
   * replace entries without touching texts; sharing the strings themselves works because String is
   * immutable. lang must be 0, 1 or 2, otherwise the row lookup throws
   * ArrayIndexOutOfBoundsException.
   */
  static String[] copyTexts(int lang) {
    // Sized to the chosen row, so the copy below takes the whole row; since every row holds 55
    // entries, the result always has 55.
    String[] out = new String[texts[lang].length];
    System.arraycopy(texts[lang], 0, out, 0, out.length);
    return out;
  }
}
