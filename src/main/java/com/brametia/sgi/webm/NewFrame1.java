/*
 * Builds and runs the main window: a picture on the left, and on the right the Panel1 work area
 * with a status label and action buttons beneath it. Button, choice and popup-menu events are
 * forwarded to parent.act, looked up at each event, so when reauth swaps in a new actions object
 * the existing listeners reach it without being registered again. A right-click popup appears over
 * any registered component once a base directory and server are set and no action is running.
 * Closing is refused while a check out or check in runs, and initsize gives the frame its final
 * size and shows it.
 */
package com.brametia.sgi.webm;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

public class NewFrame1 extends Frame implements MouseListener {
  /**
   * Work area; the events of its controls are forwarded to parent.act by the listeners in jbInit.
   */
  Panel1 act;
  Panel p1;
  /**
   * Picture panel; initsize uses its size for the window's width and height.
   */
  Pic p2;
  Panel p3;
  Panel p5;
  /**
   * Status label, placed above or beside the buttons depending on parent.refbtn.
   */
  Label l1;
  ButtonControl b1;
  ButtonControl b2;
  ButtonControl b3;
  ButtonControl b4;
  webm parent;

  /**
   * Options menu; item 3 is added only when parent.show_next_server is set.
   */
  PopupMenu popupMenu1 = new PopupMenu();
  MenuItem menuItem1 = new MenuItem();
  MenuItem menuItem2 = new MenuItem();
  MenuItem menuItem3 = new MenuItem();
  MenuItem menuItem4 = new MenuItem();
  MenuItem menuItem5 = new MenuItem();

  //Construct the frame
  public NewFrame1(webm Parent) {
    parent = Parent;
    this.setVisible(false);
    // Window events must be enabled for processWindowEvent to receive the close request.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);  // window events

    try {
      // Exceptions from building the window are printed, and construction goes on with whatever
      // was built.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    this.setVisible(false);
  }

  /**
   * Add a component using the given layout and constraints.
   */
  public static void addgb(GridBagLayout gb, GridBagConstraints c,
                           int x, int y, int w, int h,
                           Container container, Component component) {
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = w;
    c.gridheight = h;
    // Unlike addgb2, every call forces NORTHWEST anchor and BOTH fill; the insets in c are left as
    // they are.
    c.anchor = c.NORTHWEST;
    c.fill = c.BOTH;
    // setConstraints stores a copy, so c can be reused for the next component.
    gb.setConstraints(component, c);
    container.add(component);
  }

  /**
   * Add a component, keeping the anchor and fill already set in the constraints.
   */
  public static void addgb2(GridBagLayout gb, GridBagConstraints c,
                            int x, int y, int w, int h,
                            Container container, Component component) {
    // c is shared with the caller, so gridx through gridheight stay changed after the call.
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = w;
    c.gridheight = h;
    gb.setConstraints(component, c);
    container.add(component);
  }

  /**
   * Builds the bottom bar: status label l1 plus a GridBag panel of buttons on the East side. It
   * assigns the fields l1 and b1 to b4, so jbInit must call it before attaching listeners to them.
   */
  private Panel initButtons() {
    GridBagLayout gridbag4 = new GridBagLayout();
    GridBagConstraints c4 = new GridBagConstraints();

    // The whole panel uses a BorderLayout to allow the top label to stretch.
    Panel p2 = new Panel(new BorderLayout());

    // Top label(s)
    if (!parent.refbtn)
      l1 = new Label("Ready.");
    else
      l1 = new Label("Ready.                                                                                             ");

    // Button panel
    Panel p4 = new Panel(gridbag4);
    c4.anchor = c4.NORTHWEST;
    c4.fill = c4.BOTH;
    c4.insets.top = c4.insets.bottom = 5;
    // Each button gets a 10-pixel gap on its left and none on its right.
    c4.insets.left = 10;
    c4.insets.right = 0;
    b1 = new ButtonControl(" Check Out ");
    b2 = new ButtonControl(" Check In  ");
    b3 = new ButtonControl(" Refresh   ");
    b4 = new ButtonControl(" Get Zone  ");
    // Columns start at 7 so that the optional b4 can take column 6, to the left of b1.
    int curcol = 7;
    int b4cols = 1;    // # columns b4 uses
    int bspan = 1;     // columns each other button spans
    // Without refbtn only Check Out and Check In are laid out, at columns 7 and 8, with the label
    // in the centre beside them.
    if (!parent.refbtn) {
      addgb2(gridbag4, c4, curcol, 0, bspan, 1, p4, b1);
      addgb2(gridbag4, c4, (curcol += bspan), 0, bspan, 1, p4, b2);
      p2.add("Center", l1);
      p2.add("East", p4);
    }
    else {
      // With refbtn the order is Get Zone at 6 (only when getbtn is set), then Check Out at 7,
      // Check In at 8 and Refresh at 9. The label goes North across the full width, and its
      // trailing spaces widen its preferred size.
      if (parent.getbtn)
        addgb2(gridbag4, c4, (curcol - b4cols), 0, b4cols, 1, p4, b4);
      addgb2(gridbag4, c4, curcol, 0, bspan, 1, p4, b1);
      addgb2(gridbag4, c4, (curcol += bspan), 0, bspan, 1, p4, b2);
      addgb2(gridbag4, c4, (curcol += bspan), 0, bspan, 1, p4, b3);
      p2.add("North", l1);
      p2.add("East", p4);
    }
    return p2;
  }

  //Component initialization
  private void jbInit() throws Exception {
    // Prints the Java and OS properties to standard output as a startup banner.
    System.out.println("\n\n******************************************************************************");
    System.out.println("Java version number           : " + System.getProperty("java.version"));
    System.out.println("Java-vendor-specific string   : " + System.getProperty("java.vendor"));
    System.out.println("Java vendor URL               : " + System.getProperty("java.vendor.url"));
    System.out.println("Java installation directory   : " + System.getProperty("java.home"));
    System.out.println("Java class format version #   : " + System.getProperty("java.class.version"));
    System.out.println("Java classpath                : " + System.getProperty("java.class.path"));
    System.out.println("Operating system name         : " + System.getProperty("os.name"));
    System.out.println("Operating system architecture : " + System.getProperty("os.arch"));
    System.out.println("Operating system version      : " + System.getProperty("os.version"));
    System.out.println("File separator                : " + System.getProperty("file.separator"));
    System.out.println("Path separator                : " + System.getProperty("path.separator"));
    System.out.println("User account name             : " + System.getProperty("user.name"));
    System.out.println("User home directory           : " + System.getProperty("user.home"));
    System.out.println("User's current working dir    : " + System.getProperty("user.dir"));
    System.out.println("******************************************************************************\n\n");
    this.setBackground(Color.lightGray);
    this.setIconImage(Toolkit.getDefaultToolkit().getImage("icon-16x16.jpg"));
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout gridbag3 = new GridBagLayout();
    GridBagConstraints c3 = new GridBagConstraints();
    // p1 holds the picture at column 0 and p3 across columns 1 to 2; p3 stacks act over eight
    // rows, with the button bar in row 8 below it.
    p1 = new Panel(gridbag);
    // This p2 field is the Pic, separate from the local p2 inside initButtons.
    p2 = new Pic("webMaster.jpg");
    addgb(gridbag, c, 0, 0, 1, 1, p1, p2);
    p3 = new Panel(gridbag3);
    act = new Panel1(parent.refbtn);
    addgb(gridbag3, c3, 3, 0, 6, 8,
          p3, act);
    // initButtons creates b1 to b4 and l1, so it must run before their listeners are added below.
    p5 = initButtons();
    addgb(gridbag3, c3, 3, 8, 6, 1, p3, p5);
    addgb(gridbag, c, 1, 0, 2, 1, p1, p3);
    this.add(p1);
    this.setTitle("BusinessLink/WEBMASTER");

    b1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.b1_actionPerformed(e);
      }
    });

    b2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.b2_actionPerformed(e);
      }
    });

    b3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.b3_actionPerformed(e);
      }
    });

    b4.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.b4_actionPerformed(e);
      }
    });

    act.choice1.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        parent.act.choiceControl1_itemStateChanged(e);
      }
    });

    popupMenu1.setLabel("Options");
    // false means Shift is not part of the shortcut.
    popupMenu1.setShortcut(new MenuShortcut(KeyEvent.VK_O, false));
    menuItem1.setLabel("Update Zone List");
    menuItem1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.menuItem1_actionPerformed(e);
      }
    });
    menuItem2.setLabel("Re-Authenticate");
    menuItem2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.menuItem2_actionPerformed(e);
      }
    });
    menuItem3.setLabel("Next Server");
    menuItem3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.menuItem3_actionPerformed(e);
      }
    });
    menuItem4.setLabel("Toggle Debug Mode");
    menuItem4.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.menuItem4_actionPerformed(e);
      }
    });
    menuItem5.setLabel("About Webmaster");
    menuItem5.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        parent.act.menuItem5_actionPerformed(e);
      }
    });
    popupMenu1.add(menuItem1);
    popupMenu1.add(menuItem2);
    if (parent.show_next_server)
      popupMenu1.add(menuItem3);
    popupMenu1.add(menuItem4);
    popupMenu1.add(menuItem5);
    // The popup must belong to the frame before popup can show it over the frame's components.
    this.add(popupMenu1);
    this.repaint();
    // Catch popup mouse events
    this.addMouseListener(this);
    act.addMouseListener(this);
    p1.addMouseListener(this);
    p2.addMouseListener(this);
    p3.addMouseListener(this);
    p5.addMouseListener(this);
    act.choice1.addMouseListener(this);
    act.l7.addMouseListener(this);
    act.li1.addMouseListener(this);
    act.cx1.addMouseListener(this);
    act.pr1.addMouseListener(this);
    b1.addMouseListener(this);
    b2.addMouseListener(this);
    b3.addMouseListener(this);
    b4.addMouseListener(this);
    l1.addMouseListener(this);
    act.l2.addMouseListener(this);
    act.l3.addMouseListener(this);
    act.l4.addMouseListener(this);
    act.l5.addMouseListener(this);
    act.l6.addMouseListener(this);
    act.p1.addMouseListener(this);
  }

  /**
   * The popup is checked on release, and on press too: X11 reports the popup trigger on the
   * press, and neither the trigger nor isMetaDown on the release.
   */
  public void mouseReleased(MouseEvent e) {
    popup((Component) e.getSource(), e);
  }

  public void mouseClicked(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {
    popup((Component) e.getSource(), e);
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  /**
   * Action codes 1 and 2 block the exit: the message is printed and shown in the status line, and
   * the frame stays open because nothing here disposes it. Any other code logs out and ends the
   * program.
   */
  public void this_windowClosing(Object o) {
    int uact = parent.act.action;
    // 1 = check out, 2 = check in
    if (uact == 1 || uact == 2) {
      String a = "(BUG!)";
      if (uact == 1)
        a = "out";
      else if (uact == 2)
        a = "in";
      // With action 1 this reads "Can't exit: Check out in progress."
      String msg = "Can't exit: Check " + a + " in progress.";
      System.out.println(msg);
      parent.act.status(msg);
    }
    else {
      System.out.println("Exiting.");
      parent.act.logout();
      System.exit(0);
    }
  }

  protected void processWindowEvent(WindowEvent e) {
    // The superclass call comes first so that registered window listeners still receive the event.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      this_windowClosing(null);
    }
  }

  /**
   * Shows the Options menu at the click point, relative to the source component. Nothing shows
   * until both parent.basedir and parent.server are non-empty, and nothing shows while
   * parent.act.running is set.
   */
  void popup(Component c, MouseEvent e) {
    // If no directory, no server, do not allow options.
    if (parent.basedir.equals(""))
      return;
    if (parent.server.equals(""))
      return;
    // isMetaDown is true for the right button, which covers events where isPopupTrigger is false.
    if ((e.isPopupTrigger() || e.isMetaDown()) && !parent.act.running)
      popupMenu1.show(c, e.getX(), e.getY());
  }

  /**
   * Set initial size of the main window.
   */
  void initsize() {
    int ToPack = 0;
    Dimension da = act.getSize();
    Dimension d2 = p2.getSize();
    // Width is act plus the picture plus 20, and height is the picture plus 40. Both need act and
    // p2 to be sized already, otherwise the window comes out 20 by 40.
    int w = da.width + d2.width + 20;
    int h = d2.height + 40;
    if (ToPack != 0)
      this.pack(); // resize window automatically to fit its contents.
    else
      this.validate();
    // Always center the frame.
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // The size is clamped to the screen and then centered: act 500 wide and a 200x300 picture give
    // 720x340, placed at 152,214 on 1024x768.
    if (h > d.height)
      h = d.height;
    if (w > d.width)
      w = d.width;
    this.setLocation((d.width - w) / 2, (d.height - h) / 2);
    this.setSize(new Dimension(w, h));
    this.setVisible(true);
    this.repaint();
  }

  /**
   * Runs the second authentication; only on success is the current session logged out and the
   * actions object rebuilt with dir 0.
   */
  void reauth2() {
    if (parent.act.doauth2()) {
      // Seems to login OK, redo main screen:
      parent.act.logout();
      reauth(0);
    }
  }

  /**
   * Replaces parent.act with a new actions object that carries the old one's credentials, flags
   * and auth frame, so all of them must be read before the assignment. The refresh setting comes
   * from the work area's checkbox, not from the old object.
   */
  void reauth(int dir) {
    String user = parent.act.user;
    String pass = parent.act.pass;
    String usrkey = parent.act.usrkey;
    String hashpass = parent.act.hashpass;
    boolean debug_mode = parent.act.debug_mode;
    boolean some_zones = parent.act.some_zones;
    boolean refresh_box = act.cx1.getState();
    boolean once_off_refresh = parent.act.once_off_refresh;
    auth_frame auth1 = parent.act.auth1;
    parent.act = new actions(parent, user, pass, usrkey, debug_mode, some_zones, dir, refresh_box, hashpass, once_off_refresh, auth1);
  }

}
