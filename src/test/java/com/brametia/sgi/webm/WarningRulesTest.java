/*
 * Sets each zone state directly on the server, presses a zone button and checks whether the
 * confirmation dialog warn1 shows. expect waits for either the dialog or the final status. When
 * the dialog shows, it answers with conflict(false) and waits for the matching failed status.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Which zone states make check in, refresh, check out and get zone ask for confirmation. */
public class WarningRulesTest extends Harness {
  void expect(String state, String user, Runnable button, String done, boolean warns) throws Exception {
    server.setState("WEB1/MAIN", state, user, -1);
    onEdt(button);
    // Waiting stops at whichever comes first, so a case without a dialog has to reach its done
    // status with the client idle.
    waitFor(done, () -> (webm.act.warn1 != null && webm.act.warn1.isVisible()) || (status().equals(done) && idle()));
    boolean warned = webm.act.warn1 != null && webm.act.warn1.isVisible();
    assertEquals(done + " on state " + state + " " + user, warns, warned);
    if (warned) {
      conflict(false);
      // For example, "Check out complete." becomes "Check out failed.", the status expected after
      // the dialog is answered.
      String failed = done.replace("complete", "failed");
      waitFor(failed, () -> status().equals(failed) && idle());
    }
  }

  @Test
  public void conflictsAreConfirmedAndOwnStatesAreNot() throws Exception {
    startSignedIn();
    Runnable in = () -> webm.act.b2_actionPerformed(null), refresh = () -> webm.act.b3_actionPerformed(null);
    Runnable out = () -> webm.act.b1_actionPerformed(null), get = () -> webm.act.b4_actionPerformed(null);
    // With ALICE, check in warns on 0 but not on 1 or 2, refresh warns on 3, and check out warns
    // on 2 but not on 3. With BOB, check in on 2 and check out on 3 warn, while check out on 0 and
    // get zone on 3 do not.
    expect("0", "ALICE", in, "Check in complete.", true);
    expect("1", "ALICE", in, "Check in complete.", false);
    expect("2", "ALICE", in, "Check in complete.", false);
    expect("2", "BOB", in, "Check in complete.", true);
    expect("3", "ALICE", refresh, "Refresh complete.", true);
    expect("0", "BOB", out, "Check out complete.", false);
    expect("2", "ALICE", out, "Check out complete.", true);
    expect("3", "ALICE", out, "Check out complete.", false);
    expect("3", "BOB", out, "Check out complete.", true);
    expect("3", "BOB", get, "Get zone complete.", false);
  }
}
