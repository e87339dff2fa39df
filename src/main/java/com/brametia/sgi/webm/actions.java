/*
 * Keeps a local directory tree under a base directory in step with web zones on a server, using
 * its own request protocol over a plain TCP socket. Buttons, menu items and the zone selector
 * become numeric action codes: new_thread stores the code in the shared action field and either
 * starts a daemon worker that calls run(), or, when an action is already pending, runs the new one
 * inline on the calling thread. run() dispatches to the action_* methods and then clears action,
 * running and pausing, so a queued another_action can start. Each network step opens a fresh
 * connection through make_connection, sends AUTH (plus AUTH1 when the server version is above the
 * base), then one command such as ZONES, STAT, CHKIN or CHKOUT through dirlist_rmt, and exchanges
 * lists. get_zones has to succeed first, because it fills the zone arrays and selected_text that
 * svr_site, svr_zone and clnt_path read.
 */
package com.brametia.sgi.webm;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;

public class actions implements Runnable
{
String BUILD = "100";
/**
 * Version text shown in the About box, e.g. "V1R6M6.100" with the BUILD value above.
 */
String client_version = "V1R6M6."+BUILD;
/**
 * Default port; make_connection overwrites it when the server string carries ":port", and the new
 * value stays for every later connection.
 */
int port = 43808;
int BASE_SERVER_VERSION = 64;
/**
 * Replaced by the version the server reports to get_zones; a value above the base enables AUTH1,
 * LOGIN and LOGOUT, and a value of at least server_supports_GETSSN enables GETSSN and GETERR.
 */
int server_version = BASE_SERVER_VERSION;
int server_supports_GETSSN = BASE_SERVER_VERSION + 3;
/**
 * Last reason text from the server or the local dirlist; zone_status treats a leading "*" as a
 * failure and shows the rest.
 */
String why = "";
String user = "";
String pass = "";
/**
 * Recomputed from pass and the server's hashval after each AUTH; it then replaces the user name on
 * the request object for the main command.
 */
String hashpass = "";
SHAinfo sha_info = new SHAinfo();
String username = "";
/**
 * Session key from getssn, sent with CHKIN/CHKOUT and later with GETERR so the server can report
 * this session's error.
 */
String ssnkey = "";
/**
 * The chosen zone as shown in the selector: one marker character, then "site - zone", e.g. "*SITEA
 * - LIVE"; svr_site and svr_zone parse it.
 */
String selected_text = "";
/**
 * Copied from the last STAT reply; checkin and checkout read it as 0 never used, 1 checked out, 2
 * check-in running, 3 check-out running, and warning also reports 4 and other values.
 */
int zone_state = 0;
boolean bad_connect = false;
/**
 * Set by menuItem3; the next doauth2 then reads the server and base directory to use from
 * webmst.ini.
 */
boolean next_server_sel = false;
NewFrame1 frame = null;
auth_frame auth1 = null;
warn_frame warn1 = null;
upgd_frame upgd1 = null;
upgd_frame upgd2 = null;
String basedir = "c:/websites";
String server = "";
String cmdline_user = "";
String cmdline_pass = "";
String cmdline_cmd = "";
/**
 * Raw zone list from the last rebuild; an identical new list keeps the arrays and only reloads the
 * saved selection.
 */
String old_zonelist = "";
/**
 * zones_array, zone_codes_array and zone_desc_array share one index per zone-list line: display
 * text, 30-character code (site in its first 15 characters, zone after) and description.
 */
String[] zones_array;
String[] zone_codes_array;
String[] zone_desc_array;
String default_site = "";
String default_zone = "";
URL server_url;
Tinifile user_ini = null;
Tinifile global_ini = null;
filer filer_obj = null;
Thread Thread1 = null;
/**
 * Pending action code, 1 to 13 as dispatched in run(); 0 means idle, and new_thread(int) only
 * starts a worker when it is 0.
 */
int action = 0;
int zone_count = 0;
/**
 * Written by the event thread through b1b2act and read by the worker in hold(), hence volatile.
 */
volatile boolean pausing = false;
/**
 * Guards run() against being entered twice; every inline caller clears it right before calling
 * run().
 */
boolean running = false;
boolean list_closed = false;
/**
 * True when at least one zone reached the selector; it decides between idle control state 0 and
 * the all-disabled state 9.
 */
boolean some_zones = false;
boolean debug_mode = true;
/**
 * True until the first authentication finishes; while set, debug text is buffered instead of
 * listed, and a command-line run closes the window after its first action.
 */
boolean first_time = true;
/**
 * Debug text kept while debug output is hidden, trimmed to its last 5000 characters before each
 * append; menuItem4 replays it.
 */
String debugs = "";
/**
 * Set by the Refresh button so one check-in behaves as a refresh (CHKIN1 and "Refresh" wording)
 * without the checkbox; action_finish_checkin clears it.
 */
boolean once_off_refresh = false;
boolean once_size = true;
webm parent = null;
String usrkey = "";
int zllen = 0;
/**
 * Action to start once the current one has finished; run() consumes it exactly once.
 */
int another_action = 0;
String prelog_str = "";
/**
 * Local path of the file named in the last server error, from parse_error_file; each button clears
 * it before starting.
 */
String error_file = "";
/**
 * Transfer list from the last real transfer; the finishing check-out pass looks up entries in it
 * to find where the failed file stood.
 */
String dlxfr = "";

	/**
	 * Minimal setup: takes the parent's frame and lets jbInit read the settings and start the
	 * first action.
	 */
	public actions(webm parent)
	{
		this.parent = parent;
		this.frame = parent.frame;
		try {jbInit();} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Carries credentials, user key, debug flag and queued action over from an earlier session so
	 * jbInit can start re-authentication without asking again.
	 */
	public actions(webm parent, String u, String p, String usr, boolean dbg, boolean sz, int anact, boolean refresh_box, String hp, 
	  boolean oft, auth_frame auth1)
	{
		this.parent = parent;
		this.frame = parent.frame;
		this.auth1 = auth1;
		user = u;
		pass = p;
		hashpass = hp;
		usrkey = usr;
		debug_mode = dbg;
		some_zones = sz;
		another_action = anact;
		once_off_refresh = oft;
		// The checkbox is restored before jbInit, because the action jbInit starts may read it.
		frame.act.cx1.setState(refresh_box);
		try {jbInit();} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Copies base directory, server and command-line arguments from the parent and creates the
	 * base directory. A still-visible start-up frame marks the first start, which opens the login
	 * dialog (action 11); otherwise first_time is cleared and action 3 reuses the stored
	 * credentials.
	 */
	void jbInit() throws Exception
	{
		basedir = parent.basedir;
		server = parent.server;
		cmdline_user = parent.cmdline_user;
		cmdline_pass = parent.cmdline_pass;
		cmdline_cmd  = parent.cmdline_cmd;
		make_dirs(basedir);

		if (parent.initfr != null)
		{
			parent.initfr.setVisible(false);
			parent.initfr = null;
		}
		else
			first_time = false;
		// Nothing starts while the base directory or server is empty, or once prelog text has been
		// collected.
		if (!basedir.equals("") && !server.equals("") && prelog_str.equals(""))
		{
			// forced is true, so any stale pending code is dropped and a worker thread is always
			// started.
			if (first_time)
				new_thread(11,true);
			else
				new_thread(3,true);
		}
	}

	/**
	 * Remembers the current site and zone in the per-user ini so load_site_zone can restore the
	 * selection; skipped before login creates that file.
	 */
	void save_site_zone()
	{
		if (user_ini == null)
			return;
		user_ini.set("DefaultSite",svr_site());
		user_ini.set("DefaultZone",svr_zone());
	}

	/**
	 * Reads the saved site and zone and falls back, field by field, to the first zone code.
	 * Example: code "SITEA          LIVE" gives site "SITEA" (characters 0-15, trimmed) and zone
	 * "LIVE".
	 */
	void load_site_zone()
	{
		String default_entry = "";
		if (user_ini == null)
			return;
		default_site = user_ini.get("DefaultSite");
		default_zone = user_ini.get("DefaultZone");
		// Without a zone list the 30-space default lets both substrings succeed and trim to "".
		try {default_entry = zone_codes_array[0];}
		  catch (Exception e) {default_entry = "                              ";}
		if (default_site.equals(""))
			default_site = default_entry.substring(0,15).trim();
		if (default_zone.equals(""))
			default_zone = default_entry.substring(15).trim();
		// The marker from get_state makes the built text equal the selector entry, so the select
		// call matches it.
		set_site_zone(default_site,default_zone,get_state(default_site,default_zone));
	}

	/**
	 * Finds the zone whose code splits into the given site and zone and returns the first
	 * character of its display text (" ", "*" or "+"); codes of 15 characters or fewer have no
	 * zone part and are skipped. Returns " " when nothing matches or the arrays are shorter than
	 * zone_count.
	 */
	String get_state(String s, String d)
	{
		try
		{
			for (int i = 0; i < zone_count; i++)
				if (zone_codes_array[i].length() > 15)
					if (zone_codes_array[i].substring(0,15).trim().equals(s))
						if (zone_codes_array[i].substring(15).trim().equals(d))
							return zones_array[i].substring(0,1);
			return " ";
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return " ";
		}
	}

	void set_site_zone(String s, String d, String state)
	{
		// Example: state "*", site "SITEA ", zone "LIVE" give "*SITEA - LIVE".
		String svr_site_zone = state+s.trim()+" - "+d.trim();
		frame.act.choice1.select(svr_site_zone);
		// selected_text is set directly as well, so svr_site and svr_zone work even when no
		// selector item matched.
		select_item(svr_site_zone);
		frame.setTitle("BusinessLink/WEBMASTER ("+svr_site()+" - "+svr_zone_desc()+" on "+server+")");
	}

	/**
	 * Text between the marker character and the first " - ": "*SITEA - LIVE" gives "SITEA"; ""
	 * when there is no separator.
	 */
	String svr_site()
	{
		int i = selected_text.indexOf(" - ");
		String site = "";
		if (i == -1)
			return "";
		try {site = selected_text.substring(1,i);}
		  catch (Exception e) {}
		return site;
	}

	/**
	 * Text after the first " - ": "*SITEA - LIVE" gives "LIVE".
	 */
	String svr_zone()
	{
		int i = selected_text.indexOf(" - ");
		String zone = "";
		if (i == -1)
			return "";
		try {zone = selected_text.substring(i+3);}
		  catch (Exception e) {}
		return zone;
	}

	/**
	 * Matches display texts while ignoring the marker, so "+SITEA - LIVE" finds "*SITEA - LIVE".
	 * With no match the loop ends with i equal to the array length, the lookup throws, and "" is
	 * returned.
	 */
	String svr_zone_desc()
	{
		int i = 0;
		String zone = "";
		if (zones_array == null)
			return zone;
		loop: for (i = 0; i < zones_array.length; i++)
		{
			try
			{
				if (zones_array[i].substring(1).equals(selected_text.substring(1)))
					break loop;
			}
			catch (Exception e) {}
		}
		try {zone = zone_desc_array[i];}
		  catch (Exception e) {}
		return zone;
	}

	/**
	 * Local folder of the selected zone, e.g. "c:/websites/SITEA/LIVE/", created on demand; the
	 * trailing slash lets callers append relative names directly. With no selection it is the bare
	 * base directory.
	 */
	String clnt_path()
	{
		String svr_site = svr_site();
		String svr_zone = svr_zone();
		if (svr_site.equals("") || svr_zone.equals(""))
			return basedir;
		String dir = basedir+"/"+svr_site+"/"+svr_zone+"/";
		make_dirs(dir);
		return dir;
	}

	/**
	 * Rebuilds the selector and gives the current zone a new marker ("*" after a check-out or
	 * refresh, " " after a check-in). The entry in zones_array is changed in place, so later
	 * get_state calls see the new marker.
	 */
	void refresh_zonelist(String insert_at_start)
	{
		String svr_site_zone = svr_site()+" - "+svr_zone();
		String mod_site_zone = insert_at_start+svr_site()+" - "+svr_zone();
		choice_clear();
		try
		{
			for (int i = 0; i < zone_count; i++)
			{
				if (zones_array[i].length() > 0)
				{
					try
					{
						if (zones_array[i].substring(1).equals(svr_site_zone))
							zones_array[i] = mod_site_zone;
					}
					catch (Exception e) {}
					frame.act.choice1.addItem(zones_array[i]);
				}
			}
			frame.act.choice1.select(mod_site_zone);
			select_item(mod_site_zone);
		}
		catch (ArrayIndexOutOfBoundsException e) {}
	}

	/**
	 * Picks a zone by name for a command line; when several entries match the last one wins, and
	 * the choice is saved either way.
	 */
	void select_site_zone(String site, String zone)
	{
		String svr_site_zone = site+" - "+zone;
		try
		{
			for (int i = 0; i < zone_count; i++)
			{
				if (zones_array[i].length() > 0)
				{
					try {if (zones_array[i].substring(1).equals(svr_site_zone)) select_item(i);}
					  catch (Exception e) {}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {}
		save_site_zone();
	}

	void select_item()
	{
		select_item(frame.act.choice1.getSelectedIndex());
	}

	void select_item(String s)
	{
		selected_text = s;
	}

	/**
	 * An index beyond the array, a null slot (a skipped zone-list line) or an empty entry all
	 * clear the selection, so svr_site then returns "".
	 */
	void select_item(int i)
	{
		if (zones_array.length <= i)
		{
			select_item("");
			return;
		}
		if (zones_array[i] == null)
		{
			select_item("");
			return;
		}
		if (zones_array[i].length() > 0)
			select_item(zones_array[i]);
		else
			select_item("");
	}

/**
 * Runs the pending action on the worker thread.
 */
	public void run()
	{
		// Inline callers clear running before calling, so this guard only blocks a second entry
		// while an action is underway.
		if (!running)
		{
			running = true;
			frame.act.pr1.setValue(0);
			frame.act.pr1.hidePct();
			// Also creates the local zone folder as a side effect.
			if (clnt_path()=="")
			{
				status("Invalid selection!");
				Thread1.stop();
				Thread1 = null;
			}
			if (action == 1)
				action_checkout();
			else if (action == 2)
				action_checkin();
			else if (action == 3)
				action_doauth();
			else if (action == 4)
				action_status();
			else if (action == 5)
				action_finish_checkin(1);
			else if (action == 6)
				action_zones();
			else if (action == 7)
				action_finish_checkout(1);
			else if (action == 8)
				action_logout();
			else if (action == 9)
				action_finish_checkin(0);
			else if (action == 10)
				action_finish_checkout(0);
			else if (action == 11)
				action_authdialog();
			else if (action == 12)
				parent.frame.reauth2();
			else if (action == 13)
				action_getzone();
			// mode is always 0, so afterwards the controls go idle when zones exist and stay fully
			// disabled (9) otherwise.
			int mode = 0;
			set_controls_state(some_zones ? mode : 9);
			// Only transfer-related actions beep; status, zone and login actions finish silently.
			if (action == 1 || action == 2 || action == 5 || action == 7 || action == 9 || action == 10 || action == 13)
				if (parent.beep)
					frame.getToolkit().beep();
			// The pending code must be 0 before do_action below, because new_thread(int) ignores
			// requests while one is pending.
			action = 0;
			running = false;
			pausing = false;
			Thread1 = null;
			// A command-line run closes the window after its first completed action; first_time is
			// cleared so this happens once.
			if (!cmdline_cmd.equals("") && first_time)
			{
				first_time = false;
				frame.this_windowClosing(null);
			}
			int act = another_action;
			another_action = 0;
			if (act != 0)
				do_action(act);
		}
	}

	/**
	 * Sets label, tooltip and enabled flag for b1 and b2, then the enabled flags of b3, the
	 * refresh checkbox, the zone selector and b4 in that order.
	 */
	void set_all_controls(String b1,String b1a,boolean b1b,String b2,String b2a,boolean b2b,String b3,String b3a,boolean b3b, boolean cx1a,boolean choice1a,boolean b4a)
	{
		frame.b1.setLabel(b1);
		frame.b1.setToolTipText(b1a);
		frame.b1.setEnabled(b1b);
		frame.b2.setLabel(b2);
		frame.b2.setToolTipText(b2a);
		frame.b2.setEnabled(b2b);
		frame.b3.setEnabled(b3b);
		frame.b4.setEnabled(b4a);
		frame.act.cx1.setEnabled(cx1a);
		frame.act.choice1.setEnabled(choice1a);
	}

	/**
	 * Control states: 0 idle; 1 check-out running (b1 Cancel, b2 Pause); 2 check-in running (b1
	 * Pause, b2 Cancel); 3 and 4 the same labels disabled while finishing; 5 everything but the
	 * list disabled; 6 and 7 paused with Resume; 8 re-enables b1 and b2 only; 9 idle labels all
	 * disabled.
	 */
	void set_controls_state(int which)
	{
		String out = "Check Out";
		String out1 = "Replace contents of local web zone with contents of server web zone.";
		String in = "Check In";
		String in1 = "Replace contents of server web zone with contents of local web zone.";
		String cancel = "Cancel";
		String pause = "Pause";
		String resume = "Resume";
		String meg1 = " to free up bandwidth.";
		String refresh = " Refresh   ";
		String refresh1 = "Refresh (auto Check-out following Check-in)";
		// The log list stays usable in every state.
		frame.act.li1.setEnabled(true);

		if (which == 0)
			set_all_controls(out, out1, true, in,  in1, true, refresh, refresh1, true, false, true, true);
		else if (which == 1)
			set_all_controls(cancel,  cancel+" "+out, true,  pause,  pause+" "+out+meg1, true, refresh, refresh1, false, false, false, false);
		else if (which == 2)
			set_all_controls(pause,   pause+" "+in+meg1, true, cancel,   cancel+" "+in, true, refresh, refresh1, false, false, false, false);
		else if (which == 3)
			set_all_controls(cancel,  cancel+" "+out, false, pause,  pause+" "+out+meg1, false, refresh, refresh1, false, false, false, false);
		else if (which == 4)
			set_all_controls(pause,   pause+" "+in+meg1, false, cancel,   cancel+" "+in, false, refresh, refresh1, false, false, false, false);
		else if (which == 5)
		{
			frame.b1.setEnabled(false);
			frame.b2.setEnabled(false);
			frame.b3.setEnabled(false);
			frame.b4.setEnabled(false);
			frame.act.choice1.setEnabled(false);
		}
		else if (which == 6)
			set_all_controls(cancel,  cancel+" "+out, true,   resume, resume+" "+out, true,  refresh, refresh1, false, false, false, false);
		else if (which == 7)
			set_all_controls(resume,  resume+" "+in,  true,   cancel, cancel+" "+in,  true, refresh, refresh1, false, false, false, false);
		else if (which == 8)
		{
			frame.b1.setEnabled(true);
			frame.b2.setEnabled(true);
		}
		else if (which == 9)
			set_all_controls(out, out1, false, in, in1, false, refresh, refresh1, false, false, false, false);
	}

	void list_clear()
	{
		if (frame.act.li1.getItemCount() > 0)
			frame.act.li1.removeAll();
	}

	void choice_clear()
	{
		if (frame.act.choice1.getItemCount() > 0)
			frame.act.choice1.removeAll();
	}

	/**
	 * Runs a full check-out, then the finishing pass with result 0 or 2 (failed). A server-side
	 * error from GETERR marks the run failed even when the transfer itself succeeded.
	 */
	void action_checkout()
	{
		String err = "";
		if (get_zones(false))
		{
			set_controls_state(1);
			console_status("checkout: '"+svr_site()+"/"+svr_zone()+"'");
			boolean success = checkout(true,false,false);
			err = geterr();//List error from server if applicable
			if (!err.equals(""))
			{success = false;status("Server error: "+err,true);}
			int res = 0;
			if (!success)
				res = 2;
			action_finish_checkout(res);
		}
		// If the zone list could not be loaded, or no error was found above, the server is asked
		// once more so an error from a rejected request is still shown.
		if (err.equals(""))// reget error!
		{
			err = geterr();//List error from server if applicable
			if (!err.equals(""))
			{status("Server error: "+err,true);}
		}
	}

	/**
	 * Same as check-out but passes getonly, which adds the "1" flag to the request, skips the
	 * other-user check-out warning and makes the finishing message read "Get zone".
	 */
	void action_getzone()
	{
		String err = "";
		if (get_zones(false))
		{		
			set_controls_state(1);
			console_status("get zone: '"+svr_site()+"/"+svr_zone()+"'");
			boolean success = checkout(true,false,true);
			err = geterr();//List error from server if applicable
			if (!err.equals(""))
			{success = false;status("Server error: "+err,true);}
			int res = 0;
			if (!success)
				res = 2;
			action_finish_checkout(res,true);
		}
		if (err.equals(""))// reget error!
		{
			err = geterr();
			if (!err.equals(""))
			{status("Server error: "+err,true);}
		}
	}

	/**
	 * Same pattern for check-in; the finishing pass re-reads the zone state and updates
	 * timestamps.
	 */
	void action_checkin()
	{
		String err = "";
		if (get_zones(false))
		{
			set_controls_state(2);
			console_status("checkin: '"+svr_site()+"/"+svr_zone()+"'");
			boolean success = checkin();
			err = geterr();
			if (!err.equals(""))
			{success = false;status("Server error: "+err,true);}
			int res = 0;
			if (!success)
				res = 2;
			action_finish_checkin(res);
		}
		if (err.equals(""))// reget error!
		{
			err = geterr();//List error from server if applicable
			if (!err.equals(""))
			{status("Server error: "+err,true);}
		}
	}

	/**
	 * After a successful login dialog, runs authentication (action 3) inline on this thread;
	 * running is cleared so run() accepts the nested call.
	 */
	void action_authdialog()
	{
		if (doauth2())
		{
			set_state_field("");
			status("Connecting...");
			action = 3; //ACTION_DOAUTH
			running = false;
			run();
		}
	}

	/**
	 * Loads the zones with bid true, which also performs LOGIN on newer servers, then shows the
	 * zone status. A command-line login then runs the parsed command inline, or closes the window
	 * on failure.
	 */
	void action_doauth()
	{
		boolean success = false;
		if (auth1 == null)
		{
			// Used when no login dialog ran (re-authentication with stored credentials);
			// auth1.user is read by later AUTH1 requests.
			auth1 = new auth_frame(frame);
			auth1.pack();
			auth1.user = user;
			auth1.pass = pass;
		}
		if (user_ini == null)
			user_ini = new Tinifile(basedir,user+".ini");
		success = get_zones(true);
		if (success)
		{
			if (zone_status(false))
				status("Ready.");
		}
		if (!cmdline_user.equals(""))
		{
			cmdline_user = "";
			if (!success)
			{
				Thread1 = null;
				frame.this_windowClosing(null);
				return;
			}
			running = false;
			action = parse_cmd(cmdline_cmd);
			run();
		}
		// The first login switches debug output off and shows any prelog text; the list is cleared
		// only if the server was reached.
		if (first_time)
		{
			debug_mode = false;
			first_time = false;
			if (!bad_connect)
				list_clear();
			show_prelog();

		}
	}

	/**
	 * Locks the controls, optionally switches to the next server from webmst.ini, then shows the
	 * login. On the first start a failed login closes the window, and success shows the main
	 * window unless a command line is running.
	 */
	boolean doauth2()
	{
		set_controls_state(5);
		if (next_server_sel)
		{
			next_server_sel = false;
			debug("Reading server list...");
			global_ini = new Tinifile(basedir,"webmst.ini");
			// The values are written back so the file keeps explicit entries even when they were
			// missing and defaults were used.
			server = parent.server = global_ini.get("next_server",server);
			basedir = parent.basedir = global_ini.get("next_basedir",basedir);
			global_ini.set("next_server",server);
			global_ini.set("next_basedir",basedir);
		}
		boolean authenticated = authenticate();
		if (first_time)
		{
			if (!authenticated)
			{
				Thread1 = null;
				frame.this_windowClosing(null);
				return false;
			}
			if (cmdline_cmd.equals(""))
			{	frame.initsize();
				frame.setVisible(true);}
			else
				frame.setVisible(false);
		}
		return authenticated;
	}

	/**
	 * Refreshes the zone list and the state of the selected zone; used when the selection changes.
	 */
	void action_status()
	{
		boolean status = false;
		if (get_zones(false))
		{
			status = zone_status(false);
			if (status)
				status("Ready.");
		}
	}

	void action_finish_checkout(int res)
	{
		action_finish_checkout(res,false);
	}

	/**
	 * Finishing pass after a check-out: res 0 complete, 1 cancelled, 2 failed. The action code is
	 * set to the matching finish code so a repeated button press sees it. A list-only check-out
	 * (copy_files false, list_all true) updates local timestamps, then the status is re-read
	 * before the message.
	 */
	void action_finish_checkout(int res, boolean zexec)
	{
			String res_desc = "complete";
			action = 10; //ACTION_FINISH_CHECKOUT0
			if (res == 1)
			{
				res_desc = "cancelled";
				action = 7; //ACTION_FINISH_CHECKOUT1
			}
			else if (res == 2)
				res_desc = "failed";
			set_controls_state(3);
			if (get_zones(false) && checkout(false,true,false) && zone_status(false))
			{
				String pre = "Check out ";
				if (frame.act.cx1.getState() || once_off_refresh)
					pre = "Refresh ";
				else
					if (zexec)
						pre = "Get zone ";
				status(pre+res_desc+".",true);
				// Zone markers are updated only when the parent shows zone states, and not after a
				// get-zone.
				if (parent.zonsts && !zexec)
					refresh_zonelist("*");
				if (!list_closed)
				{
					if (filer_obj != null)
						filer_obj.closelist();
					list_closed = true;
				}
			}
			frame.act.pr1.setValue(0);
			frame.act.pr1.hidePct();
			set_controls_state(0);
	}

	/**
	 * Finishing pass after a check-in, with the same result codes; a refresh rewrites markers only
	 * on success, a plain check-in always resets the marker to " ".
	 */
	void action_finish_checkin(int res)
	{
		action = 9; //ACTION_FINISH_CHECKIN0
		String res_desc = "complete";
		if (res == 1)
		{
			res_desc = "cancelled";
			action = 5;
		}
		else if (res == 2)
			res_desc = "failed";
		set_controls_state(4);
		if (get_zones(false) && checkout(false,true,false) && zone_status(false))
		{
			if (frame.act.cx1.getState() || once_off_refresh)
			{
				once_off_refresh = false;
				status("Refresh "+res_desc+".",true);
				if (parent.zonsts && res == 0)
					refresh_zonelist("*");
			}
			else
			{
				status("Check in "+res_desc+".",true);
				if (parent.zonsts)
					refresh_zonelist(" ");
			}
			if (!list_closed)
			{
				if (filer_obj != null)
					filer_obj.closelist();
				list_closed = true;
			}
		}
		frame.act.pr1.setValue(0);
		frame.act.pr1.hidePct();
		set_controls_state(0);
	}

	/**
	 * Reloads the zone list from the menu; controls stay locked until the status comes back.
	 */
	void action_zones()
	{
		set_controls_state(5);
		if (get_zones(false))
			if (zone_status(false))
				status("Ready.");
	}

	/**
	 * Sends LOGOUT with the user key; if refused, retries once with an empty key before showing
	 * the reason.
	 */
	void action_logout()
	{
		ConnectInfo connectinfo = new ConnectInfo();
		if (!make_connection(connectinfo,"logout()"))
			return;
		dirlist_rmt remote = new dirlist_rmt("",connectinfo.in, connectinfo.out, user);
		remote.usrkey = usrkey;
		remote.user = auth1.user.trim();
		if (!remote.sendreq("LOGOUT","","",false))
		{
			remote.usrkey = "";
			if (!remote.sendreq("LOGOUT","","",false))
				status(remote.why);
		}
		connectinfo.close();
	}

	void b1_actionPerformed(ActionEvent e)
	{
		error_file = "";
		b1b2act(1, 7, 2, 2, 7, "Check ", "out", 1);
	}

	void b2_actionPerformed(ActionEvent e)
	{
		error_file = "";
		b1b2act(2, 5, 1, 1, 6, "Check ", "in", 2);
	}

	/**
	 * Shared handler for b1, b2 and b4. Parameters: the action this button cancels, the finish
	 * action that cancel starts, the action this button pauses, and the control states for
	 * resuming and pausing. Example, b2 during a check-out (1): b2 is Pause, so state 6 shows
	 * Resume; pressed again it returns to state 1.
	 */
	void b1b2act(int b1action1,int b1action2,int b1action3,int resume1,int pause1, String prefix, String suffix, int start_action)
	{
		int CURRENT_ACTION = action;
		// A get-zone run is handled like a check-out for cancel and pause.
		if (CURRENT_ACTION == 13)
			CURRENT_ACTION = 1;
		// A running status request (4) may be replaced by a new transfer.
		if (!running || CURRENT_ACTION == 4)
		{
			status(prefix+suffix+" starting...");
			list_clear();
			set_controls_state(5);
			new_thread(start_action, false);
		}
		else if (CURRENT_ACTION == b1action1)
		{
			status(prefix+suffix+" cancelled.  Updating status...",true);
			// forced true drops the running code, so new_thread(int) stops the worker and starts
			// the finish action on a new thread.
			new_thread(b1action2, true);
		}
		else if (CURRENT_ACTION == b1action3)
		{
			if (pausing)
			{
				set_controls_state(resume1);
				// notifyAll needs the monitor of this, the same one hold() waits on.
				synchronized (this) {pausing = false; notifyAll();}
			}
			else {
				set_controls_state(pause1);
				pausing = true;
			}
		}
		else
		{
			// Any other combination: the forced call with code 0 stops the worker without starting
			// a new one.
			new_thread(0, true);
			if (!list_closed)
			{
				if (filer_obj != null)
					filer_obj.closelist();
				list_closed = true;
			}
			set_controls_state(some_zones ? 0 : 9);
			status("Cancelled.",true);
		}
	}

	/**
	 * Called by the worker between blocks of a transfer: waits, holding no other lock, while the
	 * transfer is paused. Resume wakes it; Cancel stops the thread.
	 */
	synchronized void hold()
	{
		while (pausing)
			try {wait();}
			catch (InterruptedException e) {}
	}

	void b3_actionPerformed(ActionEvent e)
	{
		error_file = "";
		// A refresh is a check-in with once_off_refresh set, so b3 reuses the check-in path and
		// button mapping.
		once_off_refresh = true;
		b2_actionPerformed(e);
	}

	void b4_actionPerformed(ActionEvent e)
	{
		error_file = "";
		// Uses b1's mapping with start action 13.
		b1b2act(1, 7, 2, 2, 7, "Get ", "zone", 13);
	}

	/**
	 * Runs the check-in on a new connection and closes its streams and socket afterwards; any
	 * exception is printed and gives false.
	 */
	boolean checkin()
	{
		boolean success = false;
		ConnectInfo connectinfo = new ConnectInfo();
		list_closed = false;
		try
		{
		success = checkin(connectinfo);
		if (connectinfo.in != null) connectinfo.in.close();
		if (connectinfo.out != null) connectinfo.out.flush();
		if (connectinfo.out != null)connectinfo.out.close();
		if (connectinfo.cltskt != null) connectinfo.cltskt.close();
		}
		catch (Exception e)
		{
			System.out.println("checkin() caught exception:");
			e.printStackTrace();
			debug("checkin() caught exception "+e);
		}
		return success;
	}

	/**
	 * Protocol order: STAT for the current state, optional conflict warning, AUTH (which supplies
	 * the hash salt), AUTH1 on newer servers, GETSSN, then CHKIN or CHKIN1 with the session key.
	 * The local list is sent, the server answers with the files to upload and then with the files
	 * it removed; the uploads follow on the same connection.
	 */
	boolean checkin(ConnectInfo connectinfo)
	{
		boolean has_errors = false;
		String the_dlist_str;
		zone_status(false);
		if (svr_site().equals(""))
			return false;
		// A true result from warning means cancel; in command-line mode warning always returns
		// true, so a conflicting check-in is never forced there.
		if (zone_state == 0 || // Never checked out/in
		   (zone_state == 1 && !username.equals(user)) || // Checked out by another user
		   (zone_state == 2 && !username.equals(user)) || // Check-in in progress
		   (zone_state == 3)) // Check-out in progress
		{
			debug("Warning...");
			set_controls_state(5);
			if (warning(false))
			{
				action = 0;
				status("Check in cancelled.",true);
				return false;
			}
		}
		set_state_field("");
		if (!make_connection(connectinfo,"checkin()"))
			return false;
		debug("Generating local dirlist...");
		dirlist local_dir = new dirlist(svr_site(),svr_zone(),clnt_path(),basedir,false);
		if (local_dir.failed)
		{
			why = local_dir.reason;
			status(why);
			return false;
		}
		dirlist_rmt remote;
		remote = new dirlist_rmt(local_dir.toString(),connectinfo.in, connectinfo.out, user);
		if (!remote.sendreq("AUTH","","",false))
		{
			why = remote.why;
			zone_status(true);
			return false;
		}
		hashpass = hash(pass,remote.hashval);
		if (server_version > BASE_SERVER_VERSION)
		{
			remote.usrkey = usrkey;
			remote.user = auth1.user.trim();
			if (!remote.sendreq("AUTH1","","",false))
			{
				why = remote.why;
				zone_status(true);
				return false;
			}
		}
		ssnkey = getssn(connectinfo);
		// From here on the hashed password stands in for the user name on each request.
		remote.user = hashpass;
		if (!(frame.act.cx1.getState() || once_off_refresh))
		{
			if (!remote.sendreq("CHKIN",svr_site(),svr_zone(),false,ssnkey))
			{
				status(remote.why);
				return false;
			}
		}
		else
		{
			if (!remote.sendreq("CHKIN1",svr_site(),svr_zone(),false,ssnkey))
			{
				status(remote.why);
				return false;
			}
		}
		debug("Sending local dirlist to server...");

		remote.sendlist();

		debug("Waiting for final dirlist from server...");
		int sendlist_len = remote.get_list_len();
		String sendlist_str = "";
		if (sendlist_len > 0)
		{
			debug("Reading final dirlist from server...");
			sendlist_str = remote.rcvlist(sendlist_len);
		}
		dlxfr = sendlist_str;
		dirlist_rmt rm1;

		rm1 = new dirlist_rmt("", connectinfo.in, connectinfo.out, hashpass);
		debug("Waiting for remote delete list from server...");
		int rm1_len = rm1.get_list_len();
		if (rm1_len > 0)
		{
			debug("Reading remote delete list from server...");
			the_dlist_str = rm1.rcvlist(rm1_len);
		}
		else 
			the_dlist_str = "";
		String the_delete_list;
		// Server-side removals are only logged and counted for progress; nothing local changes
		// here.
		lines del_list = new lines(the_dlist_str);
		filer_obj = new filer(del_list.count(), frame.act.pr1, basedir);
		if (del_list.toString().length() > 0)
		{
			boolean all_deleted = true;
			the_delete_list = del_list.next();
			do
			{
				if (the_delete_list != null && !the_delete_list.equals(""))
				{
					String rem_file = "";
					// The file name starts at character 2 of each line.
					try {rem_file = the_delete_list.substring(2);}catch(Exception e){}
					status(rem_file+" removed (server)");
					log("DEL-> "+filer.fileof(rem_file));
					if (all_deleted)
						all_deleted=false;
					filer_obj.incstat();
				}
				the_delete_list = del_list.next();
			} while (the_delete_list != null && !the_delete_list.equals(""));
			if (all_deleted)
				log("No server files deleted.");
		}
		else
			log("No server files deleted.");
		// Progress for the upload is measured in bytes, so a new filer replaces the one used for
		// counting removals.
		filer_obj = new filer(remote.totalBytes(), frame.act.pr1, basedir);
		boolean none_sent = true;
		String oline;
		lines r_list = new lines(sendlist_str);
		int r_list_len = sendlist_str.length(); int counted = 0;
		if (sendlist_str.length() > 0)
		{
			oline = r_list.next();
			do
			{
				// Only lines starting with a space are uploaded; layout: size in characters 1-21,
				// relative name from character 37.
				if (oline != null && oline.startsWith(" "))
				{
					if (!oline.equals("") && oline.length() > 37)
					{
						int fsize = -1;
						try {fsize = new Integer(oline.substring(1,21).trim()).intValue();}catch(Exception e){}
						// An unreadable size ends the upload loop without marking an error.
						if (fsize == -1)
							break;
						String filename = new StringBuffer().append(clnt_path()).append(oline.substring(37)).toString();
						// Names from the server are accepted only if they stay inside the zone
						// folder.
						if (!within_dir(clnt_path(), filename))
						{
							status("Send error: invalid path "+oline.substring(37),true);
							has_errors = true;
							break;
						}

						if (none_sent)
						{
							none_sent = false;
							status("Sending files...");
						}
						log("SND-> "+filer.fileof(filename));
						String send_error = filer_obj.send(connectinfo.in, connectinfo.out, filename);
						if (!send_error.equals(""))
						{
							status("Send error: "+send_error,true);
							has_errors = true;
							break;
						}
						// Each uploaded line adds its length plus CR LF; e.g. a 50-character line
						// adds 52, and the loop stops once the whole list length is consumed.
						counted += oline.length() + 2;
					}
				}
				oline = r_list.next();
			} while (oline != null && !oline.equals("") && counted < r_list_len);
			if (none_sent)
				log("No files sent.");
		}
		else
			log("No files sent.");
		return (!has_errors);
	}

	/**
	 * Runs check-out on a new connection and closes it; copy_files false with list_all true is the
	 * finishing pass that only lists and stamps files.
	 */
	boolean checkout(boolean copy_files, boolean list_all, boolean getonly)
	{
		boolean success = false;
		ConnectInfo connectinfo = new ConnectInfo();
		list_closed = false;
		if (connectinfo == null)
		{
			System.out.println("Memory Allocation failed.");
			return false;
		}
		try {
			success = checkout(copy_files,list_all,connectinfo,getonly);
			if (connectinfo.in != null) connectinfo.in.close();
			if (connectinfo.out != null) {connectinfo.out.flush(); connectinfo.out.close();}
			if (connectinfo.cltskt != null) connectinfo.cltskt.close();
		}
		catch (Exception e)
		{
			System.out.println("checkout() caught exception:");
			e.printStackTrace();
		}
		return success;
	}

	boolean checkout(boolean copy_files, boolean list_all, ConnectInfo connectinfo, boolean getonly)
	{
		int counted = 0;
		boolean addlist_failed = false;
		boolean has_errors = false;
		dirlist_rmt remote;
		zone_status(false);
		if (svr_site().equals(""))
			return false;
		// Warns when the zone is checked out, has no known user, is being checked in, or is being
		// checked out by someone else (ignored for a get-zone); only real transfers ask.
		if (zone_state == 1 || // Checked out
			(username.equals("") || username.startsWith("          ")) ||
			zone_state == 2 || // Check-in in progress
			(zone_state == 3 && !username.equals(user) && !getonly)) // Check-out in progress
		{
			if (copy_files)
			{
				debug("Warning...");
				set_controls_state(5);
				if (warning(true))
				{
					action = 0;
					status("Check out cancelled.",true);
					return false;
				}
			}
		}
		set_state_field("");
		if (!make_connection(connectinfo,"checkout()"))
			return false;
		debug("Generating local dirlist...");
		dirlist local_dir = new dirlist(svr_site(),svr_zone(),clnt_path(),basedir,list_all);
		if (local_dir.failed)
		{
			why = local_dir.reason;
			status(why);
			return false;
		}
		remote = new dirlist_rmt(local_dir.toString(),connectinfo.in, connectinfo.out, user);
		if (!remote.sendreq("AUTH","","",false))
		{
			why = remote.why;
			zone_status(true);
			return false;
		}
		hashpass = hash(pass,remote.hashval);
		if (server_version > BASE_SERVER_VERSION)
		{
			remote.usrkey = usrkey;
			remote.user = auth1.user.trim();
			if (!remote.sendreq("AUTH1","","",false))
			{
				why = remote.why;
				zone_status(true);
				return false;
			}
		}
		if (copy_files)
		{
			ssnkey = getssn(connectinfo);
		}
		remote.user = hashpass;
		// The getonly flag is sent as one extra character after the session key.
		if (!remote.sendreq("CHKOUT",svr_site(),svr_zone(),copy_files,ssnkey+(getonly?"1":"0")))
		{
			status(remote.why);
			return false;
		}
		debug("Sending local dirlist to server...");
		remote.sendlist();
		debug("Waiting for final dirlist from server...");
		int local_list_size = remote.get_list_len();
		String the_dlist = "";
		// Unlike check-in, a length of 0 is also read.
		if (local_list_size >= 0)
		{
			debug("Reading final dirlist from server...");
			the_dlist = remote.rcvlist(local_list_size);
		}
		// Only a real transfer records its list, so the finishing pass can compare against it.
		if (!list_all && copy_files)
			dlxfr = the_dlist;
		String the_delete_list;
		lines del_list;
		// Finishing pass: each listed entry is handed to filer.addlist; no files are transferred.
		if (!copy_files)
		{
			debug("copy is false");
			filer_obj = new filer(remote.totalBytes(), frame.act.pr1, basedir);
			lines r_list = new lines(the_dlist);
			String oline;
			int r_list_len = the_dlist.length();
			if (r_list_len > 0)
			{
				filer_obj.newlist(svr_site(),svr_zone(),list_all);
				debug("(1)Updating timestamps...");

				// position of the file reported in the server error within the transferred list
				int f_error = error_file.equals("") ? -1 :  dlxfr.indexOf(error_file+"\r\n");

				list_loop: do
				{       oline = r_list.next();
					if (oline != null && !oline.equals(""))
					{
						if (oline.length() > 37)
						{
							int fsize = -1;
							try {fsize = new Integer(oline.substring(1,21).trim()).intValue();}catch(Exception e){}
							if (fsize == -1)
								break list_loop;
							// The entry from character 35 plus CR LF is searched in the transfer
							// list to get its position.
							String entry = oline.substring(35)+"\r\n";
							int errorpos = dlxfr.indexOf(entry);
							// Directories and entries that came before the failed file in the
							// transfer list pass false; others pass the accumulated addlist_failed
							// flag, which latches once any addlist fails.
							if (f_error == -1 || oline.startsWith("D") || 
								errorpos < f_error)
							{
									if (!filer_obj.addlist(svr_site(),svr_zone(), oline.substring(21),error_file,false))
										addlist_failed = true;
							}
							else 
							{	if (!filer_obj.addlist(svr_site(),svr_zone(), oline.substring(21),error_file,addlist_failed))
										addlist_failed = true;
							}
							counted += oline.length() + 2;
						}
					}
				} while (oline != null && !oline.equals("") && counted < r_list_len);
				if (filer_obj != null)
					filer_obj.closelist();
				list_closed = true;
			}
		}
		else
		{
			debug("copy is true");
			dirlist_rmt rm1 = new dirlist_rmt("", connectinfo.in, connectinfo.out, hashpass);

			debug("Waiting for local delete list from server...");
			int rm1_len = rm1.get_list_len();
			if (rm1_len > 0)
			{
				debug("Reading local delete list from server...");
				the_delete_list = rm1.rcvlist(rm1_len);
			}
			else
				the_delete_list = "";
			// Local removals: entries starting with "D" are directories and are saved for a second
			// pass; other entries are files, named from character 3.
			del_list = new lines(the_delete_list);
			int del_count = del_list.count();
			String reverse_lines = "";
			if (del_count > 0)
			{
				boolean all_deleted = true;
				filer_obj = new filer(del_count, frame.act.pr1, basedir);
				the_delete_list = del_list.next();
				do
				{
					if (the_delete_list != null && !the_delete_list.equals(""))
					{
						if (the_delete_list.length() > 3)
						{
							if (!the_delete_list.startsWith("D"))
							{
								String rem_file = the_delete_list.substring(3);
								String fullpath = clnt_path()+rem_file;
								// The path check comes first, so a name leading outside the zone
								// folder is never deleted.
								if (within_dir(clnt_path(), fullpath) && filer_obj.delete(fullpath))
								{
									if (all_deleted)
									{
										all_deleted = false;
										status("Deleting local files...");
									}
									status(fullpath+" removed (local)");
									log("DEL<- "+filer.fileof(fullpath));
									filer_obj.incstat();
								}
								else
									log("Error: "+fullpath+" was not removed.");
							}
							else
								reverse_lines = the_delete_list+"\r\n"+reverse_lines;
						}
					}
					the_delete_list = del_list.next();
				} while (the_delete_list != null && !the_delete_list.equals(""));
				if (all_deleted)
					log("No local files deleted.");
			}
			else
				log("No local files deleted.");
			// directories are removed deepest first
			del_list = new lines(reverse_lines);
			if (del_count > 0)
			{
				boolean all_deleted = true;
				the_delete_list = del_list.next();
				do
				{
					if (the_delete_list != null && !the_delete_list.equals(""))
					{
						if (the_delete_list.length() > 3)
						{
							String rem_file = the_delete_list.substring(3);
							String fullpath = clnt_path()+rem_file;
							if (within_dir(clnt_path(), fullpath) && filer_obj.delete(fullpath))
							{
								if (all_deleted)
								{
									all_deleted = false;
									status("Deleting local directories...");
								}
								status(fullpath+" removed (local)");
								log("DEL<- "+filer.fileof(fullpath));
								filer_obj.incstat();
							}
							else
								status("Error: "+fullpath+" was not removed.",true);
						}
					}
					the_delete_list = del_list.next();
				} while (the_delete_list != null && !the_delete_list.equals(""));
				if (all_deleted)
					log("No local directories deleted.");
			}
			else
				log("No local directories deleted.");


			// Download progress is counted in bytes.
			filer_obj = new filer(remote.totalBytes(), frame.act.pr1, basedir);
			boolean none_got_updated = true;
			String oline;
			lines r_list = new lines(the_dlist);
			int r_list_len = the_dlist.length();
			if (r_list_len > 0)
			{
				list_loop: do
				{
					oline = r_list.next();
					if (oline != null && !oline.equals(""))
					{
						if (oline.length() > 37)
						{	String loc_file = oline.substring(37);
							String rem_file = new StringBuffer().append(clnt_path()).append(loc_file).toString();
							int fsize = -1;
							try {fsize = new Integer(oline.substring(1,21).trim()).intValue();}catch(Exception e){}
							if (fsize == -1)
								break list_loop;
							if (!within_dir(clnt_path(), rem_file))
							{
								has_errors = true;
								status("Receive error: invalid path "+loc_file,true);
								break list_loop;
							}
							// Directory entries are only created; they do not count toward the
							// consumed list length.
							if (oline.startsWith("D"))
							{
								filer_obj.mkdirs(rem_file);
							}
							else
							{
								filer_obj.mkdirs(filer.pathof(rem_file));
								log("RCV<- "+filer.fileof(rem_file));
								if (none_got_updated)
								{
									none_got_updated = false;
									status("Receiving files...");
								}
								// Reads exactly fsize bytes from the buffered stream that the data
								// stream wraps, so bytes already buffered are not lost.
								String receive_error = filer_obj.receive(connectinfo.bufin, rem_file, fsize);
								if (!receive_error.equals(""))
								{
									has_errors = true;
									status("Receive error: "+receive_error,true);
									break list_loop;
								}
								counted += oline.length() + 2;
							}
						}
					}
				} while (oline != null && !oline.equals("") && counted < r_list_len);
			}
			if (none_got_updated)
				log("No files received.");
		}
		return (!has_errors);
	}
	
	/**
	 * Compares canonical paths, which resolves ".." and links. The separator is appended so base
	 * "/z/abc" accepts "/z/abc/x" but not "/z/abc2". Any IOException rejects the path.
	 */
	private boolean within_dir(String base, String path)
	{
		try
		{
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.equals(b) || p.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Asks for a session key on servers that support it; older servers, a refused request or an
	 * exception all give "".
	 */
	String getssn(ConnectInfo connectinfo)
	{
		dirlist_rmt ssn = null;
		try
		{
			if (server_version < server_supports_GETSSN)
			{
				console_status("Server doesn't support session keys.");
			}
			else
			{
				ssn = new dirlist_rmt("",connectinfo.in, connectinfo.out, "");
				if (!ssn.sendreq("GETSSN","","",false))
				{
					why = ssn.why;
					zone_status(true);
					return "";
				}
			}
			if (ssn == null)
				return "";
			return ssn.ssnkey;
		}catch(Exception e) {debug("getssn()#1 exception: "+e);return "";}
	}

	/**
	 * Opens its own connection and asks for the error of the session named by ssnkey; a non-empty
	 * error also sets error_file. On an exception the streams are closed and "" is returned.
	 */
	String geterr()
	{
		ConnectInfo connectinfo = new ConnectInfo();
		try
		{
		if (!make_connection(connectinfo,"geterr()"))return"";
		dirlist_rmt ssn = new dirlist_rmt("",connectinfo.in, connectinfo.out, "");
		if (server_version < server_supports_GETSSN)
		{
			console_status("Server doesn't support session error retrieval.");
		}
		else
		{
		if (!ssn.sendreq("GETERR","","",false,ssnkey))
		{
			why = ssn.why;
			connectinfo.close();
			zone_status(true);
			return "";
		}
		}
		if (connectinfo.in != null) connectinfo.in.close();
		if (connectinfo.out != null) {connectinfo.out.flush(); connectinfo.out.close();}
		if (connectinfo.cltskt != null) connectinfo.cltskt.close();
		if (!ssn.ssnerr.equals(""))
			error_file = parse_error_file(ssn.ssnerr);
		return ssn.ssnerr;
		}catch(Exception e){debug("geterr()#1 exception: "+e);}
		try
		{if (connectinfo.in != null) connectinfo.in.close();
		if (connectinfo.out != null) {connectinfo.out.flush(); connectinfo.out.close();}
		if (connectinfo.cltskt != null) connectinfo.cltskt.close();}
		catch(IOException e) {debug("geterr()#2 exception: "+e);}
		return "";
	}
	
	/**
	 * Drops up to five leading parts ending in "/", then cuts at the first quote. Example: "Error
	 * writing '/a/b/c/d/e/f/g.html' failed" gives "./e/f/g.html".
	 */
	String parse_error_file(String errstr)
	{
		if (errstr.indexOf('/') == -1)
			return "";
		for (int steps = 0; steps < 5; steps++)
		{
			int i = errstr.indexOf('/');
			if (i != -1)
				errstr = errstr.substring(i+1);
		}
		int i = errstr.indexOf('\'');
		if (i == -1)
			i = errstr.indexOf('"');
		if (i != -1)
			errstr = errstr.substring(0, i);
		return "./"+errstr;
	}
	
	/**
	 * Creates the folder tree; a false result from mkdirs is ignored and only exceptions are
	 * reported.
	 */
	void make_dirs(String basedir)
	{
		try
		{
			filer local_filer = new filer(0, null, "");
			if (!local_filer.mkdirs(basedir))
			{
			}
		}
		catch (Exception e)
		{
			status("Error: Unable to access the local filesystem: "+e,true);
		}
	}

	/**
	 * Fetches and parses the zone list. bid true also calls LOGIN afterwards on newer servers to
	 * obtain a user key. Negative lengths are server signals: -2 wrong user, -3 session timed out
	 * or logged out; 0 means no zones.
	 */
	boolean get_zones(boolean bid)
	{
		boolean success = false;
		boolean new_server = false;
		String zonelist_str = "";
		ConnectInfo connectinfo = new ConnectInfo();
		if (!make_connection(connectinfo,"get_zones()"))
		{
			status((bad_connect?"Server unavailable.  ":"")+
			  "Right click to retry...1",true);
			return false;
		}
		dirlist_rmt remote = new dirlist_rmt("",connectinfo.in, connectinfo.out, user);
		if (!remote.sendreq("AUTH","","",false))
		{
			status(remote.why);
			connectinfo.close();
			return false;
		}
		hashpass = hash(pass,remote.hashval);
		if (server_version > BASE_SERVER_VERSION)
		{
			new_server = true;
			remote.usrkey = usrkey;
			remote.user = auth1.user.trim();
			if (!remote.sendreq("AUTH1","","",false))
			{
				why = remote.why;
				connectinfo.close();
				zone_status(true);
				return false;
			}
		}
		remote.user = hashpass;
		if (!remote.sendreq("ZONES","","",true))
		{
			why = remote.why;
			server_version = remote.server_version;
			connectinfo.close();
			zone_status(true);
			return false;
		}
		server_version = remote.server_version;
		int zonelist_len = remote.get_list_len();
		if (zonelist_len > 0)
			zonelist_str = remote.rcvlist(zonelist_len);
		connectinfo.close();
		if (server_version > BASE_SERVER_VERSION)
			{debug("New server detected: version="+server_version);
			if (bid)
				usrkey = login(usrkey);}
		else
			{debug("Old server detected.");}
		// Wrong user: a command-line run logs out and exits with status 1; interactively the login
		// dialog is shown again and a successful login restarts the whole fetch.
		if (zonelist_len == -2)
		{
			why = "User information is incorrect.";
			if (!cmdline_cmd.equals(""))
			{
				System.out.println("Error: "+why+": exiting.");
				// The logout runs on this thread; first_time cleared, its run() doesn't close
				// the window (status 0) before the exit below.
				first_time = false;
				parent.act.logout();
				System.exit(1);
			}
			zllen = 0;
			zone_status(true);
			set_controls_state(5);
			choice_clear();
			some_zones = false;
			boolean authenticated = doauth2();
			if (!authenticated)
			{
				status("Right click to retry...2",true);
				return false;
			}
			return get_zones(true);
		}
		else if (zonelist_len == -3)
		{
			// Older servers simply retry; newer ones clear the credentials, ask again and hand the
			// pending action to the frame, returning false for this run.
			if (!new_server)
				return get_zones(false);
			zllen = 0;
			why = "TIMEOUT or LOGOUT: User must re-authenticate.";
			zone_status(true);
			set_controls_state(5);
			choice_clear();
			some_zones = false;
			user = "";
			pass = "";
			boolean authenticated = doauth2();
			int act = action;
			if (another_action != 0)
			{
				act = another_action;
				another_action = 0;
			}
			if (authenticated)
				parent.frame.reauth(act);
			else
				status("Right click to retry...3",true);
			return false;
		}
		else if (zonelist_len  == 0)
		{
			zllen = 0;
			why = "User "+user+" has access to no zones.";
			zone_status(true);
			status("Right click to retry...4",true);
			set_controls_state(5);
			choice_clear();
			some_zones = false;
			return false;
		}
		// Parses as (same non-empty list as last time) or bad_connect; either way the arrays are
		// kept and only the saved selection is reloaded.
		if (zonelist_str.equals(old_zonelist) && !old_zonelist.equals("") || bad_connect)
		{
			if (!zonelist_str.equals(""))
			{
				success = true;
				load_site_zone();
				save_site_zone();
			}
		}
		else
		{
			old_zonelist = zonelist_str;
			String oline;
			lines z_list = new lines(zonelist_str);
			// Arrays are sized by the list length divided by 59.
			zllen = zonelist_str.length() / 59;
			zones_array = new String[zllen];
			zone_codes_array = new String[zllen];
			zone_desc_array = new String[zllen];
			some_zones = false;
			choice_clear();
			if (zllen > 0)
			{
				int i = 0;
				oline = z_list.next();
				do
				{       if (oline != null && !oline.equals(""))
					{if (oline.length() >= 111)
					{
						if (!oline.startsWith("    "))
						{
							try {zone_desc_array[i] = oline.substring(30,70).trim();}catch(Exception e){zone_desc_array[i] = "";}
							try {zone_codes_array[i] = oline.substring(0,30).trim();}catch(Exception e){zone_codes_array[i] = "";}
							zones_array[i] = "";
							String rel = " ";
							String sts1="";String usr1="";
							try {sts1 = oline.substring(70,(70+1));}catch(Exception e){debug("get_zones()#1: "+e);}
							// Status "1" with zone states on marks the zone "*" when the user in
							// characters 71-111 is the current user and "+" otherwise; every other
							// zone gets " ".
							if (sts1.equals("1")) {
									if (parent.zonsts) { try {usr1 = oline.substring(71,(71+40)).trim();}catch(Exception e){debug("get_zones()#2: "+e);}
									if (usr1.equals(user)) rel="*";
									else rel="+";
							}}
							try {zones_array[i] = new StringBuffer().append(rel).append(oline.substring(0,15).trim()).append(" - ").append(zone_codes_array[i].substring(15).trim()).toString();}catch(Exception e){debug("get_zones()#3: "+e);}
							if (!zones_array[i].equals(""))
							{
								frame.act.choice1.addItem(zones_array[i]);
								some_zones = true;
							}
							// Prepares the next slot so a skipped line there is "" rather than
							// null; past the end the exception is ignored.
							try {zones_array[i+1] = "";}catch(Exception e){}
						}
					}}
					oline = z_list.next();
					i++;
				} while (oline != null && !oline.equals(""));
				// i has advanced once for each line read, so it is the number of lines.
				zone_count = i;
				if (some_zones)
				{
					load_site_zone();
					save_site_zone();
				}
				success = true;
			}
		}
		if (!success)
			status("Zone list request failed.",true);
		return success;
	}

	/**
	 * With dont_bother true no request is made and only the current why text is evaluated.
	 * Otherwise AUTH, AUTH1 and STAT run on a new connection, and the reply's zone state and user
	 * are copied. A why beginning with "*" returns false.
	 */
	boolean zone_status(boolean dont_bother)
	{
		boolean success;
		dirlist_rmt ds = null;
		if (!some_zones)
		{
			if (bad_connect)
			{dont_bother = true;why = "Server unavailable.";
			status("Server unavailable.  Right click to retry...5)",true);}
			set_controls_state(5);
		}
		if (!dont_bother)
		{
			clnt_path(); // creates the local zone directory if needed
			ConnectInfo connectinfo = new ConnectInfo();
			if (make_connection(connectinfo,"zone_status()"))
			{
				ds = new dirlist_rmt("",connectinfo.in, connectinfo.out, user);
				if (!ds.sendreq("AUTH","","",false))
				{
					why = ds.why;
					connectinfo.close();
					// The nested call only re-evaluates the why just set, showing the failure.
					zone_status(true);
					return false;
				}
				hashpass = hash(pass,ds.hashval);
				if (server_version > BASE_SERVER_VERSION)
				{
					ds.usrkey = usrkey;
					ds.user = auth1.user.trim();
					if (!ds.sendreq("AUTH1","","",false))
					{
						why = ds.why;
						connectinfo.close();
						zone_status(true);
						return false;
					}
				}
				ds.user = hashpass;
				ds.sendreq("STAT",svr_site(),svr_zone(),false);
				connectinfo.close();
				why = ds.why;
			}
		}
		if (why.startsWith("*"))
		{
			success = false;
			// The message is put in the state field only when no zones are loaded.
			if (!some_zones)
			{
				if (bad_connect)
				{
					why = "Server unavailable.";
				}
				else if (why.length() > 1)
					why = why.substring(1);
				debug(why);
				set_state_field(why);
				status("Right click to retry...7",true);
				set_controls_state(5);
			}
		}
		else
		{
			success = true;
			if (!why.equals(""))
			{
				debug(why);
				set_state_field(why);
			}
		}
		if (ds != null)
		{
			zone_state = ds.zone_state;
			username = ds.username;
		}
		return success;
	}

	/**
	 * Shows the text and collects it so show_prelog can repeat it after the first login.
	 */
	void prelog(String log)
	{
		status(log,true);
		prelog_str = prelog_str+log+"\n";
	}

	void show_prelog()
	{
		status(prelog_str,true);
	}

	/**
	 * hard also writes the text to the log list (and to stdout on a command line).
	 */
	void status(String stat_txt, boolean hard)
	{
		if (hard)
		{
			log(stat_txt);
		}
		status(stat_txt);
	}

	void status(String stat_txt)
	{
		debug(stat_txt);
		if (!stat_txt.equals(""))
			frame.l1.setText(stat_txt);
		// "Ready" after a selection change ("Updating...") ends the status worker: state cleared,
		// shared fields reset, thread stopped.
		if (stat_txt.startsWith("Ready") && frame.act.l7.getText().equals("Updating..."))
		{
			set_state_field("");
			action = 0;
			running = false;
			pausing = false;
			Thread1.stop();
			Thread1 = null;
		}
	}

	/**
	 * The leading carriage return overwrites the current console line; a period is added and short
	 * messages get a trailing space run.
	 */
	void console_status(String stat_txt)
	{
		System.out.print("\rSTATUS: "+stat_txt);
		if (!stat_txt.endsWith("."))
			System.out.print(".");
		if (stat_txt.length() < 60)
			System.out.println("                  ");
	}

	/**
	 * Visible debug output goes to stdout and, after the first login, to the list; hidden or
	 * first-login text is buffered.
	 */
	void debug(String debug_txt)
	{
		if (debug_mode)
		{
			System.out.println(debug_txt);
			if (!first_time)
			{
				try
				{
					frame.act.li1.addItem(debug_txt);
					int li_count = frame.act.li1.getItemCount()-1;
					frame.act.li1.select(li_count);
					frame.act.li1.makeVisible(li_count);
				}
				catch (Exception e) {}
			}
		}
		int debug_len = 0;
		try
		{
			if (!debug_mode || first_time)
			{
				debug_len = debugs.length();
				// The buffer keeps its last 5000 characters before adding the new line.
				if (debug_len > 5000)
					debugs = debugs.substring(debug_len-5000);
				debugs += debug_txt+"\r\n";
			}
		}
		catch(Exception e) {}
	}

	void log(String log_txt)
	{
		frame.act.li1.addItem(log_txt);
		int li_count = frame.act.li1.getItemCount()-1;
		frame.act.li1.select(li_count);
		frame.act.li1.makeVisible(li_count);
		// On a command line the log is also printed for the console.
		if (!cmdline_cmd.equals(""))
			System.out.println(log_txt);
	}

	/**
	 * Saves the new choice, clears the refresh checkbox, marks the state field "Updating..." so
	 * the status worker stops at "Ready", and starts action 4 forced.
	 */
	void choiceControl1_itemStateChanged(ItemEvent e)
	{
		select_item();
		frame.setTitle("BusinessLink/WEBMASTER ("+svr_site()+" - "+svr_zone_desc()+" on "+server+")");
		save_site_zone();
		frame.act.cx1.setState(false);
		set_state_field("Updating...");
		list_clear();
		new_thread(4,true);
	}

	/**
	 * Shows the login dialog, or fills it from the command line. Returns true only when the dialog
	 * was confirmed; the per-user ini and saved selection are loaded in both cases.
	 */
	boolean authenticate()
	{
		if (server.equals(""))
		{
			System.out.println("Server was blank!  Cannot continue.");
			return false;
		}
		boolean success = false;
		global_ini = new Tinifile(basedir,"webmst.ini");
		String lastuser = global_ini.get("User");
		String lastpass = global_ini.get("Pass");
		if (auth1 == null)
		{
			auth1 = new auth_frame(frame);
			auth1.pack();
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		auth1.setLocation((screenSize.width - auth1.getSize().width)/2,
		  (screenSize.height - auth1.getSize().height)/2);
		auth1.label5.setText(server);
		if (!lastuser.equals(""))
			auth1.textField1.setText(lastuser);
		if (!lastpass.equals(""))
			auth1.textField2.setText(lastpass);
		if (!cmdline_user.equals(""))
		{
			auth1.auth_ok = true;
			auth1.auth_button = true;
			auth1.textField1.setText(cmdline_user);
			auth1.textField2.setText(cmdline_pass);
			auth1.user = auth1.textField1.getText().toUpperCase();
			auth1.pass = auth1.textField2.getText();
			{
				// Selects the site and zone named in the command; an unknown command clears
				// cmdline_user so action_doauth does not run it.
				int action = parse_cmd(cmdline_cmd);
				if (action == 0)
					cmdline_user = "";
			}
		}
		else
		{
			if (!user.equals(""))
				auth1.textField1.setText(user);
			if (!pass.equals(""))
				auth1.textField2.setText(pass);
			// The password field is emptied after filling, so interactive logins always type it
			// again.
			auth1.textField2.setText("");
			auth1.auth_button = false;
			auth1.initsize();
			auth1.setModal(false);
			auth1.showAndWait();
		}
		if (auth1.auth_ok)
		{
			user = auth1.user.trim();
			pass = auth1.pass.trim();
			// Only the user name is stored in webmst.ini, not the password.
			global_ini.set("User",user);
			success = true;
			frame.setVisible(cmdline_cmd.equals(""));
		}
		user_ini = new Tinifile(basedir,user+".ini");
		load_site_zone();
		boolean refresh_box = frame.act.cx1.getState();
		// With no remembered user a fresh dialog object is built that holds the current
		// credentials for later AUTH1 requests.
		if (lastuser.equals(""))
		{
			auth1 = new auth_frame(frame);
			auth1.pack();
			auth1.textField1.setText(user);
			auth1.textField2.setText(pass);
			auth1.user = auth1.textField1.getText().toUpperCase();
			auth1.pass = auth1.textField2.getText();
			auth1.auth_ok = true;
		}
		// Restores the checkbox to its value from before the new dialog was built.
		frame.act.cx1.setState(refresh_box);
		return success;
	}

	/**
	 * forced drops any pending action first. With nothing pending a worker thread is started;
	 * otherwise the new code replaces the pending one and runs at once on the calling thread.
	 */
	void new_thread(int action,boolean forced)
	{
		if (forced)
			this.action = 0;
		if (this.action == 0)
			new_thread(action);
		else
		{
			this.action = action;
			running = false;
			run();
		}
	}

	void new_thread(int action)
	{
		// Requests are ignored while another action is pending.
		if (this.action != 0)
			return;
		this.action = action;
		running = false;
		pausing = false;
		if (Thread1 != null)
		{
			try{Thread1.stop();}
			catch (Exception e) {debug("stop#1 failed.");}
		}
		if (this.action == 0)
			Thread1 = null;
		else
		{
			Thread1 = new Thread(this);
			// A daemon worker does not keep the process alive on exit.
			try{Thread1.setDaemon(true);}
			catch (Exception e) {debug("setDaemon#1 failed.");}
			try{Thread1.start();}
			catch (Exception e) {debug("start()#1 failed.");}
		}
	}
	
	void menuItem1_actionPerformed(ActionEvent e)
	{
		list_clear();
		// Action 6 reloads the zones.
		new_thread(6,false);
	}
	
	void menuItem2_actionPerformed(ActionEvent e)
	{
		list_clear();
		// Action 12 hands re-authentication to the frame.
		new_thread(12,false);
	}
	
	void menuItem3_actionPerformed(ActionEvent e)
	{
		// Same re-authentication, but doauth2 first switches server from webmst.ini.
		next_server_sel = true;
		list_clear();
		new_thread(12,false);
	}
	
	/**
	 * Turning debug output on replays and empties the buffered text and scrolls to its end.
	 */
	void menuItem4_actionPerformed(ActionEvent e)
	{
		debug_mode = !debug_mode;
		if (debug_mode)
		{
			lines debug_l = new lines(debugs);
			String this_line;
			while ((this_line=debug_l.next()) != null)
			{
				System.out.println(this_line);
				frame.act.li1.addItem(this_line);
			}
			int li_count = frame.act.li1.getItemCount()-1;
			frame.act.li1.select(li_count);
			frame.act.li1.makeVisible(li_count);
			debugs = "";
		}
	}
	
	void menuItem5_actionPerformed(ActionEvent e)
	{
		new MessageBox(frame, "About Webmaster", "Strategi Webmaster "+client_version).setVisible(true);
	}

	void b1_keyTyped(KeyEvent e)
	{
		// A key-typed event has no key code, only the character: Enter types '\n'.
		if (e.getKeyChar()==10)
			b1_actionPerformed(null);
	}
	
	/**
	 * Enter on b2 acts as a click, as for b1.
	 */
	void b2_keyTyped(KeyEvent e)
	{
		if (e.getKeyChar()==10)
			b2_actionPerformed(null);
	}

	/**
	 * Returns true to cancel the operation. A command line always cancels; a never-used zone with
	 * no known user returns false without showing anything. Otherwise the modal dialog blocks
	 * until answered, and continuing re-enables b1 and b2 (state 8).
	 */
	boolean warning(boolean desc)
	{
		if (!cmdline_cmd.equals(""))
			return true;
		if (warn1 == null)
		{
			warn1 = new warn_frame(frame, "Status Change Conflict", false);
			warn1.pack();
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		warn1.setLocation((screenSize.width - warn1.getSize().width)/2,
		  (screenSize.height - warn1.getSize().height)/2);
		warn1.result = true;
		warn1.buttonPressed = false;
		String checkout = "Check ";
		String checkedout = "Checked ";
		String checkedout1 = "Being checked ";
		if (desc)
		{
			warn1.setOper(checkout+"Out ("+svr_site()+" - "+svr_zone()+")");
			warn1.setWarn("If you continue with the check-out, "+
			  "the directories and files on the server will","replace those on your PC.");
		}
		else
		{
			warn1.setOper(checkout+"In ("+svr_site()+" - "+svr_zone()+")");
			warn1.setWarn("If you continue with the check-in, "+
			  "the directories and files on your PC will","replace those on the server.");
		}
		if (zone_state == 0)
		{
			if (username.equals(""))
			{
				warn1.setStat("Never previously checked in or out");
				warn1.result = false;
				warn1.buttonPressed = true;
				return warn1.result;
			}
			else if (username.startsWith("          ")) //10 Spaces
			{
				warn1.setStat("Never previously checked in or out");
				warn1.result = false;
				warn1.buttonPressed = true;
				return warn1.result;
			}
			else
				warn1.setStat(checkedout+"In by "+username);
		}
		else if (zone_state == 1)
		{
			if (username.equals("") || username.startsWith("          ")) {
				warn1.setStat(checkedout+"Out to unknown user!  (Username='"+username+"')");}
			else
				warn1.setStat(checkedout+"Out to "+username);
		}
		else if (zone_state == 2)
		{
			if (username.equals("") || username.startsWith("          ")) {
				warn1.setStat(checkedout1+"in by unknown user!  (Username='"+username+"')"); }
			else
				warn1.setStat(checkedout1+"in by "+username);
		}
		else if (zone_state == 3)
		{
			if (username.equals("") || username.startsWith("          ")) {
				warn1.setStat(checkedout1+"out by unknown user!  (Username='"+username+"')"); }
			else
				warn1.setStat(checkedout1+"out by "+username);
		}
		else if (zone_state == 4)
		{
			warn1.setStat("Server's sitestate.dat may be corrupt!");
		}
		else
		{
			warn1.setStat("Invalid state ("+zone_state+") received from server!");
		}
		warn1.initsize();
		warn1.setModal(true);
		warn1.show();
		if (!warn1.result)
		{
			set_controls_state(8);
		}
		return warn1.result;
	}

	/**
	 * Pads the password to 40 characters and the server salt to 16, scrambles them and returns the
	 * SHA digest; a null digest gives "".
	 */
	String hash(String pass,String hash_string)
	{
		// Example: "abc" becomes "abc" followed by 37 spaces.
		pass = (pass+"                                        ").substring(0,40);
		hash_string = (hash_string+"                    ").substring(0,16);
		sha_info = new SHAinfo();
		hash_string = sha_info.getDigest(scramble(pass,hash_string));
		if (hash_string==null)
		{
			status("SHAinfo.getDigest() internal error.  Restart Webmaster.",true);
			return "";
		}
		return hash_string;
	}

	//Kludgy hash / scramble algorithm
	String scramble(String str,String key)
	{
		int i;
		byte[] c = str.getBytes();
		byte[] k = key.getBytes();
		int c_len = str.length();
		int k_len = key.length();
		int ki = 0;
		int l = -1;
		byte[] buffer = new byte[61];
		// XORs the text with the key repeated, then XORs each byte with the previous result byte,
		// starting with -1 so the first byte's bits are all flipped.
		for (i = 0; i < c_len; i++)
		{
			c[i] = (byte)(c[i]^k[ki++]);
			if (ki >= k_len) ki = 0;
		}
		for (i = 0; i < c_len; i++)
		{
			c[i] = (byte)(c[i]^l);
			l = c[i];
		}
		// Encodes into a 61-byte buffer and keeps its first 59 characters.
		sha_info.encode(c,c_len,buffer,buffer.length-1);
		return (new String(buffer)).substring(0,59);
	}

	/**
	 * Maps a command to an action and sets the refresh checkbox: "refresh" is a check-in with the
	 * checkbox on. Text after "=" names the zone as "site/zone" or "site,zone"; e.g.
	 * "checkout=SITEA/LIVE" gives action 1 and selects SITEA - LIVE.
	 */
	int parse_cmd(String command)
	{
		int action = 0;
		if (command.startsWith("checkin"))
		{
			action = 2;//ACTION_CHECKIN
			frame.act.cx1.setState(false);
		}
		else if (command.startsWith("checkout"))
		{
			action = 1;//ACTION_CHECKOUT
			frame.act.cx1.setState(false);
		}
		else if (command.startsWith("refresh"))
		{
			action = 2;//ACTION_CHECKIN
			frame.act.cx1.setState(true);
		}
		else if (command.startsWith("getzone"))
		{
			action = 13;
			frame.act.cx1.setState(false);
		}
		if (action != 0)
		{
			int i = command.indexOf("=");
			if (i != -1)
			{
				command = command.substring(i+1);
				int j = command.indexOf("/");
				if (j == -1)
					j = command.indexOf(",");
				if (j != -1)
				{
					select_site_zone(command.substring(0,j), command.substring(j+1));
				}
			}
		}
		return action;
	}

	/**
	 * Returns the new user key issued by LOGIN, or the old one when no connection could be made or
	 * the request failed.
	 */
	String login(String usrkey)
	{
		ConnectInfo connectinfo = new ConnectInfo();
		if (!make_connection(connectinfo,"login()"))
			return usrkey;
		dirlist_rmt remote = new dirlist_rmt("",connectinfo.in, connectinfo.out, user);
		remote.usrkey = usrkey;
		
		try { remote.user = auth1.user.trim(); } catch(Exception e) { e.printStackTrace(); remote.user = "";};
		
		boolean sent = remote.sendreq("LOGIN","","",false);
		connectinfo.close();
		if (!sent)
			status(remote.why);
		else 
			return remote.usrkey;
		return usrkey;
	}

	/**
	 * Only newer servers get a logout; it runs as action 8, waits up to five seconds, then stops
	 * the worker.
	 */
	void logout()
	{
		if (server_version <= BASE_SERVER_VERSION)
		{
			debug("Unknown server: logout not attempted.");
			return;
		}
		new_thread(8,false);
		try {Thread1.join(5000);}catch(Exception e) {}
		if (Thread1 != null)
		{
			Thread1.stop();
			Thread1 = null;
		}
	}

	/**
	 * Opens the socket and wraps it in buffered data streams. A server written "host:port" sets
	 * the port; an invalid number falls back to the current port. The URL is built only to extract
	 * the host name.
	 */
	boolean make_connection(ConnectInfo connectinfo, String cmdtxt)
	{
		bad_connect = false;
		try
		{
			connectinfo.cltskt = null;
			try
			{
				String host = server;
				int i = host.indexOf(":");
				if (i != -1)
				{
					String port_str = host.substring(i+1);
					host = host.substring(0, i);
					try {port_str = new Integer(port_str).toString();}
					catch (Exception e)
					{
						debug("#1: Invalid port supplied: '"+port_str+"'");
						port_str = (new Integer(port)).toString();
					}
					port = (new Integer(port_str)).intValue();
				}
				server_url = new URL("http://"+host);
				connectinfo.cltskt = new Socket(server_url.getHost(), port);
			}
			catch (ConnectException e)
			{
				if (server.equals(""))
					status("#3: You must supply a server name or IP address.",true);
				else
				{
					status("#4: Unable to connect to host '"+server_url.getHost()+"' on port "+port+".",true);
					// bad_connect tells callers the server was unreachable, not that the login was
					// wrong.
					bad_connect = true;
				}
			}
			if (connectinfo.cltskt == null || bad_connect)
				return false;
			connectinfo.bufin = new BufferedInputStream(connectinfo.cltskt.getInputStream());
			connectinfo.in = new DataInputStream(connectinfo.bufin);
			connectinfo.bufout = new BufferedOutputStream(connectinfo.cltskt.getOutputStream());
			connectinfo.out = new DataOutputStream(connectinfo.bufout);
		}
		catch (Exception e)
		{
			debug ("#5: "+cmdtxt+": Error: "+e);
			status("#6: Unable to connect to host '"+server_url.getHost()+"' on port "+port+".",true);
			bad_connect = true;
			return false;
		}
		return true;
	}

	/**
	 * Shows why an action is starting again, then queues it without forcing, so it is ignored
	 * while another action is pending.
	 */
	void do_action(int action)
	{
		if (action == 1)
			status("Retrying check out...");
		else if (action == 2)
			status("Retrying check in...");
		else if (action == 3)
			status("Retrying authentication...");
		else if (action == 4)
			status("Retrying status...");
		else if (action == 5)
			status("Finishing check in...");
		else if (action == 6)
			status("Retrying zone list...");
		else if (action == 7)
			status("Finishing check out...");
		else if (action == 8)
			status("Retrying logout...");
		else if (action == 9)
			status("Finishing check in...");
		else if (action == 10)
			status("Finishing check out...");
		else if (action == 11)
			status("Retrying authentication...");
		else if (action == 12)
			status("Retrying authentication...");
		new_thread(action,false);
	}

	/**
	 * The state label also signals, through "Updating...", that a status worker should stop at
	 * "Ready".
	 */
	void set_state_field(String st)
	{
		frame.act.l7.setText(st);
	}
}
