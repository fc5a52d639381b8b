package com.bradetec.esb.service.files.components.pickup.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 * Description: Maintains the set of locks objects for the File Pickers. It is a
 * 		simple map with directory strings as keys and locks objects as values
 *		
 */
class FilePickupLocksManager {

	/**
	 * Singleton implementation
	 */
	protected		static		FilePickupLocksManager singleton;
	
	
	
	/**
	 * The map is a sorted (asc) by Directory Name
	 * 
	 * The Keys are Strings (ex. directory names, or URL strings)
	 * The Values are Objects (just simple/dummy objects to lock on, per Directory/URL)
	 */
	protected Map<String, Object>			locksMap;
	
	
	/**
	 * The comparator trims keys, so "dir" and " dir " resolve to the same lock object.
	 */
	protected FilePickupLocksManager(){
		Map<String, Object>		aSortedMap = new TreeMap<String, Object>(new Comparator() {
										public int compare(Object o1, Object o2) {
											return o1.toString().trim().compareTo(o2.toString().trim());
										}
									});
		
		locksMap = Collections.synchronizedMap(aSortedMap);
	}
	
	/**
	 * @return the default Locks Manager
	 */
	public static synchronized FilePickupLocksManager getDefault(){
		// Synchronized lazy creation guarantees a single instance even when several threads call
		// this at once.
		if ( null == singleton ){
			singleton = new FilePickupLocksManager();
		}
		return singleton;
	}
	
	/**
	 * Gets the lock object corresponding to a pickup directory (or URL). The
	 * lockable object is to be used when trying to lock the requesting thread 
	 * while that thread is picking up a file from pickupDir
	 * 
	 * @param pickupDir	the directory (or URL) on which we will thread locking
	 * @return	a lockable object for this directory, or create one if none existed
	 */
	public synchronized Object getLockableObjectForDirectoryOrUrl(String pickupDir){
		
		// The method is synchronized so that two threads asking for a new directory at the same
		// time receive one shared lock object. This class never removes entries.
		Object	retValue = locksMap.get(pickupDir);
		if ( null == retValue ){
			// create a lock object for this pickup directory
			retValue = new Object();
			// and store it, for possible reuse
			locksMap.put(pickupDir, retValue);
		}
		return retValue;
	}
	
}
