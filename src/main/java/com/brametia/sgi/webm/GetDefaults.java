/*
 * Shows a modal dialog asking for a target server and a local directory, then lets the caller read
 * both back. Because the dialog is modal, show blocks until Continue or Enter hides it, and the
 * getters are read after that, as main demonstrates. Exit ends the whole program instead of
 * returning.
 */
package com.brametia.sgi.webm;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class GetDefaults extends Dialog implements ActionListener, KeyListener {

  /**
   * Read by getDirectory and getServer after the dialog closes; they start with the values passed
   * to the constructor.
   */
  TextField dirField, svrField;

  /**
   * Visual part of the Current(target) Directory, and Target Server dialogs.
   */
  GetDefaults(Frame parent, String CurrentDirectory, String TargetServer) {
    super(parent, "WebMaster Defaults", true); // true=modal
    parent.setIconImage(Toolkit.getDefaultToolkit().getImage("icon-16x16.jpg"));
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

    dirField = new TextField(CurrentDirectory, 30);
    // Both fields get this listener so that Enter in either one acts like Continue.
    dirField.addKeyListener(this);

    svrField = new TextField(TargetServer, 30);
    svrField.addKeyListener(this);

    Button OK = new Button(" Continue ");
    OK.addActionListener(this);
    OK.setActionCommand("OK");

    Button Cancel = new Button(" Exit ");
    Cancel.addActionListener(this);
    Cancel.setActionCommand("CANCEL");

    // Widgets: 2 Labels
    Panel plabels = new Panel(new GridLayout(0, 1, 10, 10));
    // Labels and fields sit in one-column grids with equal gaps, so their row order must match:
    // server first, then directory.
    plabels.add(new Label("Target Server"));
    plabels.add(new Label("Local Directory"));

    // Widgets: 2 TextFields
    Panel ptextfields = new Panel(new GridLayout(0, 1, 10, 10));
    ptextfields.add(svrField);
    ptextfields.add(dirField);

    // Widgets: 2 Buttons
    Panel pbuttons = new Panel(new GridLayout(1, 0, 10, 10));
    pbuttons.add(OK);
    pbuttons.add(Cancel);

    // Put the buttons in a FlowLayout, right justified
    Panel PButtonContainer = new Panel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    PButtonContainer.add(pbuttons);

    // Now put it all in a borderLayout
    Panel contents = new Panel(new BorderLayout(10, 10));
    contents.add(plabels, BorderLayout.WEST);
    contents.add(ptextfields, BorderLayout.CENTER);
    contents.add(PButtonContainer, BorderLayout.SOUTH);
    add(contents);
    // Packing first gives the dialog its real size, which the centering below needs.
    pack();

    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers on the screen: on 1024x768 a 400x150 dialog goes to 312,309.
    this.setLocation(d.width / 2 - getSize().width / 2, d.height / 2 - getSize().height / 2);
  }
  String getDirectory() {
    return dirField.getText();
  }

  String getServer() {
    return svrField.getText();
  }

  // Button handler (OK=Continue, CANCEL=Exit)
  public void actionPerformed(ActionEvent ae) {
    // Enter passes null, and the null check lets that through to hide the dialog just like
    // Continue.
    if (ae != null && ae.getActionCommand().equals("CANCEL"))
      System.exit(0);
    // Hiding returns control to the code that called show.
    hide();
  }

  // "Enter" handler
  public void keyTyped(KeyEvent ke) {}

  public void keyPressed(KeyEvent ke) {
    if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
      actionPerformed(null); // use same logic as for pressing OK.
    }
  }

  public void keyReleased(KeyEvent ke) {}

  /**
   * Here for testing only.
   */
  public static void main(String arg[]) {
    Frame f = new Frame("Test GetDefaults Class");
    GetDefaults d = new GetDefaults(f, "directory", "server");
    d.show();

    System.out.println("Directory=" + d.getDirectory());
    System.out.println("Server   =" + d.getServer());
    d.dispose();
    f.dispose();
    System.exit(0);
  }

}
