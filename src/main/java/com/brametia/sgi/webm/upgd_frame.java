/*
 * Shows one of three fixed-text dialogs, chosen by an index, and then blocks a calling thread
 * until a button press notifies it. The constructor builds the chosen layout through addgb, which
 * places each blue label in a shared GridBagLayout inside a bevelled panel, and pack sizes the
 * result. showAndWait holds the dialog's monitor, shows the dialog, recenters it ten times and
 * waits. Each button handler records result and buttonPressed, hides the dialog and notifies the
 * waiter. Callers read result after showAndWait returns: the first button leaves it false and the
 * second leaves it true.
 */
package com.brametia.sgi.webm;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class upgd_frame extends Dialog {
    /**
     * Stays true until a button is pressed; buttonControl1 sets it false and buttonControl2 sets
     * it true.
     */
    boolean result = true;
    boolean buttonPressed = false;
    String oper = "";
    String stat = "";
    Label warnlabel1=null;
    Label warnlabel2=null;
    Label statlabel=null;
    Label operlabel=null;
    Label l1, l2, l3, l4, l5, l6, l7;
    Panel panel1 = new Panel();
    BevelPanel bevelPanel1;
    Button buttonControl1 = new Button();
    Button buttonControl2 = new Button();
    GridBagLayout gb1 = new GridBagLayout();
    /**
     * One constraints object is reused for every addgb call; GridBagLayout.setConstraints stores a
     * copy, so changing it later does not move components already placed.
     */
    GridBagConstraints gbc1 = new GridBagConstraints();

    /**
     * An idx of 0 builds the proceed/cancel upgrade prompt, 1 the progress notice with no buttons
     * and 2 the one-button completion notice; any other value adds no layout. A failure while
     * building is printed and skips pack, and the dialog is still returned.
     */
    public upgd_frame(Frame frame, String title, boolean modal, int idx) {
        super(frame, title, modal);
        try {
            if (idx == 0) {
                jbInit1();
            } else if (idx == 1) {
                jbInit2();
            } else if (idx == 2) {
                jbInit3();
            }
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * No owner, not modal, layout 0.
     */
    public upgd_frame() {
        this(null, "", false, 0);
    }

    public void showAndWait() {

        // The monitor is held through the sizing loop, so a handler's synchronized notify blocks
        // until wait() releases it instead of firing before anyone is waiting.
        synchronized (this) {
            setVisible(true);
            try {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Ten passes with 100 ms sleeps recenter the dialog over about one second while
                // its size settles; an interrupt skips the rest of the loop but still reaches
                // wait().
                for (int i=0;i<10;i++) {
                    // init 10 times over 1 second for better looks
                    initsize();
                    Thread.currentThread();
                    Thread.sleep(100);
                }
            }
            catch (InterruptedException ie) {}
            try {
                // Returns on a handler's notify or on an interrupt; the layout from index 1 has no
                // buttons, so only a notify from other code or an interrupt ends it.
                wait();
            } catch (InterruptedException ie) {
                // Possibly quitting
            }
        // Hides the dialog again in case wait() ended by interrupt, because then no handler has
        // hidden it.
        setVisible(false);
        }
    }

    void jbInit1() throws Exception {
        // Detaches panel1 if it was already added, so it is never added twice; removing a
        // component that is not a child does nothing.
        remove(panel1);
        panel1.setLayout(new BorderLayout());
        bevelPanel1 = new BevelPanel(gb1);
        buttonControl1.setLabel(" Proceed ");
        buttonControl1.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    buttonControl1_actionPerformed(e);
                }
            }
        );
        buttonControl2.setLabel(" Cancel  ");
        buttonControl2.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    buttonControl2_actionPerformed(e);
                }
            }
        );
        this.add(panel1);
        // With rows fixed at 1, GridLayout ignores the column count and makes one column per
        // component, so the four blank labels push the two buttons to the right end; 20 and 10 are
        // the gaps.
        Panel panel2 = new Panel(new GridLayout(1,6,20,10));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(buttonControl1);
            panel2.add(buttonControl2);
        panel1.add("Center", bevelPanel1);
        panel1.add("South", panel2);
        // Each line takes row y of the bevelled panel and spans three columns; the texts are
        // padded with spaces to similar widths.
        addgb(gb1, gbc1, 0, 0, 3, 1, bevelPanel1,
            l1 = new Label("A newer version of the Webmaster client was found on your server.  If you Proceed,    "));
        addgb(gb1, gbc1, 0, 1, 3, 1, bevelPanel1,
            l2 = new Label("the current version Webmaster's webm.jar file will be renamed to webm-old.jar, and    "));
        addgb(gb1, gbc1, 0, 2, 3, 1, bevelPanel1,
            l3 = new Label("and the latest version downloaded and installed automatically.  Webmaster will exit,  "));
        addgb(gb1, gbc1, 0, 3, 3, 1, bevelPanel1,
            l4 = new Label("at which time you should simply restart Webmaster to use the new version.             "));
        addgb(gb1, gbc1, 0, 4, 3, 1, bevelPanel1,
            l5 = new Label("                                                                                      "));
        addgb(gb1, gbc1, 0, 5, 3, 1, bevelPanel1,
            l6 = new Label("If you Cancel, Webmaster will load normally, but you will continue to get this message"));
        addgb(gb1, gbc1, 0, 6, 3, 1, bevelPanel1,
            l7 = new Label("each time you restart Webmaster.                                                      "));
        initsize();
    }
    /**
     * No buttons are created or added here, so panel2 holds only blank labels.
     */
    void jbInit2() throws Exception {
        remove(panel1);
        panel1.setLayout(new BorderLayout());
        bevelPanel1 = new BevelPanel(gb1);
        this.add(panel1);
        Panel panel2 = new Panel(new GridLayout(1,6,20,10));
        panel2.add(new Label(""));
        panel2.add(new Label(""));
        panel2.add(new Label(""));
        panel2.add(new Label(""));
        panel1.add("Center", bevelPanel1);
        panel1.add("South", panel2);
        addgb(gb1, gbc1, 0, 0, 3, 1, bevelPanel1,
            l1 = new Label("Automatic upgrade is now in progress...         "));
        addgb(gb1, gbc1, 0, 1, 3, 1, bevelPanel1,
            l2 = new Label(""));
        addgb(gb1, gbc1, 0, 2, 3, 1, bevelPanel1,
            l3 = new Label("Webmaster will exit when upgrade is complete.   "));
        addgb(gb1, gbc1, 0, 3, 3, 1, bevelPanel1,
            l4 = new Label("At that time you should simply restart Webmaster"));
        addgb(gb1, gbc1, 0, 4, 3, 1, bevelPanel1,
            l5 = new Label("to begin using the new version.                 "));
        initsize();
    }
    /**
     * Only buttonControl1 is wired in this layout, so pressing OK sets result to false.
     */
    void jbInit3() throws Exception {
        remove(panel1);
        panel1.setLayout(new BorderLayout());
        bevelPanel1 = new BevelPanel(gb1);
        buttonControl1.setLabel(" OK ");
        buttonControl1.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    buttonControl1_actionPerformed(e);
                }
            }
        );
        this.add(panel1);
        Panel panel2 = new Panel(new GridLayout(1,6,20,10));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(buttonControl1);
        panel1.add("Center", bevelPanel1);
        panel1.add("South", panel2);
        addgb(gb1, gbc1, 0, 0, 3, 1, bevelPanel1,
            l1 = new Label("Webmaster has been successfully upgraded.  To start the new version, click 'OK'"));
        addgb(gb1, gbc1, 0, 1, 3, 1, bevelPanel1,
            l2 = new Label("to exit, then restart Webmaster in the normal manner.                          "));
        initsize();
    }

    /**
     * Mutates the shared gbc on every call, setting fill BOTH, a NORTHWEST anchor and 5-pixel side
     * insets, then registers the constraints for cl and adds it to c.
     */
    public static void addgb(GridBagLayout gb, GridBagConstraints gbc, int x, int y, int w, int h,
            Container c, Component cl) {
        cl.setForeground(new Color(20,20,255));
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        gbc.insets.left = 5;
        gbc.insets.right = 5;
        gb.setConstraints(cl, gbc);
        c.add(cl);
    }

    /**
     * Validates first so that getSize reflects the laid-out size. For example, a 1920x1080 screen
     * and an 800x200 dialog give the location (560, 440); a dialog larger than the screen gets a
     * negative offset.
     */
    public void initsize() {
        this.validate();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        int fw = frameSize.width;
        int fh = frameSize.height;
        // center the dialog on the screen
        this.setLocation((d.width - fw) / 2, (d.height - fh) / 2);
        this.validate();
        this.repaint();
    }

    /**
     * Sets the formatted warning message.
     */
    void setWarn(String text1, String text2) {
        if (warnlabel1 != null) {
            warnlabel1.setText(text1);
        } else {
            System.out.println("warnlabel1 was null!");
        }
        if (warnlabel2 != null) {
            warnlabel2.setText(text2);
        } else {
            System.out.println("warnlabel2 was null!");
        }
    }
    /**
     * Prefixes ': ' to the text and prints a message instead of failing when the label has not
     * been created; setOper below behaves the same way.
     */
    void setStat(String t) {
        if (statlabel != null) {
            statlabel.setText(": "+t);
        } else {
            System.out.println("statlabel was null!");
        }
    }
    void setOper(String t) {
        if (operlabel != null) {
            operlabel.setText(": "+t);
        } else {
            System.out.println("operlabel was null!");
        }
    }
    /**
     * First button: records a press with result false, hides the dialog and wakes the thread in
     * showAndWait.
     */
    void buttonControl1_actionPerformed(ActionEvent e) {
        buttonPressed = true;
        result = false;
        setVisible(false);
        synchronized (this) {
            notify();
        }
    }

    /**
     * Cancel: records a press with result true before waking the waiting thread.
     */
    void buttonControl2_actionPerformed(ActionEvent e) {
        buttonPressed = true;
        result = true;
        setVisible(false);
        synchronized (this) {
            notify();
        }
    }
}
