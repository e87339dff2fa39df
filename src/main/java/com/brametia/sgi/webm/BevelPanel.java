/*
 * Builds a bordered container: this panel holds a BevelPanel1, which paints the bevel, and that
 * holds an inner panel laid out by the caller's GridBagLayout. The add override sends outside
 * components into the inner panel.
 */
package com.brametia.sgi.webm;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

class BevelPanel extends Panel {

  BevelPanel1 p1;
  Panel p2;

  BevelPanel(GridBagLayout gridbag2) {
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout gridbag1 = new GridBagLayout();
    GridBagConstraints c1 = new GridBagConstraints();

    this.setLayout(gridbag);
    p1 = new BevelPanel1(gridbag1);
    p2 = new Panel(gridbag2);

    c.anchor = c.NORTHWEST;
    c.fill = c.BOTH;
    c.insets.top = c.insets.bottom = 5;
    c.insets.left = c.insets.right = 5;

    c1.anchor = c1.NORTHWEST;
    c1.fill = c1.BOTH;
    c1.insets.top = c1.insets.bottom = 5;
    c1.insets.left = c1.insets.right = 5;

    // addgb2 leaves anchor and fill as set above, so each level gets a 5-pixel margin on every
    // side.
    NewFrame1.addgb2(gridbag1, c1, 1, 1, 10, 10, p1, p2);
    NewFrame1.addgb2(gridbag, c, 1, 1, 10, 10, this, p1);
  }

  /**
   * The addgb2 call above reaches here with p1, which has to go to the real panel rather than into
   * p2.
   */
  public Component add(Component c) {
    if (c == p1 || c == p2)
      return super.add(c);
    else
      return p2.add(c);
  }
}
