package com.brametia.sgi.webm;

import java.applet.Applet;
import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Main class of the Webmaster client, started outside of a browser.
 */
public class webm
{
	static String basedir = "";
	static String server = "";
	static String cmdline_user = "";
	static String cmdline_pass = "";
	static String cmdline_cmd = "";
	static boolean refbtn = true;
	static boolean getbtn = true;
	static boolean zonsts = true;
	static boolean beep = true;
	static boolean show_next_server = false;

	Applet applet;
	Info1 initfr;
	static NewFrame1 frame;
	static actions act;
	static boolean standalone = true;

//Init
	public void init(Info1 i)
	{
		initfr = i;
		frame = new NewFrame1(this);
		frame.pack();
		frame.initsize();
		frame.setVisible(true);
		act = new actions(this);
		System.out.println("Webmaster BUILD: "+act.BUILD);
	}


	/**
	 * Main method to start WebMaster outside of a browser.
	 *
	 * @param args Arguments passed in from the command line.
	 * Command line arguments are:
	 <dl>
		<dt>-user</dt>[arg]<dd>Users account name.</dd>
		<dt>-pass</dt>[arg]<dd>Users account password.</dd>
		<dt>-dir</dt>[arg]<dd>Users base directory for websites ('*' for none).</dd>
		<dt>-server</dt>[arg]<dd>Users webserver name ('*' for none).</dd>
		<dt>-cmd</dt>[arg]<dd>Command to run.</dd>
		<dt>-hsmpth</dt>[arg]<dd>Accepted, argument ignored.</dd>
		<dt>-hsmsvr</dt>[arg]<dd>Accepted, argument ignored.</dd>
		<dt>-autoupgd, -forcupgd, -banner</dt><dd>Accepted and ignored.</dd>
		<dt>-refbtn, -norefbtn, -nogetbtn, -nobeep, -zonsts, -nozonsts</dt><dd>Display flags.</dd>
	 </dl>
	 * The first two arguments may also be given without option as base directory and server.
	 */
	public static void main(String args[])
	{
		System.out.println("Webmaster initializing...");
		Info1 info = new Info1(new Frame(), "  Webmaster initializing...  ");
		webm app = new webm();

		boolean err = false;
		try
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i] == null) break;
				if (args[i].equals("-user"))
				{
					// An option given as the last argument has no value, so the array read throws;
					// the catch after the loop then quietly ends argument parsing.
					cmdline_user = args[++i];
				}
				else
				if (args[i].equals("-pass"))
				{
					cmdline_pass = args[++i];
				}
				else
				if (args[i].equals("-cmd"))
				{
					cmdline_cmd = args[++i];
				}
				else
				if (args[i].equals("-dir"))
				{
					basedir = args[++i];
	// A value starting with '*' means none, so the defaults file or the dialog supplies it. An
	// empty value throws here, and the catch after the loop drops every later argument.
	if (basedir.charAt(0) == '*') basedir = "";
				}
				else
				if (args[i].equals("-server"))
				{
					server = args[++i];
	if (server.charAt(0) == '*') server = "";
				}
				else
				if (args[i].equals("-hsmpth"))
				{
					i++;
				}
				else
				if (args[i].equals("-hsmsvr"))
				{
					i++;
				}
				else
				if (args[i].equals("-refbtn"))
				{
					refbtn = true;
				}
				else
				if (args[i].equals("-nogetbtn"))
				{
					getbtn = false;
				}
				else
				if (args[i].equals("-nobeep"))
				{
					beep = false;
				}
				else
				if (args[i].equals("-zonsts"))
				{
					zonsts = true;
				}
				else
				if (args[i].equals("-norefbtn"))
				{
					refbtn = false;
					getbtn = false;
				}
				else
				if (args[i].equals("-nozonsts"))
				{
					zonsts = false;
				}
				else
				if (args[i].equals("-autoupgd"))
				{
				}
				else
				if (args[i].equals("-forcupgd"))
				{
				}
				else
				if (args[i].equals("-banner"))
				{
				}
				else
				{
					// Any other option starting with "-" is rejected, and so is a bare word in any
					// position other than the first two.
					if (args[i].startsWith("-"))
					{
						System.out.println("Argument error: '"+args[i]+"'");
						System.exit(1);
					}
					else
					{
						// A bare word is accepted only as the very first argument (base directory)
						// or the second (server); after any option it is an error.
						if (i == 0)
						{
							basedir = args[i];
						}
						else
						if (i == 1)
						{
							server = args[i];
						}
						else
						{
							System.out.println("Argument error: '"+args[i]+"'");
							System.exit(1);
						}
					}
				}
			}
		}
		catch (Exception e) {}
		// The defaults, the dialog and the path clean-up below still run after such an error.
		try
		{
			if (basedir.equals("") || server.equals(""))
			{
				Properties props = new Properties();
				FileInputStream propfile = null;
				try
				{
					propfile = new FileInputStream("webMaster.dft");
					props.load(propfile);

					if (basedir.equals(""))
					{
						// An absent -basedir key falls back to c:\websites, but an absent -server
						// key leaves the server empty, which leads to the dialog below.
						basedir = props.getProperty("-basedir", "c:\\websites");
					}
					if (server.equals(""))
					{
						server = props.getProperty("-server", "");
					}
				}
				catch (IOException e)  {}
				finally
				{
					// If the file could not be opened, propfile is still null and close throws;
					// that Throwable is swallowed on purpose.
					try { propfile.close(); } catch (Throwable t2) {}
				}
			}

			// Only when a value is still empty after the defaults file is the dialog shown, and
			// its answers are saved so the next start skips it.
			if (basedir.equals("") || server.equals(""))
			{
				FileOutputStream propfile = null;
				GetDefaults getdfts = new GetDefaults(new Frame(), basedir, server);
				getdfts.show();
				basedir = getdfts.getDirectory();
				server = getdfts.getServer();
				getdfts.dispose();

				try
				{
					propfile = new FileOutputStream("webMaster.dft");
					propfile.write("# Default WebMaster Properties".getBytes());
					propfile.write('\n');
					writeProperty(propfile, "-basedir", basedir);
					writeProperty(propfile, "-server", server);
					propfile.close();
				}
				catch (IOException e)  {}
				finally
				{
					try { propfile.close(); } catch (Throwable t2) {}
				}
			}

			// Running without a base directory or server still opens the window, but only to show
			// the status message; err then skips the ini file and the second init.
			if (basedir.equals("") || server.equals(""))
			{
				app.init(info);
				frame.setVisible(true);
				act.status(
"Missing parms: basedir and/or server.");
				err = true;
			}
			else
			{
				while (true)
				{
					// Turn every backslash into a forward slash, one per pass, so "c:\websites\"
					// becomes "c:/websites/" before the trailing slashes are cut.
					int slash = basedir.indexOf("\\");
					if (slash == -1) break;
					basedir = basedir.substring(0, slash)+"/"+basedir.substring(slash+1);
				}

				// Strip all trailing slashes: "c:/websites//" becomes "c:/websites", so later
				// paths can append "/name" without doubling.
				while (basedir.endsWith("/"))
				{
					basedir = basedir.substring(0, basedir.length()-1);
				}
			}
		}
		catch (Exception e) {}

		// Values from webmst.ini take priority over both the command line and webMaster.dft; an
		// empty entry leaves the earlier value in place.
		if (!err)
		{
			Tinifile flgvals = new Tinifile(basedir, "webmst.ini");
			String userid = flgvals.get("AutoUser");
			if (!userid.equals(""))
			{
				cmdline_user = userid;
			}
			String password = flgvals.get("AutoPass");
			if (!password.equals(""))
			{
				cmdline_pass = password;
			}
			String command = flgvals.get("AutoCmd");
			if (!command.equals(""))
			{
				cmdline_cmd = command;
			}
			String dir = flgvals.get("BaseDir");
			if (!dir.equals(""))
			{
				basedir = dir;
			}
			String svr = flgvals.get("Server");
			if (!svr.equals(""))
			{
				server = svr;
			}
			String s = flgvals.get("next_server");
			if (!s.equals("")) show_next_server = true;

			app.init(info);
			// When an automatic command is set, the frame is left hidden after init.
			if (cmdline_cmd.equals("")) frame.setVisible(true);
		}
	}


	/**
	 * Write name/value pairs to the property file, doubling backslashes in the value.
	 *
	 * @param file	Property file.
	 * @param name	Property name.
	 * @param value	Property values.
	 */
	private static void writeProperty(FileOutputStream file, String name, String value)
	throws IOException
	{
		file.write(name.getBytes());
		file.write('=');

		byte[] data = value.getBytes();
		for (int i = 0; i < data.length; i++)
		{
			file.write(data[i]);
			// Backslash is the escape character when Properties loads the file, so each one is
			// written twice; "c:\websites" is stored as "c:\\websites" and reads back unchanged.
			if (data[i] == '\\')
			{
				file.write('\\');
			}
		}

		file.write('\n');
	}
}
