/*
 * Checks the conflict dialog shown on check-in when the server lists the zone as checked out to
 * BOB. Cancel must send nothing and leave BOB's state; Proceed must send the file and take the
 * zone.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

/** Job 9: the conflict warning when checking in a zone checked out to another user. */
public class Job09ConflictTest extends Harness {
  @Test
  public void cancelSendsNothingAndProceedGoesOn() throws Exception {
    serve();
    // The state is set before the program starts, so sign-in already shows it.
    server.setState("WEB1/MAIN", "1", "BOB", -1);
    dir = tmp.newFolder("local");
    start();
    // The "+" prefix marks a zone checked out to another user.
    assertEquals("+WEB1 - MAIN", webm.frame.act.choice1.getSelectedItem());
    write(new File(dir, "WEB1/MAIN/mine.html"), "mine");

    onEdt(() -> webm.act.b2_actionPerformed(null));
    // The returned text is the dialog's status line, read before answering.
    assertEquals(": Checked Out to BOB", conflict(false));
    waitFor("Check in failed.", () -> status().equals("Check in failed.") && idle());
    assertHas(history(), "Check in cancelled.");
    assertFalse(new File(data, "WEB1/MAIN/mine.html").exists());
    assertEquals("Checked out to BOB.", state());

    onEdt(() -> webm.act.b2_actionPerformed(null));
    // Proceeding overrides BOB's check out.
    conflict(true);
    waitFor("Check in complete.", () -> status().equals("Check in complete.") && idle());
    assertEquals("mine", read(new File(data, "WEB1/MAIN/mine.html")));
    assertEquals("Checked in by ALICE.", state());
  }
}
