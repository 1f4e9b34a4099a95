/*
 * Holds one process-wide list of knowledge entries; run() returns that same mutable instance, so
 * every caller shares its contents.
 */
package com.dratemex.healthcare.gravida;

import com.dratemex.healthcare.model.BlPPwKnowledge;

import java.util.ArrayList;

public class BaikeList extends BlPPwKnowledge {
	
	private static ArrayList<BlPPwKnowledge> datasArrayList = new ArrayList<BlPPwKnowledge>();
    public static ArrayList<BlPPwKnowledge> run(){
    	return datasArrayList;
    }
    
}
