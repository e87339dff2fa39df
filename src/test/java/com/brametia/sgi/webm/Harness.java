package com.brametia.sgi.webm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.ZoneServer;

/**
 * Starts the stand-in server on a copy of stubs/sample and the program against it, as a user
 * does, and reads what the user sees. One program start per test JVM (webm keeps static state).
 */
public abstract class Harness {
  /**
   * A fresh folder for each test, removed after it; data and dir are made inside it.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ZoneServer server;
  File data, dir;

  /** Server on the sample data, program started on a fresh folder, ALICE signed in. */
  void startSignedIn() throws Exception {
    // The server comes first, since start() passes its address to the program.
    serve();
    dir = tmp.newFolder("local");
    start();
  }

  /** The program started on dir against the server, ALICE signed in. */
  void start() throws Exception {
    webm.main(new String[] {"-dir", dir.getPath(), "-server", address()});
    signIn("ALICE", "wonderland");
    waitFor("Ready.", () -> status().equals("Ready.") && idle());
  }

  void serve() throws IOException {
    data = tmp.newFolder("zones");
    // The server works on a copy, so that tests that change zones leave stubs/sample as it was.
    copy(new File("stubs/sample").toPath(), data.toPath());
    // Port 0 lets the system choose a free port; address() reads it back.
    server = new ZoneServer(data, 0);
  }

  String address() { return "127.0.0.1:" + server.port(); }

  static void copy(Path from, Path to) throws IOException {
    // Files.walk visits a folder before what it holds, so each folder exists before files are
    // copied into it.
    for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
      // Resolving through the string form keeps this working even when the two paths come from
      // different file system providers.
      Path q = to.resolve(from.relativize(p).toString());
      if (Files.isDirectory(p)) Files.createDirectories(q);
      else Files.copy(p, q);
    }
  }

  static auth_frame signInDialog() throws InterruptedException {
    // webm.act and auth1 may still be null just after start, so they are checked before isVisible.
    waitFor("sign-in dialog", () -> webm.act != null && webm.act.auth1 != null && webm.act.auth1.isVisible());
    return webm.act.auth1;
  }

  static void signIn(String user, String pass) throws Exception {
    auth_frame a = signInDialog();
    // Fields are filled and the button pressed in one task on the event thread.
    onEdt(() -> {
      a.textField1.setText(user);
      a.textField2.setText(pass);
      a.buttonControl1_actionPerformed(null);
    });
  }

  /** Answers the "Status Change Conflict" dialog, returning its status line. */
  static String conflict(boolean proceed) throws Exception {
    // The worker shows the modal dialog; a press before it waits in the dialog would be lost.
    waitFor("conflict dialog", () -> webm.act.warn1 != null && webm.act.warn1.isVisible()
      && webm.act.Thread1 != null && webm.act.Thread1.getState() == Thread.State.WAITING);
    warn_frame w = webm.act.warn1;
    String stat = w.statlabel.getText();
    // The status line was read before the press, while the dialog still showed it.
    onEdt(() -> { if (proceed) w.buttonControl1_actionPerformed(null); else w.buttonControl2_actionPerformed(null); });
    return stat;
  }

  /** Presses a button through its handler and waits until the action ends with the status. */
  static void press(Runnable handler, String status) throws Exception {
    onEdt(handler);
    // The status alone could match before the action ends; idle() also waits for action to return
    // to 0 and the worker to stop running.
    waitFor(status, () -> status().equals(status) && idle());
  }

  static void onEdt(Runnable r) throws Exception { EventQueue.invokeAndWait(r); }

  static boolean idle() { return webm.act.action == 0 && !webm.act.running; }

  static String status() { return webm.frame.l1.getText(); }

  static String state() { return webm.frame.act.l7.getText(); }

  static List<String> history() { return Arrays.asList(webm.frame.act.li1.getItems()); }

  static List<String> names() {
    List<String> r = new ArrayList<>();
    for (int i = 0; i < webm.frame.act.choice1.getItemCount(); i++) r.add(webm.frame.act.choice1.getItem(i));
    return r;
  }

  static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
    // Checks every 20 ms for up to 30 seconds; a timeout fails with the current status line in the
    // message.
    for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean(); Thread.sleep(20))
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; status '" + status() + "'");
  }

  /**
   * Reads in the platform charset, the same one write uses, so what is written reads back
   * unchanged.
   */
  static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath())); }

  static void write(File f, String s) throws IOException {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), s.getBytes());
  }

  /** Output and exit code of a program run in a process of its own (what ends the program). */
  static class Run {
    String out;
    int code;
  }

  static Run run(File cwd, String main, String... args) throws Exception {
    // The program's classes and the test classes, from where this JVM loaded each, so the child
    // runs the same classes.
    String cp = new File(webm.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
      + new File(Child.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    List<String> cmd = new ArrayList<>(Arrays.asList(
      new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp, main));
    cmd.addAll(Arrays.asList(args));
    // Output goes to a file, so that a program that does not end is stopped after a minute.
    File out = File.createTempFile("run", ".txt");
    Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).redirectOutput(out).start();
    // After a minute the process is killed; the waitFor below then gives the killed process's
    // code, so the test fails on the exit code.
    if (!p.waitFor(60, TimeUnit.SECONDS))
      p.destroyForcibly();
    Run r = new Run();
    // Waits again so that a killed process has ended before its code and output are read.
    r.code = p.waitFor();
    r.out = read(out);
    out.delete();
    return r;
  }

  /** What this JVM holds open: the targets of /proc/self/fd, files by path, "socket:[...]". */
  static List<String> openFiles() {
    List<String> r = new ArrayList<>();
    // Needs /proc, as on Linux, where each entry links to what one descriptor holds.
    for (File fd : new File("/proc/self/fd").listFiles())
      try { r.add(Files.readSymbolicLink(fd.toPath()).toString()); } catch (IOException e) { /* closed meanwhile */ }
    return r;
  }

  static void assertHas(List<String> lines, String line) {
    // The message lists every line, so a failure shows what was there instead.
    assertTrue("'" + line + "' in " + lines, lines.contains(line));
  }
}
