/*
 * Shows an image loaded from a path inside a fixed-size canvas framed by a bevel several lines
 * deep. The constructor fixes the canvas at 175 by 263 pixels and derives the frame size from
 * that. paint draws the frame, then draws the image offset so it sits inside it. imageUpdate
 * repaints once the image has fully arrived.
 */
package com.brametia.sgi.webm;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

class Pic extends Canvas {

  public Image img;
  int width;
  int height;
  boolean ready = true;
  /**
   * Added to the canvas width and taken off again for the frame, so the frame width stays 165
   * whatever this value is.
   */
  int xtra = 5;

  Pic(String path) {
    super();
    setSize(new Dimension(170 + xtra, 263));
    img = Toolkit.getDefaultToolkit().getImage(path);
    Dimension d = getSize();
    // With xtra at 5 the canvas is 175 by 263, giving width 175-5-5=165 and height 263-6=257.
    width = d.width - 5 - xtra;
    height = d.height - 6;
  }

  public void bevel(Graphics g, int x1, int y1) {
      drawPanel(g, x1, y1, x1 + width, y1 + height);
  }

  /**
   * Draws nested lines a few pixels deep: white and light gray on the outside, a dark line and a
   * white line further in, and single-pixel corner dots, so the border looks thick with an inset
   * inner edge.
   */
  public static void drawPanel(Graphics g, 
        int x1, int y1, int x2, int y2) {

      g.setColor(Color.white);
      g.drawLine(x1, y1, x1, y2 - 1);

      g.setColor(new Color(200, 200, 200));
      g.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 1);
      g.drawLine(x1 + 2, y1 + 1, x1 + 2, y2 - 1);

      g.setColor(new Color(96, 96, 96));
      g.drawLine(x1 + 3, y1 + 4, x1 + 3, y2 - 5);
      
      g.setColor(Color.white);
      g.drawLine(x1 + 4, y1 + 5, x1 + 4, y2 - 6);

      g.setColor(new Color(207, 207, 207));
      g.drawLine(x1 + 4, y2 - 5, x1 + 4, y2 - 5);
      g.drawLine(x1 + 3, y2 - 4, x1 + 3, y2 - 4);

      g.setColor(Color.white);
      g.drawLine(x1, y1, x2 - 1, y1);

      g.setColor(new Color(200, 200, 200));
      g.drawLine(x1 + 3, y1 + 1, x2 - 1, y1 + 1);
      g.drawLine(x1 + 3, y1 + 2, x2 - 1, y1 + 2);
      g.drawLine(x1 + 3, y1 + 3, x2 - 1, y1 + 3);

      g.setColor(new Color(96, 96, 96));
      g.drawLine(x1 + 4, y1 + 4, x2 - 5, y1 + 4);

      g.setColor(Color.white);
      g.drawLine(x1 + 5, y1 + 5, x2 - 6, y1 + 5);

      g.setColor(new Color(207, 207, 207));
      g.drawLine(x2 - 4, y1 + 4, x2 - 4, y1 + 4);

      g.setColor(Color.lightGray);
      g.drawLine(x2 - 5, y1 + 5, x2 - 5, y1 + 5);

      g.setColor(new Color(127, 127, 127));
      g.drawLine(x2, y1, x2, y2);

      g.setColor(new Color(200, 200, 200));
      g.drawLine(x2 - 1, y1 + 1, x2 - 1, y2 - 1);
      g.drawLine(x2 - 2, y1 + 1, x2 - 2, y2 - 1);
      g.drawLine(x2 - 3, y1 + 1, x2 - 3, y2 - 1);

      g.setColor(Color.white);
      g.drawLine(x2 - 4, y1 + 5, x2 - 4, y2 - 4);

      g.setColor(new Color(96, 96, 96));
      g.drawLine(x2 - 5, y1 + 6, x2 - 5, y2 - 5);
      
      g.setColor(new Color(127, 127, 127));
      g.drawLine(x1, y2, x2 - 1, y2);

      g.setColor(new Color(200, 200, 200));
      g.drawLine(x1 + 3, y2 - 1, x2 - 4, y2 - 1);
      g.drawLine(x1 + 3, y2 - 2, x2 - 4, y2 - 2);
      g.drawLine(x1 + 3, y2 - 3, x2 - 4, y2 - 3);

      g.setColor(Color.white);
      g.drawLine(x1 + 4, y2 - 4, x2 - 5, y2 - 4);
      
      g.setColor(new Color(96, 96, 96));
      g.drawLine(x1 + 5, y2 - 5, x2 - 6, y2 - 5);
  }

  public void paint(Graphics g) {
    if (ready) {
      bevel(g, 0, 0);
    }
    // The image goes at (5,6), just inside the outer lines of the frame, and passing this as the
    // observer routes loading progress to imageUpdate.
    g.drawImage(img, 5, 6, this);
  }

  public boolean imageUpdate(Image image, int infoflags, int x, int y, int w, int h) {
    // Partial updates change nothing here; only the ALLBITS flag, which marks a complete image,
    // triggers a repaint.
    if ((infoflags & ImageObserver.ALLBITS) != 0) { 
        ready = true;
        repaint();
    }
    // false returned when done to deactivate
    return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR)) == 0;
  }
}
