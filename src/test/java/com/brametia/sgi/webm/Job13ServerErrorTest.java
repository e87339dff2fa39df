/*
 * Checks that a file the server cannot store is reported in the history and fails the check-in. A
 * folder on the server where the file should go makes the store fail.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 13: a file the server cannot store is reported and sent again next time. */
public class Job13ServerErrorTest extends Harness {
  @Test
  public void serverErrorIsShownAndTheFileIsSentAgain() throws Exception {
    startSignedIn();
    press(() -> webm.act.b1_actionPerformed(null), "Check out complete.");
    write(new File(dir, "WEB1/MAIN/bad.html"), "bad");
    File blocker = new File(data, "WEB1/MAIN/bad.html");
    write(new File(blocker, "keep"), "a folder where the file should go");
    press(() -> webm.act.b2_actionPerformed(null), "Check in failed.");
    // The path is the one the server puts in its error reply.
    String error = "Server error: Unable to store '/zones/zones/WEB1/MAIN/bad.html'";
    // Lines are trimmed because history entries may carry leading spaces.
    assertTrue(history().toString(), history().stream().anyMatch(l -> l.trim().equals(error)));

    blocker.delete();
    press(() -> webm.act.b2_actionPerformed(null), "Check in complete.");
    // The failed send leaves bad.html still pending, so this check-in sends it again.
    assertHas(history(), "SND-> bad.html");
    assertEquals("bad", read(blocker));
  }
}
