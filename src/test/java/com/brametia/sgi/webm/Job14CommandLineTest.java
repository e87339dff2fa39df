package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 14: the command line runs without the window and exits with the right status. */
public class Job14CommandLineTest extends Harness {
  Run cmd(String pass, String command) throws Exception {
    // Each call starts a process of its own in the test root, signs in, runs the one command with
    // no window and ends.
    return run(tmp.getRoot(), "com.brametia.sgi.webm.webm", "-dir", dir.getPath(), "-server", address(),
      "-user", "ALICE", "-pass", pass, "-cmd", command);
  }

  @Test
  public void commandsRunCancelWhenUnconfirmedAndFailOnAWrongPassphrase() throws Exception {
    serve();
    dir = tmp.newFolder("local");
    // extra.html is only on the server, so the check out must receive it.
    write(new File(data, "WEB2/SHOP/extra.html"), "extra");
    // WEB2/SHOP, checked in by ALICE in the sample, is the last zone of the list.
    Run r = cmd("wonderland", "checkout=WEB2/SHOP");
    assertEquals(r.out, 0, r.code);
    assertTrue(r.out, r.out.contains("RCV<- extra.html") && r.out.contains("Check out complete."));
    assertTrue(new File(dir, "WEB2/SHOP/index.html").exists());
    // Only the named zone is fetched.
    assertFalse(new File(dir, "WEB1/MAIN/index.html").exists());

    // Checked out now, so a check out needs confirming: cancelled, the cache kept.
    File cache = new File(dir, "~WEB2~SHOP");
    // The list file as the first check out left it.
    String cached = read(cache);
    r = cmd("wonderland", "checkout=WEB2/SHOP");
    // An unconfirmed command still exits with 0.
    assertEquals(r.out, 0, r.code);
    assertTrue(r.out, r.out.contains("Check out cancelled."));
    assertFalse(r.out, r.out.contains("Exception"));
    assertEquals(cached, read(cache));

    write(new File(dir, "WEB2/SHOP/index.html"), "changed");
    r = cmd("wonderland", "checkin=WEB2/SHOP");
    assertEquals(r.out, 0, r.code);
    assertTrue(r.out, r.out.contains("SND-> index.html") && r.out.contains("Check in complete."));
    // extra.html is unchanged since the check out, so it is not sent.
    assertFalse(r.out, r.out.contains("SND-> extra.html"));
    assertEquals("changed", read(new File(data, "WEB2/SHOP/index.html")));

    r = cmd("wrong", "checkout=WEB2/SHOP");
    // A wrong passphrase ends with code 1.
    assertEquals(r.out, 1, r.code);
    assertTrue(r.out, r.out.contains("Error: User information is incorrect.: exiting."));
  }
}
