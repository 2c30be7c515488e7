/*
 * Stand-in for the vibrator of a Siemens phone (a device): it does not vibrate, it prints one
 * line with the duration, so that a run shows when the phone would vibrate.
 */
package com.siemens.mp.game;

public class Vibrator {

	public static void triggerVibrator(int duration) {
		System.out.println("Vibrator: " + duration + " ms");
	}
}
