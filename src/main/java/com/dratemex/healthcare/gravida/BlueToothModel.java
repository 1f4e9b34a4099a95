/*
 * Holds a single int value through one getter/setter pair.
 */
package com.dratemex.healthcare.gravida;

public class BlueToothModel {

	private int TaixinLv;

	public int getTaixinLv() {
		return TaixinLv;
	}

	public void setTaixinLv(int taixinLv) {
		TaixinLv = taixinLv;
	}
}
