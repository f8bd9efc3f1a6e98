/*
 * Converts between overlay alpha, seek-bar progress and brightness percent, and left-pads strings
 * with spaces.
 */
package pl.fenvovan.nightmodescreendimmer.utils;

/**
 * Simple utility methods
 * 
 */
public class Utils {

	public static int alphaToProgress(float alpha) {

		// For example, alpha 0.3 gives 80 - 30 = 50, and progressToAlpha(50) gives 1 - 0.7 = 0.3
		// back.
		return 80 - Math.round(alpha * 100);
	}

	public static float progressToAlpha(int progress) {
		progress += 20;
		return 1 - ((float) progress) / 100;
	}

	public static int alphaToBrightness(float alpha) {

		return 100 - Math.round(alpha * 100);
	}

	public static String padLeftToN(String string, int n) {		
		while (string.length() < n) 
			string = " " + string;
		return string;
	}

}
