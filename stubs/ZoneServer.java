/*
 * STAND-IN for the zone server that the webm client talks to; the real server can't be had.
 * It speaks the client's protocol (../shared/PROTOCOL.md, read off actions.java, dirlist_rmt.java,
 * dirlist.java and filer.java) and does the real work on a data folder:
 *   <data>/users.txt   "user NAME PASSPHRASE SITE/ZONE ..." and "zone SITE/ZONE DESCRIPTION" lines
 *   <data>/states      zone states, written by the server ("SITE/ZONE STATE USER")
 *   <data>/SITE/ZONE/  the zone's files
 * Keys and sessions live in memory only. Start: java -cp target/webm.jar stubs/ZoneServer.java DATA [PORT]
 */
package stubs;

import com.brametia.sgi.webm.SHAinfo;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class ZoneServer {
  static final int VERSION = 67;
  final File data;
  final ServerSocket listener;
  final Thread accepter;
  public final Map<String, String> keys = new ConcurrentHashMap<>(); // user key -> user
  final Map<String, Boolean> passed = new ConcurrentHashMap<>();     // user -> last passphrase check
  final Map<String, String> errors = new ConcurrentHashMap<>();      // session key -> error text
  final Map<String, Conn> transfers = new ConcurrentHashMap<>();     // "SITE/ZONE USER" -> live transfer
  final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
  final Map<String, String[]> states = new HashMap<>();              // SITE/ZONE -> {state, user}
  final Map<String, Integer> changes = new HashMap<>();              // SITE/ZONE -> state changes
  final SecureRandom random = new SecureRandom();

  public static void main(String[] args) throws Exception {
    ZoneServer s = new ZoneServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 43808);
    System.out.println("Zone server stand-in on 127.0.0.1:" + s.port() + ", data " + s.data);
    Thread.currentThread().join();
  }

  public ZoneServer(File data, int port) throws IOException {
    this.data = data;
    File f = new File(data, "states");
    if (f.exists())
      for (String l : Files.readAllLines(f.toPath())) {
        String[] w = l.trim().split(" +", 3);
        if (w.length > 1 && !w[0].startsWith("#")) states.put(w[0], new String[] {w[1], w.length > 2 ? w[2] : ""});
      }
    listener = new ServerSocket();
    listener.setReuseAddress(true);
    listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    accepter = new Thread(() -> {
      try {
        while (true) {
          Socket s = listener.accept();
          sockets.add(s);
          Thread c = new Thread(() -> new Conn(s).serve());
          c.setDaemon(true);
          c.start();
        }
      } catch (IOException e) { /* closed */ }
    });
    accepter.setDaemon(true);
    accepter.start();
  }

  public int port() { return listener.getLocalPort(); }

  public void close() throws IOException, InterruptedException {
    listener.close();
    accepter.join();
    for (Socket s : sockets) s.close();
  }

  // ---- data folder ----

  /** Lines of users.txt starting with the given word, split in at most n words. */
  List<String[]> entries(String kind, int n) {
    List<String[]> r = new ArrayList<>();
    try {
      for (String l : Files.readAllLines(new File(data, "users.txt").toPath())) {
        String[] w = l.trim().split(" +", n);
        if (w[0].equals(kind) && w.length > 1) r.add(w);
      }
    } catch (IOException e) { System.out.println("users.txt: " + e); }
    return r;
  }

  String[] user(String name) {
    for (String[] u : entries("user", 4)) if (u[1].equals(name)) return u;
    return null;
  }

  List<String> zonesOf(String name) {
    String[] u = user(name);
    return u == null || u.length < 4 ? new ArrayList<>() : Arrays.asList(u[3].split(" +"));
  }

  String description(String zone) {
    for (String[] z : entries("zone", 3)) if (z[1].equals(zone)) return z.length > 2 ? z[2] : "";
    return "";
  }

  synchronized String[] state(String zone) {
    return states.getOrDefault(zone, new String[] {"0", ""});
  }

  /** Sets the state; with expect other than -1, only when no other change came since that one. */
  public synchronized int setState(String zone, String st, String user, int expect) {
    int n = changes.getOrDefault(zone, 0);
    if (expect != -1 && expect != n) return -1;
    changes.put(zone, ++n);
    states.put(zone, new String[] {st, user});
    StringBuilder sb = new StringBuilder("# Zone states of the stand-in zone server: SITE/ZONE STATE USER\n");
    for (Map.Entry<String, String[]> e : states.entrySet())
      sb.append(e.getKey()).append(' ').append(e.getValue()[0]).append(' ').append(e.getValue()[1]).append('\n');
    try { Files.write(new File(data, "states").toPath(), sb.toString().getBytes()); }
    catch (IOException e) { System.out.println("states: " + e); }
    return n;
  }

  /** The 14-character date of a server entry: its modification time. */
  static String date(File f) { return String.format("%014d", f.lastModified()); }

  /** Every entry under dir as path -> file, parents before children. */
  static void walk(File dir, String prefix, Map<String, File> out) {
    String[] names = dir.list();
    if (names == null) return;
    Arrays.sort(names);
    for (String n : names) {
      File f = new File(dir, n);
      out.put(prefix + n, f);
      if (f.isDirectory()) walk(f, prefix + n + "/", out);
    }
  }

  static String line(String path, File f) {
    if (f.isDirectory()) return "D0" + pad("", 19) + date(f) + "./" + path + "\r\n";
    return " " + pad("" + f.length(), 20) + date(f) + "./" + path + "\r\n";
  }

  static String pad(String s, int n) {
    StringBuilder b = new StringBuilder(s);
    while (b.length() < n) b.append(' ');
    return b.substring(0, n);
  }

  String newKey(int n) {
    String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < n; i++) b.append(a.charAt(random.nextInt(a.length())));
    return b.toString();
  }

  /** hash(passphrase, challenge) as the client computes it (actions.hash and actions.scramble). */
  static String hash(String pass, String challenge) {
    byte[] c = (pass + pad("", 40)).substring(0, 40).getBytes();
    byte[] k = (challenge + pad("", 16)).substring(0, 16).getBytes();
    for (int i = 0; i < c.length; i++) c[i] = (byte) (c[i] ^ k[i % k.length]);
    int l = -1;
    for (int i = 0; i < c.length; i++) { c[i] = (byte) (c[i] ^ l); l = c[i]; }
    SHAinfo sha = new SHAinfo();
    byte[] buffer = new byte[61];
    sha.encode(c, c.length, buffer, buffer.length - 1);
    return sha.getDigest(new String(buffer).substring(0, 59));
  }

  // ---- one connection ----

  class Conn {
    final Socket socket;
    DataInputStream in;
    OutputStream out;
    String user = "", challenge = "";
    boolean deadKey = false;
    byte[] req = new byte[189];
    volatile boolean busy = false;

    Conn(Socket s) { socket = s; }

    String field(int from, int to) {
      String s = new String(req, from, to - from, StandardCharsets.ISO_8859_1);
      int nul = s.indexOf('\0');
      return (nul == -1 ? s : s.substring(0, nul)).trim();
    }

    void serve() {
      try {
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new BufferedOutputStream(socket.getOutputStream());
        while (true) {
          in.readFully(req);
          String op = field(42, 50);
          if (op.equals("AUTH")) {
            user = field(107, 188);
            challenge = newKey(16);
            reply(challenge, 22);
          } else if (op.equals("AUTH1")) {
            String key = field(54, 189);
            deadKey = !key.equals("") && !field(0, 42).equals(keys.get(key));
            reply(pad("", 182) + (deadKey ? "User key is not valid." : ""), 446);
          } else if (op.equals("LOGIN")) {
            String name = field(0, 42), key = field(54, 189);
            if (!passed.getOrDefault(name, false))
              reply(pad("", 182) + "Passphrase not verified.", 446);
            else {
              if (!name.equals(keys.get(key))) keys.put(key = newKey(32), name);
              reply(pad("", 54) + pad(key, 128), 446);
            }
          } else if (op.equals("LOGOUT")) {
            keys.remove(field(54, 189));
            reply("", 446);
          } else if (op.equals("GETSSN")) {
            reply(newKey(16), 17);
          } else if (op.equals("GETERR")) {
            String err = errors.remove(field(0, 42));
            reply(err == null ? "\0" : err, 160);
          } else if (op.equals("ZONES")) {
            zones();
          } else if (op.equals("STAT") || op.equals("CHKOUT") || op.equals("CHKIN") || op.equals("CHKIN1")) {
            String zone = field(75, 91) + "/" + field(91, 107);
            String refusal = check();
            if (refusal == null && !zonesOf(user).contains(zone)) refusal = "*No access to zone " + zone + ".";
            if (refusal != null) reply("00" + refusal, 44);
            else if (op.equals("STAT")) { String[] st = state(zone); reply("1" + st[0] + st[1], 44); }
            else if (op.equals("CHKOUT")) checkout(zone);
            else checkin(zone, op.equals("CHKIN1"));
          } else {
            System.out.println("Unknown request '" + op + "'");
            return;
          }
        }
      } catch (IOException e) { /* connection ended */ }
      finally {
        try { socket.close(); } catch (IOException e) {}
        sockets.remove(socket);
      }
    }

    /** Writes text space padded to len-1 bytes, then the closing byte 10. */
    void reply(String text, int len) throws IOException {
      out.write((pad(text, len - 1) + "\n").getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
    }

    /** A list: its length field (decimal, space padded to 20, NUL), then the list. */
    void sendList(String list) throws IOException {
      byte[] b = list.getBytes(StandardCharsets.ISO_8859_1);
      sendLength("" + b.length);
      out.write(b);
      out.flush();
    }

    void sendLength(String len) throws IOException {
      out.write((pad(len, 20) + "\0").getBytes());
      out.flush();
    }

    /** Checks the passphrase hash in the request: null when it passes, else the refusal. */
    String check() {
      String[] u = user(user);
      boolean ok = u != null && u.length > 2 && hash(u[2], challenge).trim().equals(field(107, 188));
      passed.put(user, ok);
      if (!ok) return "*User information is incorrect.";
      return deadKey ? "*TIMEOUT or LOGOUT: user key is not valid." : null;
    }

    void zones() throws IOException {
      reply("1" + (char) VERSION, 22);
      String refusal = check();
      if (refusal != null) { sendLength(refusal.startsWith("*User") ? "-2" : "-3"); return; }
      StringBuilder sb = new StringBuilder();
      for (String zone : zonesOf(user)) {
        String[] sz = zone.split("/", 2), st = state(zone);
        boolean out = st[0].equals("1");
        sb.append(pad(sz[0], 15)).append(pad(sz.length > 1 ? sz[1] : "", 15)).append(pad(description(zone), 40))
          .append(out ? '1' : '0').append(pad(out ? st[1] : "", 40)).append("\r\n");
      }
      sendList(sb.toString());
    }

    /** The client's list, sent after an accepting reply: path -> its line. */
    Map<String, String> readList() throws IOException {
      byte[] b = new byte[Integer.parseInt(field(54, 75))];
      in.readFully(b);
      Map<String, String> r = new LinkedHashMap<>();
      for (String l : new String(b, StandardCharsets.ISO_8859_1).split("\r\n"))
        if (l.length() > 37 && !Arrays.asList(l.substring(37).split("/")).contains("..")) r.put(l.substring(37), l);
      return r;
    }

    /** True when the client's line names the same size and date as the server's entry. */
    boolean same(String line, File f) {
      return f != null && f.isFile() == line.startsWith(" ") && line.substring(1, 21).trim().equals("" + f.length())
        && line.substring(21, 35).equals(date(f));
    }

    /** Stops this user's earlier transfer of the zone, which the client may have abandoned. */
    void begin(String zone) {
      busy = true;
      Conn old = transfers.put(zone + " " + user, this);
      if (old == null) return;
      try { old.socket.close(); } catch (IOException e) {}
      for (int i = 0; i < 40 && old.busy; i++)
        try { Thread.sleep(50); } catch (InterruptedException e) {}
    }

    void end(String zone) { transfers.remove(zone + " " + user, this); busy = false; }

    void checkout(String zone) throws IOException {
      boolean listOnly = req[188] == 1;
      String hdr = field(0, 42);
      boolean getonly = !listOnly && hdr.endsWith("1");
      begin(zone);
      String[] found = state(zone);
      int mine = -1;
      boolean done = false;
      try {
        if (!listOnly && !getonly) mine = setState(zone, "3", user, -1);
        String[] st = state(zone);
        reply("1" + st[0] + st[1], 44);
        Map<String, String> client = readList();
        Map<String, File> server = new LinkedHashMap<>();
        walk(new File(data, zone), "", server);
        StringBuilder fin = new StringBuilder();
        List<File> send = new ArrayList<>();
        for (Map.Entry<String, File> e : server.entrySet()) {
          File f = e.getValue();
          String c = client.get(e.getKey());
          if (f.isDirectory() || c == null || !same(c, f)) {
            fin.append(line(e.getKey(), f));
            if (f.isFile()) send.add(f);
          }
        }
        sendList(fin.toString());
        if (listOnly) { done = true; return; }
        StringBuilder del = new StringBuilder();
        for (Map.Entry<String, String> e : client.entrySet())
          if (!server.containsKey(e.getKey())) del.append(e.getValue().charAt(0)).append("./").append(e.getKey()).append("\r\n");
        sendList(del.toString());
        byte[] buf = new byte[8192];
        for (File f : send) {
          long left = f.length();
          try (InputStream fin2 = new FileInputStream(f)) {
            for (int n; left > 0 && (n = fin2.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n)
              out.write(buf, 0, n);
          }
          for (; left > 0; left--) out.write(0);
        }
        out.flush();
        if (!getonly) setState(zone, "1", user, mine);
        done = true;
      } finally {
        if (!done && mine != -1) setState(zone, found[0], found[1], mine);
        end(zone);
      }
    }

    void checkin(String zone, boolean refresh) throws IOException {
      String ssn = field(0, 42);
      begin(zone);
      String[] found = state(zone);
      int mine = setState(zone, "2", user, -1);
      boolean done = false;
      try {
        reply("12" + user, 44);
        Map<String, String> client = readList();
        File root = new File(data, zone);
        Map<String, File> server = new LinkedHashMap<>();
        walk(root, "", server);
        StringBuilder fin = new StringBuilder(), del = new StringBuilder();
        List<String> want = new ArrayList<>();
        for (Map.Entry<String, String> e : client.entrySet()) {
          String l = e.getValue();
          if (l.startsWith("D")) new File(root, e.getKey()).mkdirs();
          else if (!same(l, server.get(e.getKey()))) { fin.append(l).append("\r\n"); want.add(e.getKey()); }
        }
        List<File> gone = new ArrayList<>();
        for (Map.Entry<String, File> e : server.entrySet())
          if (!client.containsKey(e.getKey())) {
            del.append(e.getValue().isDirectory() ? 'D' : ' ').append("./").append(e.getKey()).append("\r\n");
            gone.add(0, e.getValue());
          }
        sendList(fin.toString());
        sendList(del.toString());
        for (File f : gone) f.delete();
        boolean failed = false;
        byte[] buf = new byte[8192];
        for (String path : want) {
          long left = Long.parseLong(client.get(path).substring(1, 21).trim());
          long size = left;
          File f = new File(root, path), part = File.createTempFile("part", null, data);
          try {
            // Received in full before it replaces the server's copy.
            try (OutputStream fo = new FileOutputStream(part)) {
              for (int n; left > 0; left -= n) {
                n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) throw new EOFException();
                fo.write(buf, 0, n);
              }
            }
            f.getParentFile().mkdirs();
            boolean stored = part.renameTo(f);
            if (!stored) {
              errors.put(ssn, "Unable to store '/zones/" + data.getName() + "/" + zone + "/" + path + "'");
              failed = true;
            }
            if (size > 0) { out.write(stored ? '1' : '0'); out.flush(); }
          } finally {
            part.delete();
          }
        }
        if (!failed) {
          setState(zone, refresh ? "1" : "0", user, mine);
          done = true;
        }
      } finally {
        if (!done) setState(zone, found[0], found[1], mine);
        end(zone);
      }
    }
  }
}
