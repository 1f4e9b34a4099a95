/*
 * A mutable record of an int step count and a biaoshi string; step can also be read and written
 * directly.
 */
package com.dratemex.healthcare.activity.step;

public class Step {
	public int step;
	
	private String biaoshi;

	public String getBiaoshi()
	{
		return biaoshi;
	}

	public void setBiaoshi(String biaoshi)
	{
		this.biaoshi = biaoshi;
	}

	public int getStep()
	{
		return step;
	}

	public void setStep(int step)
	{
		this.step = step;
	}
}
