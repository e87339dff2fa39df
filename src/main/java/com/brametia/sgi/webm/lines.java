/*
 * Walks a string line by line with a cursor, accepting CRLF, LF or CR as terminators; next()
 * returns null once the cursor passes the end, and first() or reset() rewind it.
 */
package com.brametia.sgi.webm;

/**
 * Parse a list of lines (CR, LF, CRLF appearing in string).
 *
 * next() reads thru the list
 *
 */
public class lines {
  	private String linesbuf;
  	private int line_start;

    public lines(String s) {
        linesbuf = s;
        if (linesbuf == null)
            linesbuf = "";
        line_start = 0;
	}

	/**
	 * Count remaining lines
	 */
    public int count() {
        // The cursor is restored afterwards; an empty line ends the count early.
        int pos = line_start;
        int count = 0;
        String ss;
        while ((ss = next()) != null && !ss.equals(""))
            count++;
        line_start = pos;
        return count;
    }

    /**
     * get next line
     */
    public String next() {
        String line = "";
        int termln = 2;

        if (line_start >= linesbuf.length())
            return null;

        // CRLF is searched for first anywhere ahead, so in "a\nb\r\n" the first line is "a\nb";
        // lone LF or CR is used only when no CRLF remains.
        int nl = linesbuf.indexOf("\r\n", line_start);
        if (nl == -1){
            termln = 1;
            nl = linesbuf.indexOf("\n",line_start);
        }
        if (nl == -1)
            nl = linesbuf.indexOf("\r", line_start);
        if (nl != -1) {
            line = linesbuf.substring(line_start, nl);
			line_start = nl+termln;
		} else {
			line = linesbuf.substring(line_start);
			line_start = linesbuf.length();
		}

		return line;
    }



    public String first() {
        reset();
        return next();
    }

    public void reset() {
        line_start = 0;
    }
}
