/*
 * Makes a symbolic link inside the local zone folder WEB1/MAIN that points to a folder outside it.
 * It then checks that check out keeps the file behind the link and records it as not removed, and
 * that check in fails with an invalid path error and copies nothing into the data folder.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A path that leads out of the zone folder (here through a link) is neither deleted nor sent. */
public class OutsidePathTest extends Harness {
  @Test
  public void pathsOutsideTheZoneFolderAreRefused() throws Exception {
    startSignedIn();
    File outside = tmp.newFolder("outside");
    write(new File(outside, "keep.txt"), "keep");
    Files.createSymbolicLink(new File(dir, "WEB1/MAIN/link").toPath(), outside.toPath());

    press(() -> webm.act.b1_actionPerformed(null), "Check out complete.");
    assertTrue(new File(outside, "keep.txt").exists());
    assertTrue(history().toString(), history().stream().anyMatch(l -> l.endsWith("link/keep.txt was not removed.")));

    press(() -> webm.act.b2_actionPerformed(null), "Check in failed.");
    assertHas(history(), "Send error: invalid path link/keep.txt");
    assertFalse(new File(data, "WEB1/MAIN/link/keep.txt").exists());
  }
}
