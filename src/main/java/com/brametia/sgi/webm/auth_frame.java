/*
 * Shows a small AWT dialog that asks for a username and passphrase and then blocks the calling
 * thread until the user answers. showAndWait shows the dialog, resizes and centres it a few times,
 * then waits on the dialog's own monitor. Every way out ends in one of two button handlers. Those
 * handlers store the typed text, set auth_button and auth_ok, and call notify. The OK path
 * (button, Enter in either field, Enter on the focused OK button) sets auth_ok true. The Cancel
 * path (button, window close, Enter on Cancel) sets auth_ok false and writes 0 to
 * parent.parent.act.action, and the caller reads user, pass and auth_ok afterwards.
 */
package com.brametia.sgi.webm;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class auth_frame extends Dialog {
  /**
   * Set true by both the OK and the Cancel handler; it ends both the resize loop and the wait loop
   * in showAndWait.
   */
  boolean auth_button = false;
  /**
   * True only on the OK path; Cancel and window close leave it false.
   */
  boolean auth_ok = false;
  boolean need_to_pack = true;
  /**
   * Filled on both OK and Cancel: user is upper-cased, pass is kept exactly as typed.
   */
  String user = "";
  String pass = "";

  Label label1 = new Label();
  Label label2 = new Label();
  TextField textField2 = new TextField();
  TextField textField1 = new TextField();
  Button buttonControl1 = new Button();
  Button buttonControl2 = new Button();
  Label label4 = new Label();
  Label label5 = new Label();
  /**
   * The grid-bag panel that holds every control; initsize sizes the dialog from its size.
   */
  Panel p0;
  /**
   * Read through parent.parent.act for once_size, and written on Cancel to reset action.
   */
  NewFrame1 parent;

  public auth_frame(NewFrame1 parent) {
    // Dialog(owner) creates a modeless dialog, so setVisible does not block; showAndWait's wait
    // does the blocking.
    super(parent);

    // Store parent
    this.parent = parent;
    try {
      // Errors during building are only printed, so the dialog may still be returned without all
      // of its controls.
      jbInit();
    } catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Blocks the caller until OK, Cancel, Enter or window close sets auth_button and calls notify.
   * The monitor is held only around the wait, so the event thread is never kept from it during the
   * resize loop, and a click in that loop has already set auth_button, so it is not lost.
   */
  public void showAndWait() {
    // This returns at once because the dialog is modeless, so the resize loop below runs while the
    // dialog is already on screen.
    setVisible(true);

    try {
      Dimension dtk = Toolkit.getDefaultToolkit().getScreenSize();
      // Read once, so a username typed during the loop does not move the focus.
      boolean no_user = textField1.getText().equals("");
      // Repeats the resize, centre and focus steps ten times, 100 ms apart, so the dialog is
      // placed from its laid-out size rather than an early zero size; a press ends the loop.
      for (int i=0; i<10 && !auth_button; i++) {
        initsize();
        Dimension app = getSize();

        int x = app.width;
        int y = app.height;
        // Centres the dialog on the screen, e.g. a 1280x1024 screen and a 330x200 dialog give the
        // position (475, 412).
        setLocation((dtk.width-x)/2, (dtk.height-y)/2);

        if (no_user) {
          textField1.requestFocus();
        } else {
          textField2.requestFocus();
        }

        Thread.sleep(100);
        // Adjust sizes if indicated
        if (parent.parent.act.once_size) {
          // Cleared at once, so the fixed 150x20 field size is applied on only one pass, and once
          // for all dialogs sharing that flag.
          parent.parent.act.once_size = false;
          textField1.setSize(150, 20);
          textField2.setSize(150, 20);
        }
      }
    } catch (InterruptedException ie) {
    }

    synchronized (this) {
      try {
        // The loop re-checks the flag, so a spurious wakeup does not end the wait. A press made
        // before wait() starts is not lost either, because the flag is already true.
        while (!auth_button) {
          wait();
        }
      } catch (InterruptedException ie) {
      }
    }

    // Hides the dialog on the interrupt path; the button handlers have already hidden it
    // otherwise.
    setVisible(false);
  }

  private void jbInit() throws Exception {
    this.setBackground(Color.lightGray);

    // This creates a grid bag layout
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    Panel mainpanel = new Panel(gbl);
    p0 = mainpanel;
    // FlowLayout keeps mainpanel at its preferred size, so p0.getSize in initsize reflects the
    // laid-out panel.
    setLayout(new FlowLayout());
    setTitle("Webmaster: Enter Username and Passphrase");
	 this.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		  this_windowClosing(e);
		}
	 });
    label1.setText("Username:");
    textField1.setBackground(Color.white);
    textField1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        textField1_actionPerformed(e);
      }
    });
    label2.setText("Passphrase:");
    textField2.setBackground(Color.white);
    textField2.setEchoChar('*');
    textField2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        textField2_actionPerformed(e);
      }
    });
    buttonControl1.setActionCommand("");
    buttonControl1.setLabel("   OK   ");
	 buttonControl1.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		  buttonControl1_keyPressed(e);
		}
	 });
    buttonControl1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buttonControl1_actionPerformed(e);
      }
    });
    buttonControl2.setLabel(" Cancel ");
	 buttonControl2.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		  buttonControl2_keyPressed(e);
		}
	 });
    label4.setText("Server:");
    buttonControl2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buttonControl2_actionPerformed(e);
      }
    });

	 // Rows 0 to 2 place a label at column 0 and its value at column 2, each two cells wide; row 3
	 // puts the buttons under the value column.
	 addgb(gbl, gbc, 0, 0, 2, 1, mainpanel, label4);
    addgb(gbl, gbc, 2, 0, 2, 1, mainpanel, label5);
	 addgb(gbl, gbc, 0, 1, 2, 1, mainpanel, label1);
	 addgb(gbl, gbc, 2, 1, 2, 1, mainpanel, textField1);
	 addgb(gbl, gbc, 0, 2, 2, 1, mainpanel, label2);
	 addgb(gbl, gbc, 2, 2, 2, 1, mainpanel, textField2);

	 // The empty first cell of this 1x3 grid pushes OK and Cancel into the right two thirds, all
	 // three cells the same width.
	 Container buttonpanel = new Panel(new GridLayout(1,3,10,10));
	 buttonpanel.add(new Label(""));
	 buttonpanel.add(buttonControl1);
	 buttonpanel.add(buttonControl2);
	 addgb(gbl, gbc, 2, 3, 2, 1, mainpanel, buttonpanel);
    add(mainpanel);
    // Keeps the dialog off screen until showAndWait centres it.
    setLocation(-10000,-10000);
	 // Before the dialog is shown the panel size may still be small, which is why showAndWait
	 // repeats this step.
	 initsize();
  }

  /**
   * Lays out the panel, sizes the dialog to the panel plus 50 pixels each way (a 280x150 panel
   * gives 330x200), then lays the dialog out again at that size.
   */
  public void initsize() {
	 this.validate();
	 Dimension d = p0.getSize();
	 setSize(d.width+50, d.height+50);
	 this.validate();
	 this.repaint();
  }
  /**
   * One GridBagConstraints is reused for every call, so each call sets all the fields it relies
   * on; setConstraints stores a copy for the child.
   */
  public static void addgb(GridBagLayout gbl, GridBagConstraints gbc, int gridx, int gridy, int gridw, int gridh, Container parent, Component child) {
	 gbc.gridx = gridx;
	 gbc.gridy = gridy;
	 gbc.gridwidth = gridw;
	 gbc.gridheight = gridh;
	 gbc.anchor = gbc.NORTHWEST;
	 gbc.fill = gbc.BOTH;
	 // Each cell gets 5 pixels above and below, 20 on the left and 30 on the right.
	 gbc.insets.top = 5;
	 gbc.insets.bottom = 5;
	 gbc.insets.left = 20;
	 gbc.insets.right = 30;

	 gbl.setConstraints(child, gbc);
	 parent.add(child);
  }
  void buttonControl1_actionPerformed(ActionEvent e) {
    user = textField1.getText().toUpperCase();
    pass = textField2.getText();
    // The flags are written before notify, so the waiting thread sees them as soon as it wakes and
    // re-checks.
    auth_button = true;
    auth_ok = true;
    setVisible(false);
    synchronized(this) {
      notify();
    }
  }

  void buttonControl2_actionPerformed(ActionEvent e) {
    user = textField1.getText().toUpperCase();
    pass = textField2.getText();
    auth_button = true;
    auth_ok = false;
    setVisible(false);
    // Only Cancel and window close reset the parent's action to 0; OK leaves it as it is.
    parent.parent.act.action = 0;
    synchronized(this) {
      notify();
    }
  }

  void textField2_actionPerformed(ActionEvent e) {
    // Pressing Enter in a text field fires its action event, which submits the dialog as OK.
    buttonControl1_actionPerformed(e);
  }

  void textField1_actionPerformed(ActionEvent e) {
    buttonControl1_actionPerformed(e);
  }

  void this_windowClosing(WindowEvent e) {
    // Closing the window counts as Cancel; null is passed because the handler ignores its event.
    buttonControl2_actionPerformed(null);
  }
  void buttonControl1_keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
		buttonControl1_actionPerformed(null);
  }
  void buttonControl2_keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
		buttonControl2_actionPerformed(null);
  }
}
