package com.brametia.sgi.webm;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

/**
 * Runs webm.main(args[1..]) in a process of its own, for what ends the program, and does what a
 * user does in its dialogs, through their handlers. args[0] says what:
 *   cancel            Cancel in the first sign-in dialog
 *   defaults:DIR:SVR  Continue in the defaults dialog with these values, then as "show"
 *   exit              Exit in the defaults dialog
 *   show              print "SIGN-IN <server> <user field>" of the sign-in dialog and stop
 *   close:USER:PASS   sign in, try to close during a check out, close once it is complete
 */
public class Child {
  public static void main(String[] args) throws Exception {
    // act runs on a thread of its own beside webm.main, which opens the dialogs that act waits
    // for.
    Thread t = new Thread(() -> {
      try {
        act(args[0].split(":"));
      } catch (Exception e) {
        e.printStackTrace();
        // halt ends the process at once with code 2, so a failed step shows as a nonzero exit and
        // not as a wait until the minute in Harness.run runs out.
        Runtime.getRuntime().halt(2);
      }
    });
    // Daemon, so that this thread alone never keeps the process alive once the program ends.
    t.setDaemon(true);
    t.start();
    webm.main(Arrays.copyOfRange(args, 1, args.length));
  }

  static void act(String[] what) throws Exception {
    if (what[0].equals("defaults") || what[0].equals("exit")) {
      GetDefaults d = null;
      // Polls every 20 ms with no limit of its own; Harness.run ends the process after a minute.
      while (d == null) {
        for (Window w : Window.getWindows())
          if (w instanceof GetDefaults && w.isVisible()) d = (GetDefaults) w;
        Thread.sleep(20);
      }
      if (what[0].equals("exit")) {
        d.actionPerformed(new ActionEvent(d, 0, "CANCEL"));
        return;
      }
      d.dirField.setText(what[1]);
      d.svrField.setText(what[2] + ":" + what[3]);
      d.actionPerformed(null);
    }
    auth_frame a = Harness.signInDialog();
    if (what[0].equals("cancel")) {
      Harness.onEdt(() -> a.buttonControl2_actionPerformed(null));
    } else if (what[0].equals("close")) {
      Harness.signIn(what[1], what[2]);
      Harness.waitFor("Ready.", () -> Harness.status().equals("Ready.") && Harness.idle());
      Harness.onEdt(() -> {
        // Both in one task on the event thread, so that the close is tried while the check out
        // just begun is running.
        webm.act.b1_actionPerformed(null);
        webm.frame.this_windowClosing(null);
      });
      Harness.waitFor("check out", () -> Harness.status().equals("Check out complete.") && Harness.idle());
      Harness.onEdt(() -> webm.frame.dispatchEvent(new WindowEvent(webm.frame, WindowEvent.WINDOW_CLOSING)));
    } else {
      System.out.println("SIGN-IN " + a.label5.getText() + " " + a.textField1.getText());
      // Flushed before halt, which stops the process without flushing what the stream still holds.
      System.out.flush();
      Runtime.getRuntime().halt(0);
    }
  }
}
