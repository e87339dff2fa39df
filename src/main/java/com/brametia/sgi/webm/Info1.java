/*
 * Shows a message in large type on a borderless window centered on the screen. The window stays
 * hidden until setVisible(true), which passes straight to it.
 */
package com.brametia.sgi.webm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;

public class Info1 {

  Window w1;
  Frame parent;
  Label label1 = new Label();

  public Info1(Frame Parent, String msg) {
    try {
      parent = Parent;
      jbInit();
      w1.setBackground(Color.lightGray.darker());
      w1.setSize(new Dimension(295, 57));
      label1.setFont(new Font("Dialog", Font.PLAIN, 24));
      label1.setText(msg);
      w1.add(label1, null);

      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // With the fixed 295x57 size, a 1024x768 screen gives 364,355.
      w1.setLocation((d.width - w1.getSize().width) / 2,
                     (d.height - w1.getSize().height) / 2);

    }
    catch (Exception e) {
      // Failures are only printed, so the window may be left partly set up.
      System.out.println("Info1 Error: " + e);
    }
  }
  private void jbInit() throws Exception {
    w1 = new Window(parent);
  }

  public void setVisible(boolean b) {
    w1.setVisible(b);
  }
}
