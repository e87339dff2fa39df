/*
 * Checks that check-in sends new and changed files, deletes on the server what the client lacks,
 * and leaves the zone checked in. It first checks the zone out so that a local copy and its file
 * list exist.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 6: Check In. */
public class Job06CheckInTest extends Harness {
  @Test
  public void checkInSendsNewAndChangedFilesAndRemovesWhatTheClientLacks() throws Exception {
    startSignedIn();
    press(() -> webm.act.b1_actionPerformed(null), "Check out complete.");
    File zone = new File(dir, "WEB1/MAIN");
    write(new File(zone, "index.html"), "changed index");
    write(new File(zone, "news/today.html"), "today");
    // An empty file checks that zero-length content is still stored on the server.
    write(new File(zone, "empty.html"), "");
    new File(zone, "img/logo.txt").delete();
    // File.delete removes only an empty folder, so the file inside goes first.
    new File(zone, "img").delete();
    press(() -> webm.act.b2_actionPerformed(null), "Check in complete.");
    File srv = new File(data, "WEB1/MAIN");
    assertEquals("changed index", read(new File(srv, "index.html")));
    assertEquals("today", read(new File(srv, "news/today.html")));
    assertFalse(new File(srv, "img").exists());
    assertTrue(history().contains("SND-> index.html") && history().contains("SND-> today.html"));
    // about.html is unchanged since the check out, so it must not be sent.
    assertFalse(history().contains("SND-> about.html"));
    assertTrue(new File(srv, "empty.html").exists());
    // Paths under /proc/self/fd are canonical, so the local path is made canonical before the
    // compare.
    assertFalse(openFiles().contains(new File(zone, "empty.html").getCanonicalPath()));
    assertEquals("Checked in by ALICE.", state());
    assertEquals(" WEB1 - MAIN", webm.frame.act.choice1.getSelectedItem());
  }
}
