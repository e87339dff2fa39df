/*
 * Shows a fixed conflict warning with Proceed and Cancel buttons and blocks the calling thread
 * until one of them is pressed. jbInit lays out static lines and four empty value labels in a
 * GridBagLayout through addgb. Callers fill those labels with setOper, setStat and setWarn, then
 * call showAndWait, which shows and recenters the dialog and waits on its monitor. Each button
 * handler sets buttonPressed and result, hides the dialog, notifies the waiter and disposes the
 * dialog; Proceed leaves result false and Cancel leaves it true.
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

public class warn_frame extends Dialog {
    /**
     * Stays true if showAndWait ends without a button press, as on an interrupt.
     */
    boolean result = true;
    boolean buttonPressed = false;
    String oper = "";
    String stat = "";
    Label warnlabel1=null;
    Label warnlabel2=null;
    Label statlabel=null;
    Label operlabel=null;
    Panel panel1 = new Panel();
    BevelPanel bevelPanel1;
    Button buttonControl1 = new Button();
    Button buttonControl2 = new Button();
    GridBagLayout gb1 = new GridBagLayout();
    GridBagConstraints gbc1 = new GridBagConstraints();

    /**
     * A failure in jbInit is printed and skips pack, which leaves the dialog unsized.
     */
    public warn_frame(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    public warn_frame() {
        this(null, "", false);
    }

    public void showAndWait() {
        // Holding the monitor from before setVisible until wait() means a handler's synchronized
        // notify cannot run before this thread is waiting.
        synchronized (this) {
            setVisible(true);
            try {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                for (int i=0;i<10;i++) {
                    // init 10 times over 1 second for better looks
                    initsize();
                    Thread.sleep(100);
                }
            }
            catch (InterruptedException ie) {}
            try {
                wait();
            } catch (InterruptedException ie) {
                // Possibly quitting
            }
        setVisible(false);
        }
    }

    void jbInit() throws Exception {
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
        Panel panel2 = new Panel(new GridLayout(1,6,20,10));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(new Label(""));
            panel2.add(buttonControl1);
            panel2.add(buttonControl2);
        panel1.add("Center", bevelPanel1);
        panel1.add("South", panel2);
        addgb(gb1, gbc1, 0, 0, 3, 1, bevelPanel1,
            new Label("A conflict has been detected between the current status of the directory structure you"));
        addgb(gb1, gbc1, 0, 1, 3, 1, bevelPanel1,
            new Label("are working with and the operation you have just requested.  Examine the following    "));
        // Rows 2, 5, 6 and 9 hold no component, and GridBagLayout gives empty rows zero height, so
        // the skipped y values add no space.
        addgb(gb1, gbc1, 0, 3, 3, 1, bevelPanel1,
            new Label("information to determine whether it is OK to proceed.  If you are the user who set    "));
        addgb(gb1, gbc1, 0, 4, 3, 1, bevelPanel1,
            new Label("the current status, it is generally OK to continue, but refer first to the final note below."));
        // Puts the caption in column 0 and its value label beside it, spanning columns 1 and 2;
        // setOper and setStat fill the values later.
        addgb(gb1, gbc1, 0, 7, 1, 1, bevelPanel1,
            new Label("     Requested Operation"));
        operlabel = new Label("");
        addgb(gb1, gbc1, 1, 7, 2, 1, bevelPanel1, operlabel);
        addgb(gb1, gbc1, 0, 8, 1, 1, bevelPanel1, new Label("     Current Status"));
        statlabel = new Label("");
        addgb(gb1, gbc1, 1, 8, 2, 1, bevelPanel1, statlabel);
        addgb(gb1, gbc1, 0, 10, 3, 1, bevelPanel1,
            new Label("Proceeding with the status change may cause files to be lost and/or replaced.     "));
        // Left empty until setWarn fills both warning lines.
        warnlabel1 = new Label("");
        addgb(gb1, gbc1, 0, 11, 3, 1, bevelPanel1, warnlabel1);
        warnlabel2 = new Label("");
        addgb(gb1, gbc1, 0, 12, 3, 1, bevelPanel1, warnlabel2);
        initsize();
    }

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
     * Centers the dialog using its packed size; for example, a 1280x1024 screen and a 700x300
     * dialog give the location (290, 362).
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
    void setStat(String t) {
        if (statlabel != null) {
            // The ': ' prefix separates the value from its caption in the column to the left.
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
    void buttonControl1_actionPerformed(ActionEvent e) {
        buttonPressed = true;
        result = false;
        setVisible(false);
        synchronized (this) {
            notify();
        }
        // Runs after notify, so the waiting thread is released first; result and buttonPressed
        // stay readable after dispose.
        dispose();
    }

    /**
     * Cancel: records a press with result true, then releases the waiter and disposes the dialog.
     */
    void buttonControl2_actionPerformed(ActionEvent e) {
        buttonPressed = true;
        result = true;
        setVisible(false);
        synchronized (this) {
            notify();
        }
        dispose();
    }
}
