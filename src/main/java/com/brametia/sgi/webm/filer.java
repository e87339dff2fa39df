/*
 * Moves file contents between local files and streams, reports progress to a Progress dialog as a
 * share of a known total, and writes a local list file. send streams a file and then waits for a
 * one-byte acknowledgement; receive writes exactly the announced byte count to a file. On success
 * both add the file size to files_in_progress_len, which showstat adds to the current file's bytes
 * to get a percentage of totalBytes. newlist must run before addlist, which appends each record to
 * both the list file and an in-memory buffer, and closelist closes the file. Static helpers split
 * and trim slash-separated paths; rmdirs and mkdirs remove or build directory chains.
 */
package com.brametia.sgi.webm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class filer {
	String basedir;
	/**
	 * Static, so shared by all instances: rmdirs skips a path equal to the last one it handled.
	 */
	static String oldrmdir = "";

		int totalBytes = 0;
		/**
		 * Bytes of finished files, plus one for each incstat call.
		 */
		int files_in_progress_len = 0;

	Progress progress = null;

	File listfile;
	DataOutputStream lstout;
	DataInputStream lstin;
	String listdata;
	StringBuffer newlistdata;
	/**
	 * Five bytes with a trailing zero; only the first 2 (CRLF) or 4 are used.
	 */
	byte[] crlfcrlf;

	String CRLFCRLF ;
	String CRLF ;

	public filer(int totalBytes, Progress progress, String basedir) {
		// this.progress is the Progress dialog window
		this.basedir = basedir;
		this.totalBytes = totalBytes;
		this.progress = progress;

		crlfcrlf = new byte[]{ 13,10,13,10,0 };
		CRLFCRLF = new String(crlfcrlf,0,4);
		CRLF = new String(crlfcrlf,0,2);
	}
	void debug(String s){
	}


	/*
	 * Send a file, compute and show file stats.
	 */
	String send(DataInputStream dis, DataOutputStream dos, String srcfile) {
		// Returns "" on success, otherwise a message; each 8192-byte chunk is flushed and progress
		// is updated before the next.
		File x = new File(srcfile);
		long totalread = 0;
		byte[] tempdata = new byte[8192] ;
		long filsiz;
		try {
			BufferedInputStream fin = new BufferedInputStream(new FileInputStream(x));
			filsiz = x.length();// full file size
			if( filsiz>0 ){
				try {
					totalread = 0;
					int bytesread;
					do {
						bytesread = fin.read(tempdata, 0, tempdata.length);
						if( bytesread != -1 ){
							// send the file
							dos.write(tempdata, 0, bytesread );
							dos.flush();
							totalread += bytesread;
							showstat(fileof(srcfile), totalread, filsiz, true);
							webm.act.hold();
						}
					}
					while(bytesread != -1);
					fin.close();
					// After the whole file the peer must answer one byte: end of stream gives
					// "Network error" and anything but '1' a server error. An empty file skips
					// this read.
					if(dis.read(tempdata, 0, 1) == -1) {
						debug("Network error.");
						return "Network error";
					} else if (tempdata[0] != '1') {
						debug("Server reported error.");
						return "Server reported error";
					}
				} catch (Exception e) {
					debug("Error: " + e);
					return "Error: " + e;
				} finally {
					try { fin.close(); } catch (IOException e) {}
				}
			}else{
				try { fin.close(); } catch (IOException e) {}
				showstat(fileof(srcfile), 0, 0, true);
			}
			// Error paths return earlier, so only files that were sent count toward progress.
			files_in_progress_len += filsiz;
		} catch (FileNotFoundException e) {
			debug("Unable to open file " + srcfile + ": " + e);
			return "Unable to open file " + srcfile + ": " + e;
		}
		if (totalread < filsiz)
			return srcfile + ": " + filsiz + " bytes to send. " + totalread+ " sent.";
		else
			return "";
	}

	/*
	 * Pick up a file
	 */
	String receive( BufferedInputStream fromWS, String destfile, long destfilelen) {
		// Returns "" when destfilelen bytes arrived, otherwise a message.
		File msfile = new File(destfile);
		long totalread = 0;
		byte[] tempdata = new byte[8192] ;
		BufferedOutputStream fout = null;

		try {
			try {
				// If opening fails, opening the same path is tried once more before giving up.
				fout = new BufferedOutputStream(new FileOutputStream(msfile));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					msfile = new File(destfile);
					fout = new BufferedOutputStream(new FileOutputStream(msfile));
				}
				catch (Exception e1) {
					debug("Unable to create file " + destfile + ": " + e1);
					e1.printStackTrace();
					return "Unable to create file " + destfile + ": " + e1;
				}
			}
			int nread;
			do {
				nread  = 0;
				// With length 0, nread stays 0, nothing is written and the loop test ends it,
				// leaving an empty file.
				if(destfilelen != 0){
					// Asks for no more than the bytes still owed, so nothing past this file is
					// taken from fromWS.
					nread = fromWS.read(tempdata, 0, (int) min(tempdata.length,destfilelen-totalread));
				}

				// End of stream before the full length keeps the partial file and reports it.
				if( nread==-1){
					fout.close();
	                return "Input stream ended prematurely.  Check Server job log.";
				}else{
		            fout.write(tempdata, 0, nread);
		            fout.flush();
		            totalread += nread;
						showstat(fileof(destfile), totalread, destfilelen,false);
						webm.act.hold();
				}
			}while (nread != -1 && totalread < destfilelen);
			fout.close();
		} catch (Exception e) {
			debug("Error: " + e);
			e.printStackTrace();
			try { if (fout != null) fout.close(); } catch (IOException e2) {}
			return "Error: " + e;
		}
		files_in_progress_len += destfilelen;
		if( totalread < destfilelen){
			System.out.println( "filer: "+destfile + ": " + destfilelen + " bytes expected. " + totalread + " received.");
			return "filer: "+destfile + ": " + destfilelen + " bytes expected. " + totalread + " received.";
		}
		else return "";
	}



	public boolean delete(String srcfile ){
		boolean ifok;
		File x = new File(srcfile);
		try{
			// Returns false when the file is absent or cannot be removed.
			ifok = x.delete();
		}catch(Exception ee){
			debug("delete(): Error: "+ee);
			ifok=false;
		}
		return ifok;
	}


	/**
	 * Show file stats, in progress dialog
	 */
	public void showstat(String filename,long partialBytes,long fsize,boolean is_read){
		// Percent is (finished + current) * 100 / totalBytes, e.g. 3000 finished, 1000 current and
		// total 8000 give 50; a total of 0 shows 100.
		long tempLong  = partialBytes+files_in_progress_len;
		if(totalBytes > 0)
			tempLong = (tempLong*100L)/totalBytes;
		else
			tempLong = 100L;
		// Change the percentage meter to show new percentage
		progress.setValue((int)tempLong);
	}


	/**
	 * Increment progress percentage
	 */
	public void incstat(){
		// Adds one unit to the counter showstat uses, e.g. after 3 calls from 0 with totalBytes 4
		// the meter shows 75.
		this.files_in_progress_len++;
		// Compute a ratio of percentage so it can be displayed in the progress window
		long progressPercentage;
		if (this.totalBytes > 0)
			progressPercentage =  (100* this.files_in_progress_len )/ this.totalBytes;
		else
			progressPercentage = 100L;
		// Change the percentage meter to show new percentage
		progress.setValue((int)progressPercentage);
	}

	public static long min(long a,long b){
		return (a<b)?a:b;
	}

	public static long max(long a,long b){
		return (a>b)?a:b;
	}

	/**
	 * "a/b/c" gives "a/b"; a string with no slash comes back unchanged, which ends the recursion
	 * in mkdirs2.
	 */
	public static String pathof(String s){
		int m = s.lastIndexOf('/');
		return (m!=-1)? s.substring(0,m) : s ;
	}
	/**
	 * "a/b/c" gives "c".
	 */
	public static String fileof(String s){
		int	m=s.lastIndexOf('/');
		return (m!=-1)? s.substring(m+1) : s;
	}
	/**
	 * Removes at most one leading and one trailing slash or backslash.
	 */
	public static String trim(String s){
		return ltrim(rtrim(s));
	}
	public static String ltrim(String s){//skip left '/'
		return (s.startsWith("/") || s.startsWith("\\"))? s.substring(1): s;
	}

	public static String rtrim(String s){//skip right '/'
		return (s.endsWith("/") || s.endsWith("\\"))? s.substring(0,s.length()-1): s;
	}

	public void rmdirs(String path){
		// Tries the path, then each parent in turn, e.g. "a/b/c", "a/b", "a"; File.delete removes
		// only empty directories, and a failure does not stop the walk.
		if(path.equals(filer.oldrmdir)) return;
		filer.oldrmdir = path;
		int p;
		while( !path.equals("") ){
			if( (new File(""+path)).delete() )
				debug("Remove local dir : "+path);
			if( (p = path.lastIndexOf("/"))==-1) break;
			path = path.substring(0,p);
		}
	}

	public boolean mkdirs(String path)	{
		return mkdirs2("",path);
	}

	/**
	 * Recurses to the parent first, so directories are created top-down; "a/b" creates "a" then
	 * "a/b". The recursion stops when pathof returns the same string, and drive roots "c:" or "C:"
	 * are never created. Only the final directory's result is returned.
	 */
	public boolean mkdirs2(String prv,String path)	{
		if( !path.equals("") && !path.equals(prv) ) mkdirs2(path,pathof(path));
		if( path.equals(prv) || (path.equals("c:") || path.equals("C:")) )return false;
		File d = new File(path);
		if(!d.isDirectory()){
			boolean res = d.mkdir();
			if(res)	debug("mkdir create: "+path);
			return res;
		}else	return true;
	}


	public void newlist(String type,String suffix,boolean isbin){
		// The list file is basedir/~type~suffix.
		listfile =  new File( basedir+"/~"+type+"~"+suffix);
		newlistdata = new StringBuffer(65536);
		try{
			lstout = new DataOutputStream(new FileOutputStream(listfile));
		}catch(IOException e){
			System.out.println("Error: "+e);
			// Without a list file the entries are still kept in newlistdata.
			lstout = new DataOutputStream(OutputStream.nullOutputStream());
		}
	}

	/**
	 * The first 14 characters of Record are permissions and the rest is the name, whose first
	 * character is dropped when building the local path. A record under 15 characters throws an
	 * unchecked exception out of this method.
	 */
	public boolean addlist(String type,String filename,String Record,String filefilter,boolean mtime0){
		String Time = "                ";
		String Perm = "              ";
		String Filnam = "";
		try{
			Perm = Record.substring(0,14);
			Filnam = Record.substring(14);
			File x = new File(basedir+"/"+type+"/"+filename+Filnam.substring(1));
			if( Filnam.equals(filefilter) ) mtime0=true;
			if( mtime0 ){
				// The hex timestamp is negated when mtime0 is set or the name equals filefilter;
				// e.g. -1 becomes "ffffffffffffffff". The result is padded or cut to 16
				// characters.
				Time = Long.toHexString(-x.lastModified());
				Time= (Time+"                ").substring(0,16) ;
			}else{
				Time = Long.toHexString(x.lastModified());
				Time= (Time+"                ").substring(0,16) ;
			}
			byte [] Timb = Time.getBytes();
			lstout.write(Timb, 0, Timb.length);
			byte [] Permb = Perm.getBytes();
			lstout.write(Permb, 0, Permb.length);
			byte [] Typ = "!*".getBytes();
			lstout.write(Typ, 0, Typ.length);
			byte [] Filb = Filnam.getBytes();
			lstout.write(Filb, 0, Filb.length);
			// Record is 16 time + 14 permission characters + "!*" + name + CRLF.
			lstout.write(crlfcrlf, 0, 2);
		}catch(IOException e){
			System.out.println("Error: addlist(): "+e);
		}

		// The buffer gets the record even if the file write failed.
		newlistdata.append(Time);
		newlistdata.append(Perm);
		newlistdata.append("!*");
		newlistdata.append(Filnam);
		newlistdata.append(CRLF);
		// True unless the timestamp was negated.
		return !mtime0;
	}


	public void closelist(){
		try{
			if(lstout!=null) lstout.close();
		}catch(IOException e){
			debug("Error: closelist(): "+e);
		}

	}

}
