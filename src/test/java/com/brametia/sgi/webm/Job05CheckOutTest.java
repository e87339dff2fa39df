package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Job 5: Check Out. */
public class Job05CheckOutTest extends Harness {
  @Test
  public void checkOutFetchesTheZoneAndRemovesWhatTheServerLacks() throws Exception {
    startSignedIn();
    File zone = new File(dir, "WEB1/MAIN");
    // Two levels under a folder the server lacks; the whole old folder must go, not just its
    // files.
    write(new File(zone, "old/deep/stale.html"), "stale");
    write(new File(zone, "old/gone.html"), "gone");
    press(() -> webm.act.b1_actionPerformed(null), "Check out complete.");
    assertEquals(read(new File(data, "WEB1/MAIN/img/logo.txt")), read(new File(zone, "img/logo.txt")));
    assertEquals(read(new File(data, "WEB1/MAIN/index.html")), read(new File(zone, "index.html")));
    assertFalse(new File(zone, "old").exists());
    assertEquals("Checked out to ALICE.", state());
    // A leading * marks a zone checked out to the signed-in user, a space one that is not.
    assertEquals(Arrays.asList("*WEB1 - MAIN", " WEB2 - SHOP"), names());
    assertHas(history(), "RCV<- logo.txt");

    // Checked out to ALICE now: confirm, and only the file changed on the server comes again.
    write(new File(data, "WEB1/MAIN/about.html"), "new about");
    onEdt(() -> webm.act.b1_actionPerformed(null));
    // The zone is checked out to ALICE now, so a second check out asks first.
    conflict(true);
    waitFor("Check out complete.", () -> status().equals("Check out complete.") && idle());
    assertEquals("new about", read(new File(zone, "about.html")));
    assertHas(history(), "RCV<- about.html");
    // The history starts afresh with each action, so the earlier line for logo.txt would show if
    // it came again.
    assertFalse(history().contains("RCV<- logo.txt"));

    // A list file that can't be written (a folder in its place) still lets the check out end.
    new File(dir, "~WEB1~MAIN").delete();
    new File(dir, "~WEB1~MAIN").mkdir();
    onEdt(() -> webm.act.b1_actionPerformed(null));
    conflict(true);
    waitFor("Check out complete.", () -> status().equals("Check out complete.") && idle());
  }
}
