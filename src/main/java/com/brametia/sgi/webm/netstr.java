package com.brametia.sgi.webm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Fetches a URL synchronously through getString or getBytes, optionally as a POST; run is empty,
 * so starting this thread does nothing. The reply buffer and the response fields are public and
 * hold the last call's result.
 */
public class netstr extends Thread {

    private URL sourceURL;
    private String url;
    private boolean ispost;
    private boolean showerr = true;
    public ByteArrayOutputStream reply; // the reply string as a bytearray
    public HttpURLConnection conn;
    public int response_code = 0;
    public String response_msg = "";
    public String content_encoding = "";
    public int content_length;
    public String content_type = "";

    public netstr (URL u) {
        init (u,false);
    }
    public netstr (URL u, boolean b) {
        init (u,b);
    }
    public netstr(String st) {
        init(st,false,true);
    }
    public netstr(String st,boolean b,boolean s) {
        init(st,b,s);
    }

    public void init(String st,boolean b, boolean s) {
        // When s is false, later failures print only a short generic message instead of the
        // exception text.
        showerr = s;
        if (st.indexOf(':') == 0) {
            // no host
            url = "http://" + st;
        } else {
            url = st;
        }
        try {
            URL u = new URL(url);
            init(u,b);
        } catch (MalformedURLException ex) {
            System.out.println("netstr: Error creating URL: " + ex);
            // No URL: each request then fails as an invalid URL, with an empty reply.
            init(null, b);
        }
    }
    public void init(URL u,boolean b) {
        sourceURL = u;
        // The buffer is created once per init and reused by every request, since getdata resets it
        // before reading.
        reply = new ByteArrayOutputStream(8192);
        ispost = b;
    }

    public void run () {
    }
    public String getString() {
        return getString(null);
    }
    public byte[] getBytes() {
        return getBytes(null);
    }
    /**
     * Returns the bytes decoded with the platform default charset, not the response's declared
     * encoding.
     */
    public String getString(String postob) {
        // send the request, as a post if postob is given
        getdata(postob);
        return reply.toString();
    }
    public byte[] getBytes(String postob) {
        // send the request, as a post if postob is given
        getdata(postob);
        return reply.toByteArray();
    }

    void getdata(String postob) {
        String errstr = "";
        int len = 0;
        int i = 0;
        // A non-null postob switches this instance to POST for this call and every later one,
        // because ispost is never cleared.
        if (postob != null) {ispost = true;}
        // Cleared first, so a failed call leaves an empty reply and a response_code of -1, not
        // the previous call's.
        reply.reset();
        response_code = -1;
        try {
            conn = (HttpURLConnection)sourceURL.openConnection();
            if (conn == null) return;
            if (ispost) {
                // use Post
                if (postob == null) {postob = "";}
                try {
                    conn.setRequestMethod("POST");
                } catch (ProtocolException ex) {
                    System.out.println("jvhsm#1:Unable to set POST request method!");
                }
                conn.setDoOutput(true);
                // Opening the output stream sends the request, so the method and doOutput must be
                // set before this line.
                BufferedOutputStream os = new BufferedOutputStream (conn.getOutputStream());
                // write # bytes of content
                len = postob.length();
                do {
                    byte bytes[] = postob.getBytes();
                    os.write(bytes,0,bytes.length);
                    os.flush();
                    len = len - bytes.length;
                } while (len > 0);
                os.close();
            }
            BufferedInputStream i2;
            if (ispost) {
                i2 = new BufferedInputStream(conn.getInputStream());
            } else {
                // A GET reads through a second connection from sourceURL.openStream; conn is then
                // used only for the status and headers below.
                i2 = new BufferedInputStream(sourceURL.openStream());
            }
            byte[] ib = new byte[8192];
            while ((i = i2.read(ib, 0, ib.length)) > 0) {
                reply.write(ib,0,i);
            }
            i2.close();
            // The status and headers are read only after the body has been fully consumed, so the
            // headers stay at their previous values if reading throws.
            response_code = conn.getResponseCode();
            response_msg = conn.getResponseMessage();
            content_encoding  = conn.getContentEncoding();
            content_length = conn.getContentLength();
            content_type = conn.getContentType();
        }
        catch (IOException e) {
            errstr = "I/O Error: " + e.toString();
        }
        catch (Exception e) {
            // url is only set when built from a string
            String target = (url != null) ? url : String.valueOf(sourceURL);
            errstr = "Invalid URL for request: " + target;
        e.printStackTrace();
        }
        // Display error if failed
        if (!errstr.equals("")) {
            if (showerr) {
                System.out.println("netstr: " + errstr);
            } else {
                System.out.println("netstr: IO/Error.");
            }
        }
    }
}
