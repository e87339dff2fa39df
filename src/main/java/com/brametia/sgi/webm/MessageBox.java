/*
 * Modal dialog showing one line of text with an OK button that hides it, placed over the middle of
 * its parent frame.
 */
package com.brametia.sgi.webm;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageBox extends Dialog implements ActionListener {

  public MessageBox(Frame parent, String title, String message) {
    super(parent, title, true);
    Container p1 = new Panel();
    p1.add(new Label(message));
    add(p1, BorderLayout.CENTER);
    Container p2 = new Panel();
    Button b = new Button("  OK  ");
    p2.add(b);
    b.addActionListener(this);
    add(p2, BorderLayout.SOUTH);
    // pack must come first so that getBounds returns the real size.
    pack();
    Rectangle r1 = getBounds();
    Rectangle r2 = parent.getBounds();
    // A parent at 100,100 sized 400x300 and a 200x80 dialog give 200,210.
    setLocation(r2.x + r2.width / 2 - r1.width / 2,
                r2.y + r2.height / 2 - r1.height / 2);
  }

  public void actionPerformed(ActionEvent e) {
    setVisible(false);
  }
}
