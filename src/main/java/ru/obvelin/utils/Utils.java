/*
 * Normalises phone number strings to bare digits before they are looked up.
 */
package ru.obvelin.utils;

import android.graphics.Bitmap;

import ru.obvelin.pa.DATA;

public class Utils {

	public static String CorrectNumber(String number) {
		String Num = number;
		if (Num != null) {
			Num = Num.replaceAll("[^0-9]", "");
			// Non-digits are stripped first, so "8 (912) 345-67-89" becomes 79123456789 and then
			// 79123456789 with the leading 8 turned into 7; null is returned unchanged.
			if (Num.length() == 11) {
				if (Integer.parseInt(Num.substring(0, 1)) == 8) {
					Num = "7" + Num.substring(1, Num.length());
				}
			}
			// With the flag set, 0501234567 becomes 380501234567.
			if (DATA.isCitizenOfUkraine && Num.length() == 10){
				if (Integer.parseInt(Num.substring(0, 1)) == 0){
					Num = "38" + Num;
				}
			}
		}
		return Num;
	}

	public static Bitmap CreateTrueFillImage(Bitmap src) {
		return src;
	}

}
