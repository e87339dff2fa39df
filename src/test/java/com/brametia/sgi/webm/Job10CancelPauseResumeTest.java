/*
 * Checks pause, resume and cancel on Check Out. A large zero-filled file on the server keeps the
 * transfer running long enough to act on it. Progress is watched through the size of the local
 * copy.
 */
package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

/** Job 10: Cancel, Pause and Resume while a transfer runs (a large file makes it long enough). */
public class Job10CancelPauseResumeTest extends Harness {
  /**
   * That is 128 MiB, 134217728 bytes.
   */
  static final long SIZE = 128L << 20;

  @Test
  public void pauseHoldsResumeGoesOnCancelStops() throws Exception {
    startSignedIn();
    try (RandomAccessFile f = new RandomAccessFile(new File(data, "WEB1/MAIN/big.bin"), "rw")) { f.setLength(SIZE); }
    File big = new File(dir, "WEB1/MAIN/big.bin");

    onEdt(() -> webm.act.b1_actionPerformed(null));
    waitFor("receiving", () -> big.length() > 0);
    // During a check out this button pauses, and its label becomes Resume.
    onEdt(() -> webm.act.b2_actionPerformed(null));
    assertEquals("Resume", webm.frame.b2.getLabel());
    // The worker pauses itself, waiting; a thread stopped from outside would stay RUNNABLE.
    waitFor("the worker waiting", () -> webm.act.Thread1.getState() == Thread.State.WAITING
      || webm.act.Thread1.getState() == Thread.State.TIMED_WAITING);
    // An unchanged length over 500 ms shows that nothing more is written while paused.
    long held = big.length();
    Thread.sleep(500);
    assertEquals(held, big.length());
    assertTrue(held < SIZE);
    onEdt(() -> webm.act.b2_actionPerformed(null));
    waitFor("Check out complete.", () -> status().equals("Check out complete.") && idle());
    assertEquals(SIZE, big.length());

    // Deleting the copy makes the next check out fetch the large file again. The zone is now
    // checked out to ALICE, so that check out first asks for confirmation.
    big.delete();
    onEdt(() -> webm.act.b1_actionPerformed(null));
    conflict(true);
    waitFor("receiving", () -> big.length() > 0);
    // Pressing Check Out again while it runs cancels it, leaving a partial file.
    onEdt(() -> webm.act.b1_actionPerformed(null));
    waitFor("Check out cancelled.", () -> status().equals("Check out cancelled.") && idle());
    assertTrue(big.length() < SIZE);
  }
}
