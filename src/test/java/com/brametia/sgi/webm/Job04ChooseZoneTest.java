package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ItemEvent;
import java.util.List;

import org.junit.Test;

/** Job 4: choose a zone in Name. */
public class Job04ChooseZoneTest extends Harness {
  @Test
  public void choosingAZoneShowsItsStateAndKeepsTheChoice() throws Exception {
    startSignedIn();
    System.gc(); // so that none runs, and closes what is left open, before the check below
    // What is open before the choice; everything opened after it must be closed again within two
    // seconds.
    List<String> open = openFiles();
    onEdt(() -> {
      webm.frame.act.choice1.select(" WEB2 - SHOP");
      // Choice.select fires no ItemEvent, so the handler is called with one made by hand.
      webm.act.choiceControl1_itemStateChanged(new ItemEvent(webm.frame.act.choice1, ItemEvent.ITEM_STATE_CHANGED,
        " WEB2 - SHOP", ItemEvent.SELECTED));
    });
    waitFor("state", () -> state().equals("Checked in by ALICE.") && idle());
    // The zone list and state connections are closed once their replies are read, long before
    // a collection could close them.
    for (long end = System.currentTimeMillis() + 2000; !open.containsAll(openFiles()); Thread.sleep(100))
      if (System.currentTimeMillis() > end) fail("connections left open: " + openFiles());
    String title = webm.frame.getTitle();
    assertTrue(title, title.endsWith(" (WEB2 - Shop pages on " + address() + ")"));
    // The chosen site and zone are kept in the user's ini in the base folder.
    Tinifile ini = new Tinifile(dir.getPath(), "ALICE.ini");
    assertEquals("WEB2", ini.get("DefaultSite"));
    assertEquals("SHOP", ini.get("DefaultZone"));
  }
}
