package com.brametia.sgi.webm;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Job 16: netstr fetches a URL, by GET or by POST, and keeps the last call's response. */
public class Job16NetstrTest {
  @Test
  public void getAndPostReturnTheBodyCodeAndType() throws Exception {
    // Loopback only, on a free port the system chooses.
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/", ex -> {
      // The body echoes the method and what was sent, so the test sees how each call was made.
      byte[] body = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes())).getBytes();
      ex.getResponseHeaders().set("Content-Type", "text/plain");
      // 201, not 200, so the code can only have come from the reply.
      ex.sendResponseHeaders(201, body.length);
      try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    });
    http.start();
    try {
      String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
      netstr get = new netstr(url);
      // With no argument, getString sends a GET with an empty body, hence "GET ".
      assertEquals("GET ", get.getString());
      assertEquals(201, get.response_code);
      assertEquals("text/plain", get.content_type);
      // With an argument, the same call sends it as a POST body.
      assertEquals("POST a=1&b=2", new netstr(url).getString("a=1&b=2"));
      // A failed call leaves neither the last reply nor its code, nor does a URL that isn't one.
      http.stop(0);
      assertEquals("", get.getString());
      assertEquals(-1, get.response_code);
      assertEquals("", new netstr("no url").getString());
    } finally {
      http.stop(0);
    }
  }
}
