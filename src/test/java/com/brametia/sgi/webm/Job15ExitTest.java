package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: closing the window logs out and ends; refused while a check out runs. */
public class Job15ExitTest extends Harness {
  @Test
  public void closeIsRefusedDuringACheckOutThenLogsOutAndEnds() throws Exception {
    serve();
    // Child splits off close and the sign-in; -dir and the rest go to webm.main.
    Run r = run(tmp.newFolder(), "com.brametia.sgi.webm.Child", "close:ALICE:wonderland",
      "-dir", tmp.newFolder().getPath(), "-server", address());
    assertEquals(r.out, 0, r.code);
    assertTrue(r.out, r.out.contains("Can't exit: Check out in progress."));
    assertTrue(r.out, r.out.contains("Exiting."));
    // Logging out leaves the server with no session key.
    assertTrue(server.keys.isEmpty());
  }
}
