package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 2: defaults and options, each start in a process of its own in a working folder. */
public class Job02DefaultsTest extends Harness {
  static final String CHILD = "com.brametia.sgi.webm.Child";

  @Test
  public void continueWritesTheDefaultsReadAtTheNextStart() throws Exception {
    serve();
    File cwd = tmp.newFolder();
    // The Java literal is d\one, one backslash; Child splits it into defaults, d\one, host and
    // port.
    Run r = run(cwd, CHILD, "defaults:d\\one:" + address());
    assertTrue(r.out, r.out.contains("SIGN-IN " + address()));
    // Backslashes are doubled in the file, so that they read back as one.
    assertTrue(read(new File(cwd, "webMaster.dft")).contains("-basedir=d\\\\one\n-server=" + address() + "\n"));
    // Removed so that the isDirectory check below passes only if the second start makes the folder
    // again from what it read.
    new File(cwd, "d/one").delete();
    r = run(cwd, CHILD, "show");
    assertTrue(r.out, r.out.contains("SIGN-IN " + address()));
    assertTrue(new File(cwd, "d/one").isDirectory());
  }

  @Test
  public void exitEndsTheProgram() throws Exception {
    File cwd = tmp.newFolder();
    Run r = run(cwd, CHILD, "exit");
    assertEquals(0, r.code);
    // Exit ends the program before any line with BUILD: is printed.
    assertFalse(r.out.contains("BUILD:"));
    // Exit writes no defaults file.
    assertFalse(new File(cwd, "webMaster.dft").exists());
  }

  @Test
  public void unknownOptionIsRefused() throws Exception {
    // Runs webm itself, with no dialogs to answer; an unknown option ends it with code 1.
    Run r = run(tmp.newFolder(), "com.brametia.sgi.webm.webm", "-x");
    assertEquals(1, r.code);
    assertTrue(r.out, r.out.contains("Argument error: '-x'"));
  }
}
