/*
 * Builds fixed-layout request records, writes them to a stream pair, reads fixed-length replies,
 * and exchanges a CRLF-separated list over the same streams. sendreq writes a 42-byte header, an
 * 8-byte opcode, a 4-byte data length and a 135-byte body, giving 189 bytes in all; for known
 * opcodes it then reads a reply whose last byte must equal EXPECTED_VERSION. Reply fields go into
 * shared state such as why, usrkey, ssnkey, ssnerr and zone_state. sendlist writes the stored
 * list; get_list_len must run before rcvlist, which fills dirlist_remote for totalBytes to sum.
 * The usrkey filled by a LOGIN reply is sent in the body of later LOGIN, AUTH1 and LOGOUT
 * requests.
 */
package com.brametia.sgi.webm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Transfer dirlist data to/from remote WS.
 */
public class dirlist_rmt {

	public String user = "";
	public String usrkey = "";
	public String why = "";
	/**
	 * Outgoing list, always stored with CRLFCRLF appended; its character count goes into the
	 * length field of each request.
	 */
	public String dirlist="";

	public String ssnkey = "";
	public String ssnerr = "";
	String hashval = "";

	String dirlist_remote = "";

	DataInputStream in;
	DataOutputStream out;
	String username = "";
	/**
	 * Set to 0 to 3 from the status byte of CHKIN, CHKOUT and STAT style replies.
	 */
	int zone_state = 0;

	/**
	 * Starts as 42 zero bytes and is replaced by the header of every sendreq call, so the
	 * 4-argument overload reuses the last header sent.
	 */
	byte hsm_header[] = new byte[42];
	byte hsm_opc[];
	byte hsm_dtalen[] = "0000".getBytes();
	byte hsm_len[];
	byte hsm_path[];
	// ****************** CONSTANTS **************************

	byte EXPECTED_VERSION = 10;
	/**
	 * Holds byte 1 of the last ZONES reply.
	 */
	int server_version;
	int BASE_SERVER_VERSION = '@';

	String NULLTERM = new String(new byte[] {0},0,1);
	/**
	 * Only the first 4 of the 5 bytes are used, so the trailing zero is not part of the string.
	 */
	String CRLFCRLF = new String(new byte[] {13,10,13,10,0},0,4);
	String CRLF = new String(new byte[] {13,10,0},0,2);



	// *********************************************



	public dirlist_rmt(String updatelist, DataInputStream in,DataOutputStream out,String usr){
		dirlist = updatelist+CRLFCRLF;
		this.in = in;
		this.out = out;
		user = usr;
	}

	void debug(String s){
	}

	public boolean sendreq(String hsm_req, String path,String debug, boolean isbin) {
		return sendreq(hsm_req,path,debug,isbin,new String(hsm_header));
	}
	public boolean sendreq(String hsm_req, String path,String debug, boolean isbin,String hsm_hdr_str) {
		int retlen = 0;
		String tempstr;
		// A short header is padded with 42 spaces so the 42-byte write below has enough bytes; a
		// longer one keeps its length and only its first 42 bytes are sent.
		if (hsm_hdr_str.length() < 42)
			hsm_hdr_str = hsm_hdr_str+"                                          ";
		hsm_header = hsm_hdr_str.getBytes();
	System.out.print(hsm_req.charAt(0));

		// Determine if we expect some response from the server
		if (hsm_req.equals("CHKIN") || hsm_req.equals("CHKIN1") || hsm_req.equals("CHKOUT") || hsm_req.equals("STAT")){
			// Expected reply sizes; any other opcode leaves retlen at 0, and no reply is read.
			retlen = 44;
		}
		else if (hsm_req.equals("ZONES") || hsm_req.equals("AUTH") ){
			retlen = 16+6;
		}
		else if (hsm_req.equals("LOGIN") || hsm_req.equals("AUTH1") || hsm_req.equals("LOGOUT") ){
			retlen = 446;
		}
		else if ( hsm_req.equals("GETSSN") ){
			retlen = 16+1;
		}
		else if ( hsm_req.equals("GETERR") ){
			retlen = 160;
		}

        // The opcode is padded or cut to 8 characters, e.g. "STAT" becomes "STAT" plus four
        // spaces.
        hsm_opc = (hsm_req + "        ").substring(0,8).getBytes();
        // Decimal length of dirlist, left-justified in 20 characters plus a NUL (21 bytes); e.g.
        // "ab" plus CRLFCRLF gives "6", 19 spaces and NUL.
        hsm_len = ((new Integer(dirlist.length()).toString()+"                    ").substring(0,20)+NULLTERM).getBytes();

		String hsm_path_padded = path+NULLTERM;
		String hsm_debug_padded = debug+NULLTERM;
		// Path plus NUL must fit in 16 bytes; a path over 15 characters gives a negative array
		// size and throws before anything is written.
		byte hsm_pad_bytes[] = new byte[16-hsm_path_padded.length()];
		hsm_path = hsm_path_padded.getBytes();
		byte hsm_debug[] = hsm_debug_padded.getBytes();
		byte hsm_debug_pad[] = new byte[16-hsm_debug_padded.length()];
		// 80-character user field plus NUL, 81 bytes; login-type requests send only its first 42
		// bytes, as the header.
		String hsm_user_padded = (user+"                                                                                ").substring(0,80)+NULLTERM;
		byte hsm_user[] = hsm_user_padded.getBytes();
		byte hsm_char[] = new byte[1];
		// Flag byte is 0 for binary and 1 for text; ZONES overrides it with the character '2'.
		hsm_char[0] = (byte)(isbin?0:1);
		if (hsm_req.equals("ZONES")) hsm_char[0] = '2';
		try{

			if(hsm_req.equals("LOGIN") || hsm_req.equals("AUTH1") || hsm_req.equals("LOGOUT") ){
				out.write(hsm_user,0, 42);
			}else out.write(hsm_header, 0, 42);
			out.write(hsm_opc, 0, 8);
			out.write(hsm_dtalen, 0, 4);
			if( hsm_req.equals("GETSSN") || hsm_req.equals("GETERR") ){
				out.write(new byte[135]);
			}
			else if(hsm_req.equals("LOGIN") || hsm_req.equals("AUTH1") || hsm_req.equals("LOGOUT") ){
				String tmp = "                                ";
				// usrkey padded with 135 spaces and cut to 135 bytes, the same body size as the
				// other branches.
				out.write((usrkey+tmp+tmp+tmp+tmp+"       ").getBytes(),0,135);
			}else {
				// Body is 21 + 16 + 16 + 81 + 1 = 135 bytes.
				out.write(hsm_len, 0, hsm_len.length);
				out.write(hsm_path, 0, hsm_path.length);
				out.write(hsm_pad_bytes,0, 16-hsm_path_padded.length());
				out.write(hsm_debug,0, hsm_debug.length);
				out.write(hsm_debug_pad,0, 16-hsm_debug_padded.length());
				out.write(hsm_user,0, hsm_user.length);
				out.write(hsm_char, 0, 1);
			}
			out.flush();
		} catch (Exception e) {
			// debug() does nothing, so a failed write is silent and the reply read below still
			// runs.
			debug("sendreq(): Error writing to socket: "+e);
		}
		if (retlen != 0) {
			int bytesread = 0;
			int totalread = 0;
			byte[] tempdata = new byte[retlen];
			// Reads until the buffer is full or the stream ends; bytes never received stay zero.
			do{
				try{
					bytesread = in.read(tempdata, totalread, tempdata.length-totalread);
				} catch (IOException e) {
					debug("sendreq(): Error reading confirm/deny response: " + e);
					bytesread = -1;
				}
				if(bytesread!=-1)totalread += bytesread;
			} while ((bytesread != -1) && (totalread < tempdata.length));


			// The last byte of the reply carries the server version
			if (tempdata[retlen-1] != EXPECTED_VERSION){
				if (tempdata[retlen-1] != 0)
					why =  "Wrong client version: " + EXPECTED_VERSION + ".  Server is " + tempdata[retlen-1] + ".";
				else
					why =  "Connection reset by server.";
				System.out.println("why=" +why);
				return false;
			}
			if(hsm_req.equals("AUTH") || hsm_req.equals("AUTH1") || hsm_req.equals("ZONES") || hsm_req.equals("LOGIN") || hsm_req.equals("LOGOUT") ){
				if(hsm_req.equals("ZONES") ){
					server_version = tempdata[1];
				}
				else why = "";
			}else{
				// Text after the two leading bytes; trim also drops the trailing version byte 10,
				// as it is a control character.
				tempstr = (new String(tempdata)).substring(2).trim();
				// Status '0' to '3' picks the message; text starting with '*' is shown as it is,
				// and other text is taken as a user name and kept in username.
				if (tempdata[1] == '0'){
					why = "Authentication failure.";
					if ((tempstr == null) || tempstr.equals("") || tempstr.startsWith(" "))
						why = "Never previously checked in or out.";
					else if (!tempstr.startsWith("*")) {
						why = "Checked in by " + tempstr + ".";
						username = tempstr;
					}else {
						why = tempstr;
					}
					zone_state = 0;
				}
				else if (tempdata[1] == '1'){
					if (((tempstr == null) || tempstr.equals("")||tempstr.startsWith(" ")) &&
					(!hsm_path_padded.equals("") && !hsm_debug_padded.equals("")))
						why = "Checked out anonymously.";
					else if (!tempstr.startsWith("*")) {
						why = "Checked out to " + tempstr + ".";
						username = tempstr;
					}else {
						why = tempstr;
					}
					zone_state = 1;
				}
				else if (tempdata[1] == '2') {
					if ((tempstr == null) || tempstr.equals("")||tempstr.startsWith(" "))
						why = "Being checked in anonymously.";
					else if (!tempstr.startsWith("*")) {
						why = "Being checked in by " + tempstr + ".";
						username = tempstr;
					}else {
						why = tempstr;
					}
					zone_state = 2;
				}
				else if (tempdata[1] == '3') {
					if ((tempstr == null) || tempstr.equals("")||tempstr.startsWith(" "))
						why = "Being checked out anonymously.";
					else if (!tempstr.startsWith("*")) {
						why = "Being checked out by " + tempstr + ".";
						username = tempstr;
					}else {
						why = tempstr;
					}
					zone_state = 3;
				}
			}
			if (hsm_req.equals("AUTH")){
				// Keeps the whole 22-byte reply, version byte included.
				hashval = new String(tempdata);
				return true;
			}
			else if ( hsm_req.equals("GETSSN") ){
				// Keeps the first 16 bytes, dropping the version byte.
				ssnkey = new String(tempdata,0,tempdata.length-1);
				return true;
			}
			else if ( hsm_req.equals("GETERR") ){
				// A zero first byte means the server has no error text.
				if (tempdata[0]!=0)
					ssnerr = new String(tempdata,0,tempdata.length-1);
				else
					ssnerr = "";
				return true;
			}
			else if ( hsm_req.equals("LOGIN") ){
				tempstr = new String(tempdata);
				// LOGIN reply layout: characters 54 to 181 hold the user key and everything from
				// 182 on is error text, stored with a '*' prefix so later status handling shows it
				// verbatim.
				usrkey = tempstr.substring(54,182).trim();
				tempstr = tempstr.substring(182).trim();
				if(!tempstr.equals("")) {
					System.out.println("LOGIN Error: "+tempstr);
					why = "*"+tempstr;
				}
				return true;
			}
			else if ( hsm_req.equals("AUTH1")){
				tempstr = new String(tempdata);
				tempstr = tempstr.substring(182).trim();
				if(!tempstr.equals("")) {
					System.out.println("AUTH1 Error: "+tempstr);
					why = "*"+tempstr;
				}
				return true;
			}
			else if ( hsm_req.equals("LOGOUT")){
				tempstr = new String(tempdata);
				tempstr = tempstr.substring(182).trim();
				if(!tempstr.equals("")) {
					System.out.println("LOGOUT Error: "+tempstr);
					why = "*"+tempstr;
				}
				return true;
			}else return (tempdata[0] == '1');
		}
        // Requests with no expected reply count as success once written.
        return true;
	}


	public void sendlist(String upddirlist){
		dirlist = upddirlist+CRLFCRLF;
		sendlist();
	}

	public void sendlist(){
		//Make this send the dirlist
		byte [] dlistb = dirlist.getBytes();
		try{
			out.write( dlistb, 0, dlistb.length);
			out.flush();
		} catch (Exception e) {
			debug("Error writing to socket: " + e);
		}
	}

	public int get_list_len(){
		int bytesread = 0;
		int totalread = 0;
		int listlen = 0;
		// 21 bytes, matching the length field layout; trim strips the spaces and NUL, so "1234"
		// padded reads as 1234, blank gives 0, and unparsable text also leaves 0.
		byte[] tempdata = new byte[20+1];
		do{
			try{
				bytesread = in.read(tempdata, totalread, tempdata.length-totalread);
			} catch (IOException e) {
				debug("get_list_len()#1: Error: " + e);
				bytesread = -1;
			}
			if(bytesread!=-1)totalread += bytesread;
		} while ((bytesread != -1) && (totalread < tempdata.length));
		String tempstr = new String(tempdata).trim();
		if(tempstr.equals("")){
			listlen = 0;
		}else{
			try{
				listlen = (new Integer(tempstr)).intValue();
			}catch(Exception ee){
				debug("get_list_len()#2: "+ee);
			}
		}
		return listlen;
	}

	public String rcvlist(int listlen){
		int bytesread = 0;
		int totalread = 0;
		byte[] tempdata = new byte[20+1];
		if(listlen>0){
			// Each read asks for no more than the bytes still owed, so data after the list is left
			// in the stream.
			tempdata = new byte[Math.min(listlen, 8192)];
			ByteArrayOutputStream received = new ByteArrayOutputStream(tempdata.length);
			do{
				try{
					bytesread = in.read(tempdata, 0, Math.min(tempdata.length, listlen-totalread));
				} catch (IOException e) {
					debug("rcvlist()#2: Error: " + e);
					bytesread = -1;
				}
				if(bytesread!=-1) {
					received.write(tempdata, 0, bytesread);
					totalread += bytesread;
					if( totalread<listlen) continue;
				}
				// Reached when the list is complete or the stream ends, so a short list is
				// returned as it is.
				dirlist_remote = new String(received.toByteArray());
				break;
			} while (true);
		}else{
			dirlist_remote = "";
		}
		return dirlist_remote;
	}

	public int totalBytes(){
		int listPos = 0;
		int total = 0;
		int mDirListLen = dirlist_remote.length();
		String line = "";
		// Each line of at least 37 characters starts with a 20-character size field, and these
		// sizes are summed; e.g. a line starting with "512" padded adds 512.
		lines mlines = new lines(dirlist_remote);

		// Compute the total number of bytes to be copied
		if (mDirListLen > 0) {
			do {
				line = mlines.next();
				// In a do-while, continue jumps to the loop test, so an empty line (the CRLFCRLF
				// end) stops the loop and a short line is skipped without moving listPos.
				if (line == null || line.equals("") ||line.length()<37)
					continue;
				try{
					total += (new Integer(line.substring(0, 20).trim())).intValue();
				}catch(Exception e){}
				// Assumes each line ended with a 2-character CRLF.
				listPos += line.length() + 2;
			} while (line != null && !line.equals("") && listPos < mDirListLen);
		}
		return total;
	}


}
