/*
 * Checks the right-click menu items: server version, About, Update Zone List and sign-in again.
 * Most items are driven through their handlers. Update Zone List is driven with real mouse events
 * on the history list.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;

import org.junit.Test;

/** Job 11: the right-click menu (Next Server has a test of its own). */
public class Job11MenuTest extends Harness {
  @Test
  public void menuItemsDoTheirWork() throws Exception {
    startSignedIn();

    // The history should report the version the test server sends.
    onEdt(() -> webm.act.menuItem4_actionPerformed(null));
    assertHas(history(), "New server detected: version=67");

    // invokeLater, not onEdt, so that the test thread is not held while the handler shows the
    // About box.
    EventQueue.invokeLater(() -> webm.act.menuItem5_actionPerformed(null));
    MessageBox[] about = new MessageBox[1];
    waitFor("About box", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof MessageBox && w.isVisible()) about[0] = (MessageBox) w;
      return about[0] != null;
    });
    // The version text is read from the first label of the box's first panel.
    String text = ((Label) ((Panel) about[0].getComponent(0)).getComponent(0)).getText();
    assertTrue(text, text.endsWith(" V1R6M6.100"));
    onEdt(() -> about[0].actionPerformed(null));

    // WEB3/BLOG is added to the line that lists WEB2/SHOP, and a zone line naming it is appended.
    write(new File(data, "users.txt"), read(new File(data, "users.txt"))
      .replace("WEB2/SHOP\n", "WEB2/SHOP WEB3/BLOG\n") + "zone WEB3/BLOG Blog\n");
    new File(data, "WEB3/BLOG").mkdirs();
    // Update Zone List the user's way: right-click, then the menu's first item.
    Point p = webm.frame.act.li1.getLocationOnScreen();
    Robot robot = new Robot();
    robot.mouseMove(p.x + 20, p.y + 20);
    robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
    // The pause gives the popup menu time to appear before the left click.
    robot.delay(1000);
    robot.mouseMove(p.x + 50, p.y + 20 + 36);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    waitFor("new zone", () -> names().contains(" WEB3 - BLOG") && idle());

    // Sign-in again replaces webm.act, so the old object is kept to detect the change.
    actions before = webm.act;
    onEdt(() -> webm.act.menuItem2_actionPerformed(null));
    signIn("ALICE", "wonderland");
    waitFor("Ready.", () -> webm.act != before && status().equals("Ready.") && idle());
    // A new session key shows that a fresh sign-in happened.
    assertNotEquals(before.usrkey, webm.act.usrkey);
  }
}
