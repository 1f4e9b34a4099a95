/*
 * A callback contract with two notifications, onStep and passValue, which implementers must
 * provide.
 */
package com.dratemex.healthcare.activity.step;

public interface StepListener {
	public void onStep();
	
	public void passValue();
}
