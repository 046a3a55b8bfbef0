package com.fenvetra.mexpr.utilities;

public class MUtilities {

  /**
   * Change "\" to "\\", " to \", ... A leading '!' gets a space put before it.
   */
  public static String toMathematicaInput(String inp, boolean endQuotes) {
    StringBuffer buff = new StringBuffer();
    char[] chars = inp.toCharArray();
    int len = chars.length;
    if (endQuotes) {
      buff.append('"');
    }
    for (int i = 0; i < len; i++) {
      // Quote, backslash, newline, carriage return and tab are each written as a backslash escape.
      // For example, a"b becomes a\"b.
      if (chars[i] == '"' || chars[i] == '\\' || chars[i] == '\n' || chars[i] == '\r'
          || chars[i] == '\t') {
        buff.append('\\');
        if (chars[i] == '\n') {
          buff.append('n');
        } else if (chars[i] == '\r') {
          buff.append('r');
        } else if (chars[i] == '\\') {
          buff.append('\\');
        } else if (chars[i] == '\t') {
          buff.append('t');
        } else {
          buff.append(chars[i]);
        }
      } else if (i == 0 && chars[i] == '!') {
        buff.append(' ');
        buff.append('!');
      } else {
        buff.append(chars[i]);
      }
    }
    if (endQuotes) {
      buff.append('"');
    }
    return buff.toString();
  }

  /**
   * Change "\\" to "\", etc. Surrounding quotes are dropped if present.
   */
  public static String fromMathematicaInput(String inp) {
    StringBuffer buff = new StringBuffer();
    char[] chars = inp.toCharArray();
    int len = chars.length;
    // Each surrounding quote is dropped on its own. A lone " therefore yields an empty string.
    // A last quote after an odd run of backslashes is escaped text, not a closing quote.
    if (len == 0) {
      return "";
    }
    int start = 0;
    if (chars[0] == '"') {
      start = 1;
    }
    int slashes = 0;
    while (len - 2 - slashes >= start && chars[len - 2 - slashes] == '\\') {
      slashes++;
    }
    if (chars[len - 1] == '"' && slashes % 2 == 0) {
      len--;
    }
    boolean slashFound = false;
    for (int i = start; i < len; i++) {
      char work = chars[i];
      // The character after a backslash is taken literally unless it is one of the escapes below.
      // A trailing lone backslash is dropped.
      if (slashFound) {
        if (work == '\\') {
          work = '\\';
        } else if (work == 'n') {
          work = '\n';
        } else if (work == 'r') {
          work = '\r';
        } else if (work == 't') {
          work = '\t';
        } else if (work == ':' && i + 4 < len) {
          work = getHexChar(chars, i);
          i += 4;
        }
        buff.append(work);
        slashFound = false;
      } else if (work == '\\') {
        slashFound = true;
      } else {
        buff.append(work);
        slashFound = false;
      }
    }
    return buff.toString();
  }

  /**
   * pos is the index of the ':'. The four following characters are read as hex, so \:0041 gives
   * 'A'. Non-hex input gives char 0.
   */
  static char getHexChar(char[] chars, int pos) {
    char[] c = new char[4];
    c[0] = chars[pos + 1];
    c[1] = chars[pos + 2];
    c[2] = chars[pos + 3];
    c[3] = chars[pos + 4];
    try {
      int i = Integer.parseInt(new String(c), 16);
      return (char) i;
    } catch (NumberFormatException e) {
      return (char) 0;
    }
  } //end getHexChar()

} //end MUtilities
