/*
 * Checks three helpers without a server: Tinifile reading and writing key=value lines, lines
 * splitting text on any line ending, and actions.parse_error_file taking a path out of a server
 * error text.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules the jobs rest on: the ini file, line splitting, the failing file of a server error. */
public class RulesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void iniKeysAreReadAndSetOnlyWhereALineStartsWithThem() throws Exception {
    File dir = tmp.getRoot();
    Harness.write(new File(dir, "a.ini"), "User=BOB\r\nLastUser=CAROL\r\nPass=x");
    Tinifile ini = new Tinifile(dir.getPath(), "a.ini");
    assertEquals("CAROL", ini.get("LastUser"));
    assertEquals("x", ini.get("Pass"));
    assertEquals("none", ini.get("Server", "none"));
    ini.set("User", "ALICE");
    ini.set("Server", "host:1");
    // An existing key is rewritten in place and a missing one is appended with CRLF. LastUser
    // stays CAROL because it only contains User and does not start with it.
    assertEquals("User=ALICE\r\nLastUser=CAROL\r\nPass=x\r\nServer=host:1\r\n", Harness.read(new File(dir, "a.ini")));
  }

  @Test
  public void linesSplitOnCrLfLfAndCr() {
    lines l = new lines("a\r\nb\r\n\r\n");
    // The trailing CRLF closes a third, empty line, and count() gives 2 for this text.
    assertEquals(3, l.count() + 1);
    assertEquals("a", l.next());
    assertEquals("b", l.next());
    assertEquals("", l.next());
    assertNull(l.next());
    l = new lines("c\nd");
    assertEquals("c", l.next());
    assertEquals("d", l.next());
    assertEquals("e", new lines("e\rf").next());
  }

  @Test
  public void theFailingFileIsTakenAfterTheFifthSlash() {
    actions a = new actions(new webm());
    // From '/srv/zones/WEB1/MAIN/x/a.html' the part after the fifth slash is kept. From the
    // double-quoted text with only three slashes, b.html is kept. In both cases the quote and
    // trailing spaces go, ./ is put in front, and a text without a path gives "".
    assertEquals("./x/a.html", a.parse_error_file("Unable to store '/srv/zones/WEB1/MAIN/x/a.html'   "));
    assertEquals("./b.html", a.parse_error_file("Unable to store \"/z/WEB1/b.html\""));
    assertEquals("", a.parse_error_file("Disk full"));
  }
}
