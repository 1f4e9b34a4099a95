/*
 * A plain record that pairs an int money amount with a time string.
 */
package com.dratemex.healthcare.activity.step;

public class Cash {
	public int money;
    public String time;
}
