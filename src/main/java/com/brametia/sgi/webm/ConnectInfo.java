package com.brametia.sgi.webm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Holds info about a network connection.
 */
public class ConnectInfo {
  /**
   * Plain holder. The public fields stay null until the owner opens the socket and wraps its
   * streams.
   */
  public ConnectInfo() {}

  public Socket cltskt;
  public BufferedInputStream bufin;
  public BufferedOutputStream bufout;
  public DataInputStream in;
  public DataOutputStream out;

  /** Closes the socket, and with it its streams; a connection never opened is left alone. */
  public void close() {
    try {
      if (cltskt != null) cltskt.close();
    } catch (IOException e) {
    }
  }
}
