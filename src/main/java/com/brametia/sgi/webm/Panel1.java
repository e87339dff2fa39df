/*
 * Builds an AWT panel that shows a name choice, a state label, a history list, an optional
 * settings checkbox and a progress bar. All of these go onto an inner grid panel, which is then
 * inset into this one. The constructor does all of the layout in one pass through NewFrame1.addgb.
 * paint draws a one-pixel raised edge around the whole panel, and the grey flag decides only
 * whether the settings row is shown.
 */
package com.brametia.sgi.webm;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

class Panel1 extends Panel {
    Panel p1;
    Label l2;
    Choice choice1;
    Label l3;
    Label l7;
    Label l4;
    List li1;
    Label l5;
    Checkbox cx1;
    Label l6;
    Progress pr1;

    /**
     * When grey is true, the settings caption and checkbox are still created, but only blank
     * labels are added in that row, so cx1 exists yet never appears.
     */
    Panel1(boolean grey) {
      super();
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(gridbag);

      GridBagLayout gridbag_p1 = new GridBagLayout();
      GridBagConstraints c_p1 = new GridBagConstraints();
      p1 = new Panel(gridbag_p1);
      l2 = new Label("Name            ");
      // Captions pass 0 and controls pass 5 as the first number, and a caption and its control
      // share the second number, which steps from 0 to 7.
      NewFrame1.addgb(gridbag_p1, c_p1, 0, 0, 5, 1, p1, l2);
      choice1 = initChoice();
      NewFrame1.addgb(gridbag_p1, c_p1, 5, 0, 5, 1, p1, choice1);
      l3 = new Label("State");
      NewFrame1.addgb(gridbag_p1, c_p1, 0, 1, 5, 1, p1, l3);
      l7 = new Label("");
      NewFrame1.addgb(gridbag_p1, c_p1, 5, 1, 5, 1, p1, l7);
      l4 = new Label("History");
      NewFrame1.addgb(gridbag_p1, c_p1, 0, 2, 5, 1, p1, l4);
      li1 = initHistory();
      NewFrame1.addgb(gridbag_p1, c_p1, 5, 2, 5, 4, p1, li1);
      l5 = new Label("Settings");

      cx1 = new Checkbox("Refresh (auto Check-out following Check-in)");
      if (!grey) {
        NewFrame1.addgb(gridbag_p1, c_p1, 0, 6, 5, 1, p1, l5);
        NewFrame1.addgb(gridbag_p1, c_p1, 5, 6, 5, 1, p1, cx1);
      } else {
        NewFrame1.addgb(gridbag_p1, c_p1, 0, 6, 5, 1, p1, new Label("        "));
        NewFrame1.addgb(gridbag_p1, c_p1, 5, 6, 5, 1, p1,
          new Label("                                                                                    "));
      }
      l6 = new Label("Progress");
      NewFrame1.addgb(gridbag_p1, c_p1, 0, 7, 5, 1, p1, l6);
      // The 300 becomes the bar's minimum width, and the percentage text starts hidden.
      pr1 = new Progress(300);
      pr1.hidePct();
      NewFrame1.addgb(gridbag_p1, c_p1, 5, 7, 5, 1, p1, pr1);

      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(5, 5, 5, 5);
      NewFrame1.addgb2(gridbag, c, 2, 2, 10, 10, this, p1);

    }
    /**
     * Top and left edges in white, with right and bottom edges in mid gray, give the border a
     * raised look.
     */
    private void drawPanel(Graphics g, int x1, int y1, int x2, int y2) {
      g.setColor(Color.white);
      g.drawLine(x1, y1, x1, y2 - 1);
      g.drawLine(x1, y1, x2 - 1, y1);
        
      g.setColor(new Color(127, 127, 127));
      g.drawLine(x2, y1, x2, y2);
      g.drawLine(x1, y2, x2 - 1, y2);
    }

    private Choice initChoice() {
      return new Choice();
    }

    private List initHistory() {
      List li = new List(8);
      li.setBackground(Color.white);
      // On a newly built empty list the count is 0, so i is -1.
      int i = li.getItemCount() - 1;
      li.select(i);
      li.makeVisible(i);
      return li;
    }

    public void paint(Graphics g) {
      Dimension d = getSize();
      // Subtracting one keeps the right and bottom lines inside the painted area.
      drawPanel(g, 0, 0, d.width - 1, d.height - 1);
    }
}
