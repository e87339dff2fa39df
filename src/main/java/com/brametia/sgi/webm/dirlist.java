/*
 * Builds a text listing of a directory tree, one CRLF-terminated line per entry, for a site and
 * zone pair. The constructor first reads a stored list named "~site~zone" from listdir into
 * listdata. It then walks the directory with the recursive getList, and each entry's line gets a
 * date field from get_datetime. That date field is copied from the stored list only when the
 * stored hexadecimal time matches the file's current modification time. failed and reason record a
 * missing root or a directory that could not be listed, filecount counts files, and totalBytes
 * sums the size column of the finished list.
 */
package com.brametia.sgi.webm;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class dirlist {

  public int filecount = 0;
  public String list = "";
  public DataInputStream lstin;
  public File listfile;
  public String listdata;
  public String site, zone;
  public boolean failed;
  public String reason;
  /**
   * Position of the last match in listdata; the next search starts there and goes back to the
   * start only if nothing is found from that point.
   */
  int oldidx = 0;

  /**
   * With doall true, stored dates are ignored, so every entry gets a blank date field.
   */
  dirlist(String site, String zone, String dir, String listdir, boolean doall) {
	 this.site = site;
	 this.zone = zone;
	 failed = false;
	 listfile = new File(listdir+"/~"+site+"~"+zone);
	 try {
		lstin = new DataInputStream(new FileInputStream(listfile));
		// The whole list file is read with a single read call into a buffer sized from the file
		// length.
		byte b[] = new byte[(int)listfile.length()];
		lstin.read(b, 0, b.length);
		listdata = new String(b);
		lstin.close();
	 } catch (FileNotFoundException fnfe) {
		// A missing list file means there are no stored dates, so every entry gets a blank date
		// field.
		listdata = "";
	 } catch (IOException e) {
		debug("Error: "+e);
		// No stored timestamps then, as for a missing file.
		listdata = "";
		try {lstin.close();} catch (IOException e2) {}
	 }

	 // Strips one trailing separator so joins with "/" do not double it, e.g. "web/" becomes
	 // "web".
	 if (dir.endsWith("/") || dir.endsWith("\\"))
		dir = dir.substring(0, dir.length()-1);
	 File f = new File(dir + "/");
	 if (f.exists()) {
		// The empty name stands for the root itself, which gets no line of its own.
		list = getList(dir, "", doall).toString();
	 } else {
		list = "";
		failed = true;
		reason = "Access failed: '"+ dir +"'";
		debug(reason);
	 }
  }
  void debug(String s) {
    System.out.println(s);
  }

  StringBuffer getList(String base, String name, boolean doall) {
	 String date ="";

    StringBuffer sb = new StringBuffer(4096);
	 String fullname;
	 if (name.startsWith("/") || name.startsWith("\\"))
		fullname = base + name;
	 else
		fullname = base + "/" + name;
	 File file = new File(fullname);
	 if (file.isDirectory()) {
		if (!name.equals("")) {
		  // "D0" plus 19 spaces is 21 characters, the same width as " " plus the 20-character size
		  // on file lines, so the date field starts at the same column on both kinds of line.
		  sb.append("D0" + "                   ");
		  sb.append(get_datetime(base, name, doall));
		  sb.append("." + name);
		  sb.append("\r\n");
		}
		// File.list returns null when the directory cannot be read; that is recorded in failed and
		// reason, and the walk carries on.
		String[] list = file.list();
		if (list != null) {
		  for (int i=0; i<list.length; i++) {
			 // Child names are built as name + "/" + child, so every name starts with "/", e.g.
			 // "/img/a.gif".
			 sb.append(getList(base, name + "/" + list[i], doall).toString());
		  }
		} else {
		  failed = true;
		  reason = "Access denied: '"+ fullname +"'";
		  debug(reason);
		}
      return sb;
	 } else {
		if (!name.equals("")) {
		  filecount++;
		  String len = new Long(file.length()).toString()+" ";
		  // Pads the size and its trailing space to 20 characters, e.g. 1234 becomes "1234 " plus
		  // 15 spaces.
		  len = len + "                    ".substring(0, 20-len.length());
		  date = get_datetime(base, name, doall);
		  StringBuffer dirline = new StringBuffer(" "+len+date+"."+name+"\r\n");
		  return dirline;
		} else
          return new StringBuffer("");
	 }
  }
  static public int hexval(char c) {
  	 // Any character that is not a hexadecimal digit counts as 0.
  	 if (c >= '0' && c <= '9') {
		return c-'0';
	 } else if (c >= 'a' && c <= 'f') {
		return c-'a'+10;
	 } else if (c >= 'A' && c <= 'F') {
		return c-'A'+10;
	 }
	 return 0;
  }
  static public long parseLong(String s, int radix) {
    s = s.trim();
	 // Left-pads with zeros to 16 digits, e.g. "1a" becomes "000000000000001a"; any radix other
	 // than 16 returns -1.
	 s = "0000000000000000".substring(0, 16-s.length())+s;
	 if (radix == 16) {
		long i = 0;
		int len = s.length();
		for (int j=0; j<16; j++) {
		  // Adds each digit shifted by 4 bits per place from the right; for "...1a", 'a' gives 10
		  // and '1' gives 16, for a total of 26.
		  i += ((long)hexval(s.charAt(len-j-1))) << 4*j;
		}
		return i;
	 } else {
		return -1;
	 }
  }
  public String get_datetime(String base, String name, boolean doall) {
	 long oldtime = 0;
	 long newtime = 0;
	 String ret = "";

	 File file;
		// name already starts with "/", so no separator is added here.
		file = new File(base + name);

	 // A stored entry is found by "!*." plus the name plus CRLF; the 14 characters before it are
	 // its date field and the 16 before those its hexadecimal time.
	 int idx = listdata.indexOf("!*."+name+"\r\n", oldidx);
	 if (idx == -1 && oldidx != 0) {
		oldidx = 0;
		idx = listdata.indexOf("!*."+name+"\r\n", oldidx);
	 }
	 if (idx != -1 && !doall) {
		oldidx = idx;
		// For example, with idx 100 the time is read from characters 70 to 86 and the date from
		// characters 86 to 100.
		oldtime = parseLong(listdata.substring(idx-14-16, idx-14), 16);
		try {
		  newtime = file.lastModified();
		} catch (Exception e) {
		  System.out.print("Access denied: ");
		  e.printStackTrace();
		}
		// lastModified returns 0 when the file is missing or cannot be read, so a blank date field
		// is returned.
		if (newtime == 0) {
		  System.out.println("File inaccessible: '"+ name +"'");
		} else if (newtime == oldtime) {
		  // The file is unchanged, so the stored 14-character date field is reused.
		  return listdata.substring(idx-14, idx);
		}
	 }
	 // Fourteen spaces keep the columns aligned whenever no stored date applies.
	 return "              ";
  }
  public String toString() {
	 return list;
  }
  public Integer toInteger() {
	 return new Integer(filecount);
  }
  /**
   * Adds the 20-character size field (columns 1 to 20, "0" on a directory's "D0" line) of every
   * line longer than 36 characters; consumed counts 2 extra per line for the CRLF, so the loop
   * stops once the whole list has been read.
   */
  public int totalBytes() {
	 int total = 0;
	 int consumed = 0;
	 int len = list.length();
	 lines l = new lines(list);
	 if (len > 0) {
		while (true) {
		  String line = l.next();
		  // The loop ends on the first null or empty line.
		  if (line == null || line.equals(""))
			 break;
		  if (line.length() > 20+8+8) {
			 total += new Integer(line.substring(1, 21).trim()).intValue();
			 consumed += line.length()+2;
		  }
		  if (line == null || line.equals("") || consumed >= len)
			 break;
		}
		return total;
	 } else
		return 0;
  }
}
