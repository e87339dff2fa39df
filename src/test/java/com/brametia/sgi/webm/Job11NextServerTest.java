/*
 * Checks that Next Server, offered when the folder's webmst.ini names next_server, switches the
 * program to a second server and base folder. The switch is checked through a sign-in there and a
 * check out.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import stubs.ZoneServer;

/** Job 11: Next Server, offered when webmst.ini names next_server, is used from then on. */
public class Job11NextServerTest extends Harness {
  @Test
  public void nextServerIsUsedFromThenOn() throws Exception {
    serve();
    File data2 = tmp.newFolder("zones2");
    // The second server has its own user, CAROL, and a single zone.
    write(new File(data2, "users.txt"), "user CAROL pass2 WEB3/BLOG\nzone WEB3/BLOG Blog pages\n");
    write(new File(data2, "WEB3/BLOG/post.html"), "post");
    ZoneServer second = new ZoneServer(data2, 0);
    String address2 = "127.0.0.1:" + second.port();
    dir = tmp.newFolder("local");
    File dir2 = tmp.newFolder("local2");
    // The ini sits in the -dir folder and names both the next server and its base folder.
    write(new File(dir, "webmst.ini"), "next_server=" + address2 + "\r\nnext_basedir=" + dir2 + "\r\n");
    start();
    // The popup menu's third item shows Next Server only when the ini names one.
    assertEquals("Next Server", webm.frame.popupMenu1.getItem(2).getLabel());

    actions before = webm.act;
    onEdt(() -> webm.act.menuItem3_actionPerformed(null));
    // The reopened dialog must show the second server's address.
    waitFor("sign-in dialog", () -> webm.act.auth1.isVisible() && webm.act.auth1.label5.getText().equals(address2));
    signIn("CAROL", "pass2");
    waitFor("Ready.", () -> webm.act != before && status().equals("Ready.") && idle());
    String title = webm.frame.getTitle();
    assertTrue(title, title.endsWith(" (WEB3 - Blog pages on " + address2 + ")"));
    assertTrue(names().contains(" WEB3 - BLOG"));
    press(() -> webm.act.b1_actionPerformed(null), "Check out complete.");
    // The check out lands under next_basedir, not the first folder.
    assertEquals("post", read(new File(dir2, "WEB3/BLOG/post.html")));
  }
}
