/*
 * Checks the first start and sign-in in this test JVM: a refused passphrase brings the sign-in
 * dialog back, and a correct one fills Name with the user's zones. It runs the program in-process
 * through webm.main. It then reads the dialog and window fields through the shared Harness
 * helpers.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.Test;

/** Job 1: start and sign in. */
public class Job01SignInTest extends Harness {
  @Test
  public void wrongPassphraseAsksAgainThenOkListsTheZones() throws Exception {
    serve();
    dir = tmp.newFolder("local");
    // The folder and server are given without -dir and -server; the label5 check below shows the
    // second one is taken as the server.
    webm.main(new String[] {dir.getPath(), address()});
    // A username typed as the dialog opens stays in its field.
    auth_frame a = signInDialog();
    // Robot keys go to whichever component holds focus, so typing waits until Username has it.
    waitFor("focus in Username", () -> a.textField1.isFocusOwner());
    Robot robot = new Robot();
    for (int key : new int[] {KeyEvent.VK_A, KeyEvent.VK_L}) {
      robot.keyPress(key);
      robot.keyRelease(key);
      Thread.sleep(300);
    }
    // The wait ends once two characters land in either field, so a stray keystroke fails the
    // assert below instead of timing out.
    waitFor("typing", () -> (a.textField1.getText() + a.textField2.getText()).length() == 2);
    assertEquals("al", a.textField1.getText());
    signIn("ALICE", "wrong");
    waitFor("refusal", () -> state().equals("User information is incorrect.") && webm.act.auth1.isVisible());
    // After the refusal, the reopened dialog still shows the same server address.
    assertEquals(address(), webm.act.auth1.label5.getText());
    signIn("ALICE", "wonderland");
    waitFor("Ready.", () -> status().equals("Ready.") && idle());
    assertEquals(Arrays.asList(" WEB1 - MAIN", " WEB2 - SHOP"), names());
    assertEquals("Never previously checked in or out.", state());
  }

  @Test
  public void cancelInTheFirstSignInEndsTheProgram() throws Exception {
    serve();
    Run r = run(tmp.newFolder(), "com.brametia.sgi.webm.Child", "cancel", "-dir", tmp.newFolder().getPath(), "-server", address());
    assertEquals(r.out, 0, r.code);
    assertTrue(r.out, r.out.contains("Exiting."));
  }
}
