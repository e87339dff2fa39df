/*
 * The ini file in the -dir folder supplies the base folder, server, user, passphrase and a
 * command, so the run needs no window. The test then checks that the user is remembered for the
 * next start.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 3: webmst.ini in the base folder overrides the command line; the last user is prefilled. */
public class Job03IniTest extends Harness {
  @Test
  public void iniOverridesTheCommandLineAndRemembersTheUser() throws Exception {
    serve();
    File first = tmp.newFolder(), base = tmp.newFolder();
    write(new File(first, "webmst.ini"), "AutoUser=ALICE\r\nAutoPass=wonderland\r\nAutoCmd=getzone=WEB2/SHOP\r\n"
      + "BaseDir=" + base + "\r\nServer=" + address() + "\r\n");
    // The command-line server differs from the ini's Server, so a fetched zone shows the ini won.
    Run r = run(tmp.newFolder(), "com.brametia.sgi.webm.webm", "-dir", first.getPath(), "-server", "127.0.0.1:1");
    assertEquals(r.out, 0, r.code);
    assertTrue(new File(base, "WEB2/SHOP/index.html").exists());
    // The ini in the base folder, not the first folder, records the signed-in user.
    assertEquals("ALICE", new Tinifile(base.getPath(), "webmst.ini").get("User"));
    // A second start on the base folder prints the sign-in dialog, whose user field should be
    // prefilled.
    r = run(tmp.newFolder(), "com.brametia.sgi.webm.Child", "show", "-dir", base.getPath(), "-server", address());
    assertTrue(r.out, r.out.contains("SIGN-IN " + address() + " ALICE"));
  }
}
