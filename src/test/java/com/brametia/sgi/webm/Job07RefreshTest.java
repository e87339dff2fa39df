/*
 * Checks that Refresh sends local changes to the server but leaves the zone checked out to the
 * user.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** Job 7: Refresh, a check-in that leaves the zone checked out. */
public class Job07RefreshTest extends Harness {
  @Test
  public void refreshChecksInAndKeepsTheZoneCheckedOut() throws Exception {
    startSignedIn();
    press(() -> webm.act.b1_actionPerformed(null), "Check out complete.");
    write(new File(dir, "WEB1/MAIN/index.html"), "refreshed");
    press(() -> webm.act.b3_actionPerformed(null), "Refresh complete.");
    assertEquals("refreshed", read(new File(data, "WEB1/MAIN/index.html")));
    assertEquals("Checked out to ALICE.", state());
    // The leading "*" in the entry still marks the zone as checked out.
    assertEquals("*WEB1 - MAIN", webm.frame.act.choice1.getSelectedItem());
  }
}
