/*
 * Keeps key=value settings in a text file whose lines end in CRLF. Every get and set first reloads
 * the whole file into iniStrings, and set writes the whole string back at once. Because of this,
 * the file on disk holds the current values, and changes made to it between calls are seen. Keys
 * are matched only at the start of a line.
 */
package com.brametia.sgi.webm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tinifile {
  String iniFilename = "";
  String iniStrings = "";

  public Tinifile(String dir, String filename) {
    debug2("Tinifile.Tinifile()");
    // For example, dir "/tmp" and name "a.ini" give "/tmp/a.ini", and a dir that already ends in a
    // slash does not get a second one.
    iniFilename = dir;
    if (!dir.endsWith("/")) {
      iniFilename += "/";
    }
    iniFilename += filename;
  }

  void debug2(String s) {
  }

  void debug(String s) {
  }

  void read() {
    debug2("Tinifile.read()");
    try {
      byte[] ba;
      File f;
      DataInputStream s;
      f = new File(iniFilename);
      s = new DataInputStream(new FileInputStream(f));
      ba = new byte[(int) f.length()];
      s.read(ba, 0, ba.length);
      iniStrings = new String(ba);
      s.close();
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
      debug("Error reading ini file: " + e);
    }
  }

  void write() {
    debug2("Tinifile.write()");
    try {
      DataOutputStream s;
      s = new DataOutputStream(new FileOutputStream(new File(iniFilename)));
      byte[] ba = iniStrings.getBytes();
      s.write(ba, 0, ba.length);
      s.close();
    } catch (IOException e) {
      debug("Error writing ini file: " + e);
    }
  }

  String get(String key, String defltVal) {
    debug2("Tinifile.get()");
    read();
    // Adding the terminator gives the last line a CRLF, so the end-of-line search below always
    // finds one for a matched key.
    if ((!iniStrings.endsWith("\r\n")) && (!iniStrings.equals(""))) {
      iniStrings += "\r\n";
    }
    int pos;
    // Matches the key only at the start of a line, so "b=" does not match inside "ab=". Example:
    // in "a=1\r\nb=2\r\n" the key b is found at 3, so pos is 5.
    pos = iniStrings.indexOf("\r\n" + key + "=");
    String retval = defltVal;
    if (pos == -1) {
      pos = iniStrings.indexOf(key + "=");
      // The fallback accepts a match only at index 0, which covers the first line.
      if (pos > 0) {
        pos = -1;
      }
    } else {
      pos += 2;
    }
    if (pos != -1) {
      int eol;
      eol = iniStrings.indexOf("\r\n", pos);
      // The first '=' after the line start ends the key, so a value may itself contain '='; for
      // "b=2\r\n" the value is "2".
      pos = iniStrings.indexOf("=", pos);
      retval = iniStrings.substring(pos + 1, eol);
    }
    return retval;
  }

  String get(String key) {
    // Returns an empty string when the key is absent.
    debug2("Tinifile.()");
    return get(key, "");
  }

  void set(String key, String valueString) {
    debug2("Tinifile.set()");
    read();
    if ((!iniStrings.endsWith("\r\n")) && (!iniStrings.equals(""))) {
      iniStrings += "\r\n";
    }
    int pos;
    // match the key only at the start of a line, as get() does
    pos = iniStrings.indexOf("\r\n" + key + "=");
    if (pos == -1) {
      pos = iniStrings.indexOf(key + "=");
      if (pos > 0) {
        pos = -1;
      }
    } else {
      pos += 2;
    }
    if (pos != -1) {
      int eol;
      eol = iniStrings.indexOf("\r\n", pos);
      // Replaces the text from the key up to, but not including, the CRLF; for example, setting b
      // to 7 in "a=1\r\nb=2\r\n" gives "a=1\r\nb=7\r\n".
      iniStrings = iniStrings.substring(0, pos) +
                   key + "=" + valueString +
                   iniStrings.substring(eol);
    } else {
      // When the key is not found, or the contents are empty, a new line is appended.
      iniStrings += key + "=" + valueString + "\r\n";
    }
    // Each set saves at once, overwriting the whole file.
    write();
  }
}
