/*
 * Holds one process-wide list of check-time entries; run() returns that same mutable instance to
 * every caller.
 */
package com.dratemex.healthcare.gravida;

import com.dratemex.healthcare.model.BlPPwCheckTime;

import java.util.ArrayList;

public class BlpList extends BlPPwCheckTime {
	private static ArrayList<BlPPwCheckTime> datasArrayList = new ArrayList<BlPPwCheckTime>();
    public static ArrayList<BlPPwCheckTime> run(){
    	return datasArrayList;
    }
}
