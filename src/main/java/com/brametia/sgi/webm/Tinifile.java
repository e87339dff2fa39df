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

  /**
   * A missing file leaves iniStrings as it was, which is empty on the first read.
   */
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
    } catch (FileNotFoundException e0) {
    } catch (IOException e1) {
      debug("Error reading ini file: " + e1);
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
    } catch (IOException e2) {
      debug("Error writing ini file: " + e2);
    }
  }

  /**
   * Reads the whole file on every call. The stored text is made to end in CRLF, so the end of a
   * value is always found.
   */
  String get(String key, String defltVal) {
    debug2("Tinifile.get()");
    read();
    if ((!iniStrings.endsWith("\r\n")) && (!iniStrings.equals(""))) {
      iniStrings += "\r\n";
    }
    int tmpi;
    // Matches the key only at the start of a line, so "b=" does not match inside "ab=". Example:
    // in "a=1\r\nb=2\r\n" the key b is found at 3, so tmpi is 5.
    tmpi = iniStrings.indexOf("\r\n" + key + "=");
    String retval = defltVal;
    if (tmpi == -1) {
      tmpi = iniStrings.indexOf(key + "=");
      // The fallback accepts a match only at index 0, which covers the first line.
      if (tmpi > 0) {
        tmpi = -1;
      }
    } else {
      tmpi += 2;
    }
    if (tmpi != -1) {
      int tmpj;
      tmpj = iniStrings.indexOf("\r\n", tmpi);
      tmpi = iniStrings.indexOf("=", tmpi);
      // The value runs from the first '=' after the key up to the line's CRLF.
      retval = iniStrings.substring(tmpi + 1, tmpj);
    }
    return retval;
  }

  String get(String key) {
    debug2("Tinifile.()");
    return get(key, "");
  }

  /**
   * Replaces the value of an existing key in place, or adds a new line for it, then rewrites the
   * whole file.
   */
  void set(String key, String valueString) {
    debug2("Tinifile.set()");
    read();
    if ((!iniStrings.endsWith("\r\n")) && (!iniStrings.equals(""))) {
      iniStrings += "\r\n";
    }
    int tmpi;
    // match the key only at the start of a line, as get() does
    tmpi = iniStrings.indexOf("\r\n" + key + "=");
    if (tmpi == -1) {
      tmpi = iniStrings.indexOf(key + "=");
      if (tmpi > 0) {
        tmpi = -1;
      }
    } else {
      tmpi += 2;
    }
    if (tmpi != -1) {
      int tmpj;
      tmpj = iniStrings.indexOf("\r\n", tmpi);
      iniStrings = iniStrings.substring(0, tmpi) +
                   key + "=" + valueString +
                   iniStrings.substring(tmpj);
    } else {
      iniStrings += key + "=" + valueString + "\r\n";
    }
    write();
  }
}
