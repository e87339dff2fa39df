/*
 * Draws a horizontal progress bar with an optional percentage label. setValue stores the percent
 * and schedules a repaint, and paint scales the filled part of the bar to that percent.
 */
package com.brametia.sgi.webm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class Progress extends Panel {
    int pct = 0;
    int minwidth = 10;
    boolean showpct = false;

    Progress(int width) {
      super();
      minwidth = width;
    }

    void showPct() {
      showpct = true;
      repaint(1000);
    }

    void hidePct() {
      showpct = false;
      repaint(1000);
    }

    void setValue(int i) {
      pct = i;
      // Values of 0 or below repaint without changing showpct, so a label shown earlier stays
      // visible.
      if (i > 0) {
        showPct();
      } else {
        repaint(1000);
      }
    }

    public Dimension getMinimumSize() {
      return new Dimension(minwidth, 10);
    }

    public void paint(Graphics g) {
      Dimension d = getSize();
      int x1, y1, x2, y2;
      x1 = 0;
      y1 = 0;
      // The rightmost 50 pixels are kept for the label, which is drawn at x2+10.
      x2 = d.width - 50;
      y2 = d.height - 1;
        
      g.setColor(new Color(127, 127, 127));
      g.drawLine(x1, y1, x1, y2 - 1);
      g.drawLine(x1, y1, x2 - 1, y1);
        
      g.setColor(Color.white);
      g.drawLine(x2, y1, x2, y2);
      g.drawLine(x1, y2, x2, y2);

      g.setColor(new Color(0, 0, 131));
      // Example: a panel 300 pixels wide gives x2=250, so at pct 50 the fill is 249*50/100=124
      // pixels.
      g.fillRect(x1 + 1, y1 + 1, 
        (x2 - x1 -1) * pct / 100, y2 - y1 - 1);
      String val = "";
      if (showpct) {
        val = (new Integer(pct)).toString() + "%";
      }
      g.setColor(Color.black);
      g.drawString(val, x2 + 10, y2 - 5);
    }
}
