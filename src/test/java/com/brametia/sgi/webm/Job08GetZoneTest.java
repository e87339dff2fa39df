/*
 * Checks that Get Zone copies the server's files locally without checking the zone out.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** Job 8: Get Zone fetches the server's files and leaves the state. */
public class Job08GetZoneTest extends Harness {
  @Test
  public void getZoneFetchesTheFilesAndLeavesTheState() throws Exception {
    startSignedIn();
    press(() -> webm.act.b4_actionPerformed(null), "Get zone complete.");
    assertEquals(read(new File(data, "WEB1/MAIN/index.html")), read(new File(dir, "WEB1/MAIN/index.html")));
    assertEquals("Never previously checked in or out.", state());
    // The leading space, rather than "*", shows the zone is still not checked out.
    assertEquals(" WEB1 - MAIN", webm.frame.act.choice1.getSelectedItem());
  }
}
