package com.brametia.sgi.webm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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

}
