/*
 * Runs a set of static tamper checks over scanned processes, installed packages, ZIP digests,
 * /proc/net socket tables, text files and telephony identifiers. On a hit, each check calls
 * Logger.Logging with its own numeric code and then returns a flag or code. ProcessScanner
 * supplies the process list that runRules and checkPackageSignatures match against PackageManager
 * data. matchZipDigest takes each digest from the archive's manifest or hashes the entry itself
 * through sha1Digest. Two long-running monitors live in static fields: each start method stores
 * one, and the matching stop method stops it and clears the field.
 */
package com.sellero.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Instances carry the per-rule data that checkPackageSignatures reads from each element of its
 * list.
 */
public class TamperDetector {
	/**
	 * Maps a digest string (key) to a package name (value); each pair must match an installed
	 * package's source file for the rule to hold.
	 */
	public Map expectedPackages = new HashMap();
	/**
	 * Executable names that must all appear as the exe of some running process for the rule to
	 * hold.
	 */
	public List allowedProcessNames = new ArrayList();
	/**
	 * Set by startHookMonitor and cleared by stopHookMonitor, so only the most recently started
	 * monitor can be stopped.
	 */
	private static BackgroundChecker hookMonitor;
	/**
	 * Set by startProcessMonitor and cleared by stopProcessMonitor.
	 */
	private static PackageScanner processMonitor;	

    /**
     * Returns 1 for the first kind-0 record that passes checkProcessRule, 2 for the first kind-1
     * record that passes checkProcessRuleNet, and -1 otherwise. Records of any other kind are
     * skipped.
     */
    public static int runRules(Context c, List process_info) {
	  ProcessScanner static_process_info = new ProcessScanner();
	  // The process scan runs once, before the null check, and its result is shared by every
	  // record tested below.
	  List<ProcessScanner.ProcessInfo> found_process_list = static_process_info.scan();

	  if(process_info == null)
	  {
		  return -1;
	  }

	  for (Iterator i = process_info.iterator(); i.hasNext();) {

		  ScanRecord scan_info = (ScanRecord)i.next();
		  if(scan_info.kind == 0) {
			  if(checkProcessRule(c, scan_info, found_process_list)) {
				  Logger.Logging(c, 6);
				  return 1;
			  }
		  }
		  else if(scan_info.kind == 1) {
			  if(checkProcessRuleNet(c, scan_info, found_process_list)) {
				  Logger.Logging(c, 7);
				  return 2;
			  }
		  }
	  }
	  return -1;
    }


  /**
   * One-shot counterpart of startProcessMonitor: it configures a throwaway PackageScanner and
   * returns the Bundle from its scan, or null when no rule list is given.
   */
  public static Bundle collectReport(Context c, List process_info, AppCatalog app_catalog) {
	  PackageScanner processMonitor_temp = new PackageScanner();

	  if(process_info == null)
	  {
		  return null;
	  }

	  processMonitor_temp.configure(process_info, app_catalog);
	  return processMonitor_temp.scan(c);
  }

  /**
   * fileDigests maps a ZIP entry name to a second map from digest string to result code. The first
   * entry whose digest appears in its map decides the result; null means no match, an unreadable
   * archive or any exception.
   */
  public static Integer matchZipDigest(String path_str, HashMap fileDigests) {
	  Integer retcode = null;
	  ZipFile file = null;
	  try {
		  file = new ZipFile(path_str);
		  for(Enumeration <? extends ZipEntry> entries = file.entries(); entries.hasMoreElements() ;) {
			  ZipEntry entry = entries.nextElement();
			  HashMap entryNameFilter = (HashMap) fileDigests.get(entry.getName());
			  if(entryNameFilter != null) {
				  String digest = readManifestDigest(file, entry.getName());
				  // The assignment inside the condition resets retcode to null when the lookup
				  // misses, so a miss on one entry cannot leak out as a result.
				  if(digest != null && ((retcode = (Integer) entryNameFilter.get(digest)) != null) ) {
					  break;
				  }
			  }
		  } 
	  } catch(Exception e) {
		  
	  } finally {
		  // The ZipFile is closed here because readManifestDigest and computeEntryDigest leave it
		  // open.
		  if(file != null) {
			  try {
				  file.close();
			  } catch (IOException e) {}
		  }
	  }
	  return retcode;
  }
  
  /**
   * Returns the Base64 SHA-1 text recorded for name in META-INF/MANIFEST.MF, or, if none is found,
   * a freshly computed digest in the form computeEntryDigest produces.
   */
  private static String readManifestDigest(ZipFile file, String name) {
	String digest = null;
	InputStream is = null;
	BufferedReader buf = null;
	try {
		ZipEntry entry = file.getEntry("META-INF/MANIFEST.MF");
		if(entry != null) {
			is = file.getInputStream(entry);
			buf = new BufferedReader(new InputStreamReader(is));
			String line = null;
            while ((line = buf.readLine()) != null) {
            	if (line.length() == 0)
            		continue;
            	// Only the line directly after the matching Name line is examined, and the loop
            	// stops there whether or not a digest was found.
            	if (line.equals("Name: " + name)) {
            		String sfDigestLine = buf.readLine();
            		if (sfDigestLine == null)
            			break;
            		// The line must split into exactly two space-separated tokens, e.g.
            		// "SHA1-Digest: abc=" gives ["SHA1-Digest:", "abc="]. The label is compared
            		// case-insensitively, and any other shape leaves digest null.
            		String[] nameValue = sfDigestLine.split(" "); 
            		if (nameValue != null && nameValue.length == 2) {
            			if (nameValue[0].equalsIgnoreCase("sha1-digest:")) {
            				digest = nameValue[1];
            			}
            		}
            		break;
            	}
            }
		}
		// No digest in the manifest: hash the entry itself
		if(digest == null) {
			// getEntry returns null for a missing name, and computeEntryDigest then returns null.
			ZipEntry zipEntry = file.getEntry(name);
			digest = computeEntryDigest(file, zipEntry);
		}
		return digest;
	} catch(Exception e) { 
	} finally {
		try {
			if(is != null) {
				is.close();
			}
			if(buf != null) {
				buf.close();
			}
			// The ZipFile passed in is left open; the caller closes it.
		} catch (IOException e) { }
	}
	return digest;
  }
  

  /**
   * Hashes the entry's bytes with sha1Digest and turns them into a String through Base642.encode.
   * A null entry or any exception during reading or encoding yields null.
   */
  public static String computeEntryDigest(ZipFile file, ZipEntry entry) {
	  if(entry != null) {
		  try {
			  return new String(Base642.encode(sha1Digest(file.getInputStream(entry))));
		  } catch(Exception e) { 
			  return null; 
		  }
	  } else {
		  return null;
	  }
  }

    /**
     * Returns true if any line of the file named by StringTable entry 96 matches the pattern from
     * entry 95 in full (matches, not find). A missing or unreadable file gives false.
     */
    public static boolean hasMatchingFileLine() {
        boolean result = false;
	BufferedReader reader = null;
	FileReader file_reader = null;
	Pattern expected_line_regexp = Pattern.compile( StringTable.get(95) );
	try {
	    file_reader = new FileReader(new File( StringTable.get(96)));
	    reader = new BufferedReader(file_reader);
	    String line = "";
	    while ((line = reader.readLine()) != null) {
		// The loop keeps reading after a match, so the whole file is always consumed.
		if (expected_line_regexp.matcher(line).matches()) {
		    result = true;
		}
	    }
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
		if (reader != null)
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (file_reader != null) {
			try {
				file_reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	return result;
    }
    	    
    /**
     * Returns true when the parent pid of any process in the scanner's otherMatches list appears
     * in its pidLog.
     */
    public static boolean checkStatusFlags(Context c) {	
    	ProcessScanner static_process_info = new ProcessScanner();
    	static_process_info.scan();
    	for(Iterator it = static_process_info.otherMatches.iterator(); it.hasNext();) {
    		ProcessScanner.ProcessInfo info = (ProcessScanner.ProcessInfo)it.next();
    		// Bars on both sides of the searched text mean a ppid of 12 finds only "|12|" and is
    		// not found inside "|123|".
    		if(static_process_info.pidLog.toString().contains("|" + Integer.toString(info.ppid) + "|")) {
    			Logger.Logging(c, 4);
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Replaces the stored hookMonitor without calling stop on any earlier one; call
     * stopHookMonitor first to stop a running monitor.
     */
    public static boolean startHookMonitor(Context c, int verbose, Handler cb, PackageLists package_list) {
    	// The field is assigned before the null check, so a null package_list still leaves this
    	// unconfigured checker stored.
    	hookMonitor = new BackgroundChecker(); 
    	if(package_list != null) {
    		hookMonitor.setPackageSource(package_list);
    	} else {
    		return false;
    	}
    	return hookMonitor.startMonitoring(c, verbose, cb);
    }
    
    /**
     * Performs a single detect pass with a fresh BackgroundChecker and leaves the stored
     * hookMonitor untouched.
     */
    public static boolean checkHookMonitor(Context c, PackageLists package_list) {
    	BackgroundChecker static_checker = new BackgroundChecker(); 
    	if(package_list != null) {
    		static_checker.setPackageSource(package_list);
    	} else {
    		return false;
    	}
    	return  static_checker.detect(c);
    }
    
    /**
     * Like startHookMonitor, this overwrites processMonitor before validating process_info and
     * does not stop an earlier monitor.
     */
    public static boolean startProcessMonitor(Context c, int verbose, Handler cb, List process_info, AppCatalog app_catalog) {
	  processMonitor = new PackageScanner();
	  if(process_info == null)
	  {
		  return false;
	  }
	  processMonitor.configure(process_info, app_catalog);
	  processMonitor.startMonitor(c, verbose, cb);
	  return true;
    }

    /**
     * Returns true if, for some rule object in bin_exam, every expected package is installed with
     * the listed digest and every allowed process name is running. Otherwise it falls back to
     * isCompromised. A null list goes straight to that fallback.
     */
    public static boolean checkPackageSignatures(Context c, List bin_exam) {
      PackageManager pm = c.getPackageManager();

      if(bin_exam == null) {
    	  if (isCompromised()) {
    		  Logger.Logging(c, 5);
    		  return true;
    	  }
      } else {		  

    for ( Iterator j = bin_exam.iterator(); j.hasNext(); )
    {
        // Stays true only while every condition of the current rule holds; it selects the positive
        // result at the end of the iteration.
        boolean need_thorough_checking = true;
        Iterator i = null;
        TamperDetector detector = (TamperDetector)j.next();
        // Every expected package must be installed with the listed digest
        for(i = detector.expectedPackages.keySet().iterator(); i.hasNext();) {
        	String sha1 = (String)i.next();
        	String packageName = (String)detector.expectedPackages.get(sha1);
        	ApplicationInfo applicationInfo = null;
					
        	try {
        		// A package that is not found, a null ApplicationInfo or a digest mismatch all
        		// reach the break below and fail the rule.
        		applicationInfo = pm.getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
        		if (applicationInfo != null && (sha1.equalsIgnoreCase( StringTable.fileDigest(applicationInfo.sourceDir) )) ) {
        			continue;
        		}
        	} catch (PackageManager.NameNotFoundException e) { }
        	need_thorough_checking = false;
        	break;
        }
					
        if (need_thorough_checking) {
        	// The process scan runs only for rules whose package digests all matched.
        	List<ProcessScanner.ProcessInfo> found_process_list = (new ProcessScanner()).scan();
					
        	for (i = detector.allowedProcessNames.iterator(); i.hasNext();) {
        		boolean found = false;
        		String processName = (String) i.next();
						
        		for (Iterator pi = found_process_list.iterator(); pi.hasNext();) {
        			ProcessScanner.ProcessInfo found_info = (ProcessScanner.ProcessInfo)pi.next();
        			// Each allowed name must equal some process's exe exactly; one missing name
        			// fails the rule.
        			if (found_info.exe !=null  && processName.equals( found_info.exe)) {
        				found = true;
        				break;
        			}
        		}					
        		if (!found) {
        			need_thorough_checking = false;
        			break;
        		}
        	}
        }	      	      
        
        if (need_thorough_checking) {
        	Logger.Logging(c, 5);
        	return true;
        }
      }
      
			// Reached once every rule in the list has failed, so the list-based rules are checked
			// before this file-based test.
			if (isCompromised()) {
				Logger.Logging(c, 5);
				return true;
			}

      }
      return false;
    }

    

    /**
     * Returns true only when the device ID, subscriber ID and network operator name are all
     * non-null and equal to StringTable entries 41, 42 and 43 in that order.
     */
    public static boolean matchesReferenceTelephony(Context c) {
    	// getDeviceId and getSubscriberId need the READ_PHONE_STATE permission, and a
    	// SecurityException from them is not caught here.
    	TelephonyManager telephonyManager = ((TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE));
  	    String deviceid = telephonyManager.getDeviceId();
	    String phonenumber = telephonyManager.getSubscriberId();
	    String operator_name = telephonyManager.getNetworkOperatorName();
	    
	
	     if (deviceid!=null&&phonenumber!=null&&operator_name!=null
	            && deviceid.equals( StringTable.get(41) )
	            && phonenumber.equals( StringTable.get(42) )
	            && operator_name.equals( StringTable.get(43) )) {
            
	    	Logger.Logging(c, 3);
	    	return true;
	    }
	    return false;
    }
    
    /**
     * Returns false if no monitor is stored, e.g. when stop is called twice in a row.
     */
    public static boolean stopHookMonitor() {
    	if(hookMonitor != null) {
    		hookMonitor.stop();
    		hookMonitor = null;
    		return true;
    	} else
    		return false;
    }
    
    /**
     * requestStop is asked of the monitor, and the reference is cleared either way, so a second
     * call returns false.
     */
    public static boolean stopProcessMonitor() {
    	if(processMonitor != null) {
    		processMonitor.requestStop();
    		processMonitor = null;
    		return true;
    	} else
    		return false;
    }    
    /**
     * Starts from true and turns false only when a line containing one of four keys has a value
     * other than expectedValue. A file with no such lines, or one that cannot be opened, yields
     * true.
     */
    public static boolean propertyValuesMatch() {
    	BufferedReader lineReader = null;
        FileReader fileReader = null;
        
        final String expectedValue = StringTable.get(87) ;
        final String firstKey = StringTable.get(88) ;
        final String secondKey = StringTable.get(89) ;
        final String thirdKey = StringTable.get(90) ;
        final String fourthKey = StringTable.get(91) ;
        boolean result = true;
        
        try {
        	fileReader = new FileReader(new File( StringTable.get(92) ));
        	lineReader = new BufferedReader(fileReader);
            String line = "";
            while((line = lineReader.readLine()) != null) {
            	// Keys are matched as substrings anywhere in the line, not only before the equals
            	// sign.
            	if(line.contains(firstKey) || line.contains(secondKey) || 
            		line.contains(thirdKey) || line.contains(fourthKey)) {                		
            		// Only the text between the first and second "=" is compared: "k=v=x" gives
            		// tmp[1] "v". A line without "=" has length 1 and is ignored.
            		String [] tmp = line.split("=");
            		if((tmp.length >= 2) && !(tmp[1].trim().equals(expectedValue))) {
            			result =  false;                   			
	            		}
           			}
               }
            } catch(FileNotFoundException e) {
            	e.printStackTrace();
            } catch(IOException e) {
            	e.printStackTrace();
            } finally {
            	if(lineReader != null)
					try {
						lineReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	if(fileReader != null)
					try {
						fileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            }
        	return result; 	
        }    
    
    /**
     * Returns true on the first line of the file named by StringTable entry 94 that contains the
     * marker from entry 93. A missing file returns false without printing anything.
     */
    public static boolean fileContainsMarker() {
		final String path = StringTable.get(94) ;
		File file = new File(path);
		final String marker = StringTable.get(93) ;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = "";
			while ((line = reader.readLine()) != null) {
				if (line.contains(marker)) {
					return true;
				}
			}
		}
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
    
    /**
     * Positive when either propertyValuesMatch or hasMatchingFileLine is; fileContainsMarker is
     * not part of this test.
     */
    public static boolean isCompromised() {
      	if(propertyValuesMatch() || hasMatchingFileLine())
      	{
      		return true;
      	}
      	else
      	{
      		return false;
      	}
    }
	  
  	/**
  	 * Uses only the attribute values (package names); the keys are ignored here. Any package that
  	 * is not found makes the rule fail immediately.
  	 */
  	private static boolean checkProcessRule(Context c, ScanRecord must_run, List<ProcessScanner.ProcessInfo> probed_processes) {
  			List processNamesToCheck = new ArrayList();

  			PackageManager pm = c.getPackageManager();
  			for(Iterator i = must_run.attributes.keySet().iterator(); i.hasNext();) {
  				String sha1 = (String)i.next();
  				String packageName = (String)must_run.attributes.get(sha1);
  				ApplicationInfo applicationInfo = null;
  				try {
  					applicationInfo = pm.getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
  					if (applicationInfo != null) { processNamesToCheck.add(applicationInfo.processName); }
  					else {  return false; }
  				} catch (PackageManager.NameNotFoundException e) { return false; }
  			}
				
  			Iterator i = null;
  			List actualProcessNames = new ArrayList();
  			int pathOkCount = 0;
  			// For each scanned process with an exe, it records the process name when the exe
  			// equals one of the package process names, and counts it when the exe is one of
  			// must_run.entries.
  			for (i=probed_processes.iterator();i.hasNext();) {
  				ProcessScanner.ProcessInfo found_info = (ProcessScanner.ProcessInfo)i.next();
					
  				if (found_info.exe !=null) {
  					for(Object processName : processNamesToCheck) {
  						if(processName.equals(found_info.exe)) {
  							actualProcessNames.add(found_info.name);
  						}
  					}	
  					if (must_run.entries.contains(found_info.exe)) {
  						pathOkCount++;
  					}
  				}
  			}

  			// Requires exactly one hit per required path: with 2 entries, two processes matching
  			// one path each give 2 and pass, while a path shared by three processes gives 3 and
  			// fails.
  			if (pathOkCount != must_run.entries.size()) {
 				return false;
  			}
			
  			// Every recorded process name must occur among the uid values read from the IPv6
  			// socket table. If no process name matched, this loop is skipped and the rule passes.
  			List tcp_list = readTcp6Uids();
			
  			Iterator it = actualProcessNames.iterator();
  			while(it.hasNext()) {
  				String nstr = (String)it.next();
  				if(!tcp_list.contains(nstr)) { return false; }
  			}

  			return true;
  		}
  	
  	/**
  	 * Collects the uid column of each socket line in /proc/net/tcp6 as a decimal string, returning
  	 * an empty list if the file cannot be read.
  	 */
  	private static List readTcp6Uids() {
		final String tcp6_file = "/proc/net/tcp6";
		List tcp6_list = new ArrayList();
		BufferedReader reader = null;
		File f = new File(tcp6_file);
		FileReader fr = null;
		try {
			fr = new FileReader( f );
			reader = new BufferedReader( fr );
			String strLine = null;
			// The layout is slot, 32-hex-digit local and remote addresses with ports, state, queue
			// pair, timer pair and retransmit count, and then the captured uid. The header line
			// has no leading "digits:" so it never matches.
			Pattern p = Pattern.compile( "\\d+:\\s\\w{32}:\\w{4}\\s\\w{32}:\\w{4}\\s\\w{2}\\s\\w{8}:\\w{8}\\s\\w{2}:\\w{8}\\s\\w{8}\\s+(\\d+).*$" );
			while( ( strLine = reader.readLine() ) != null ) {
				Matcher m = p.matcher( strLine );
				if( m.find( ) ) {
					tcp6_list.add( m.group(1) );
				}
			}
		} catch( FileNotFoundException e1 )	{
			e1.printStackTrace();
		} catch( IOException e2 ) {
			e2.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch( IOException e3 ) {
					e3.printStackTrace();
				}
			}
		}

		return tcp6_list;
	}

  	/**
  	 * Same logic as checkProcessRule, except that the recorded process names are compared with
  	 * uids read from the IPv4 table by readTcpUids.
  	 */
  	private static boolean checkProcessRuleNet(Context c, ScanRecord must_run, List<ProcessScanner.ProcessInfo> probed_processes) {
		List processNamesToCheck = new ArrayList();

		PackageManager pm = c.getPackageManager();
		for(Iterator i = must_run.attributes.keySet().iterator(); i.hasNext();) {
				String sha1 = (String)i.next();
				String packageName = (String)must_run.attributes.get(sha1);
				ApplicationInfo applicationInfo = null;
				try {
					applicationInfo = pm.getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
					if (applicationInfo != null) { processNamesToCheck.add(applicationInfo.processName); }
					else {  return false; }
				} catch (PackageManager.NameNotFoundException e) { return false; }
		}
					
		Iterator i = null;
		List actualProcessNames = new ArrayList();
		int pathOkCount = 0;
		for (i=probed_processes.iterator();i.hasNext();) {
			ProcessScanner.ProcessInfo found_info = (ProcessScanner.ProcessInfo)i.next();
						
			if (found_info.exe !=null) {
				for(Object processName : processNamesToCheck) {
					if(processName.equals(found_info.exe)) {
						actualProcessNames.add(found_info.name);
					}
				}	
				if (must_run.entries.contains(found_info.exe)) {
					pathOkCount++;
				}
			}
		}

		if (pathOkCount != must_run.entries.size()) {
		 	return false;
		}
				
		List tcp_list = readTcpUids();

		Iterator it = actualProcessNames.iterator();
		while(it.hasNext()) {
			String nstr = (String)it.next();
			if(!tcp_list.contains(nstr)) { return false; }
		}		


		return true;
	}
  	
  	/**
  	 * IPv4 version of readTcp6Uids: addresses in /proc/net/tcp are 8 hex digits, so only the
  	 * address widths in the pattern differ.
  	 */
  	private static List readTcpUids() {
  		final String tcp6File = "/proc/net/tcp";
  		List tcp6List = new ArrayList();

  		BufferedReader reader = null;
  		File f = new File(tcp6File);
  		FileReader fr = null;
  		try {
  			fr = new FileReader( f );
  			reader = new BufferedReader( fr );
  			String strLine = null;
  			Pattern p = Pattern.compile( "\\d+:\\s\\w{8}:\\w{4}\\s\\w{8}:\\w{4}\\s\\w{2}\\s\\w{8}:\\w{8}\\s\\w{2}:\\w{8}\\s\\w{8}\\s+(\\d+).*$" );
  			while( ( strLine = reader.readLine() ) != null ) {
  				Matcher m = p.matcher( strLine );
  				if( m.find( ) ) {
  					tcp6List.add( m.group(1) );
  				}
  			}
  		} catch( FileNotFoundException e1 )	{
  			e1.printStackTrace();
  		} catch( IOException e2 ) {
  			e2.printStackTrace();
  		} finally {
  			if (reader != null) {
  				try {
  					reader.close();
  				} catch( IOException e3 ) {
  					e3.printStackTrace();
  				}
  			}
  		}

  		return tcp6List;
  	}
  	
  	/**
  	 * Reads the stream to its end in 1024-byte chunks and returns the 20-byte SHA-1 digest. The
  	 * stream is not closed here, so the caller owns it.
  	 */
  	public static byte[] sha1Digest(InputStream fis) throws IOException {
		MessageDigest md;
		byte[] buffer = new byte[1024];
		try {
			md = MessageDigest.getInstance("SHA1");
			int numRead;
			do {
				numRead = fis.read(buffer);
				// A read returning 0 adds nothing, and only -1 ends the loop.
				if (numRead > 0) {
					md.update(buffer, 0, numRead);
				}
			} while (numRead != -1);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the SHA1 algorithm is unavailable, in which case null is returned.
		return null;
	}
}
