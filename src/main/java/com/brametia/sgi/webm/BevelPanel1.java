/*
 * Panel that paints a one-pixel raised bevel: white top and left edges, mid-grey right and bottom
 * edges.
 */
package com.brametia.sgi.webm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Panel;

class BevelPanel1 extends Panel {

  BevelPanel1(GridBagLayout gb) {
    super(gb);
  }

  public void paint(Graphics g) {
    int w = 0, h = 0;
    int w1 = 0, h1 = 0;
    Dimension size = getSize();
    // For a 100x50 panel, w1=99 and h1=49, the last pixel column and row.
    w1 = size.width - 1;
    h1 = size.height - 1;
    g.setColor(Color.white);
    g.drawLine(w, h, w, h1 - 1);
    g.drawLine(w, h, w1 - 1, h);
    g.setColor(new Color(127, 127, 127));
    g.drawLine(w1, h, w1, h1);
    g.drawLine(w, h1, w1 - 1, h1);
  }

}
