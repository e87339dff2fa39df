package com.brametia.sgi.webm;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import stubs.ZoneServer;

/** Job 12: after the server restarts, an action asks for a new sign-in and then goes on. */
public class Job12SessionLostTest extends Harness {
  @Test
  public void actionAfterAServerRestartSignsInAgainAndGoesOn() throws Exception {
    startSignedIn();
    server.close();
    // A new server on the same port holds no session of the old one.
    server = new ZoneServer(data, server.port());
    onEdt(() -> webm.act.b1_actionPerformed(null));
    waitFor("TIMEOUT", () -> state().equals("TIMEOUT or LOGOUT: User must re-authenticate."));
    // After the new sign-in the check out goes on without a second press.
    signIn("ALICE", "wonderland");
    waitFor("Check out complete.", () -> status().equals("Check out complete.") && idle());
    assertTrue(new File(dir, "WEB1/MAIN/index.html").exists());
  }
}
