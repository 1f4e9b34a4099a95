/*
 * Hands out one static, mutable String list; every run() call returns the same instance, so all
 * callers share its contents.
 */
package com.dratemex.healthcare.gravida;

import java.util.ArrayList;

public class UserList {
	
	private static ArrayList<String > datasArrayList = new ArrayList<String>();  
	 

	/*
	 * UserList只有一个静态对象(像一个单例)
	 *获得这个datasArrayList的方法,当前的类就是一个工具类这样的话方便其它的类里面调用
	 */
	public static ArrayList<String> run() {
		return datasArrayList;
	}
}
