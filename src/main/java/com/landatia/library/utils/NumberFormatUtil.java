/*
 * Turns a distance in metres into display strings, either plain kilometres or bucketed labels.
 */
package com.landatia.library.utils;

import java.text.DecimalFormat;

public class NumberFormatUtil {
	


	public static String convertToKilometer(int M) {
		// Divides by 1000 and formats to two decimals, so 1234 becomes "1.23".
		float num = M / (float) 1000;
		DecimalFormat df = new DecimalFormat("0.00");
		String kilometer = df.format(num);
		return kilometer;
	}
	
	public static String convertToM(int m){
		String result = "";
		// Negative values also fall here. In the kilometre bucket, 2345 becomes 2.345 and then
		// "2.3km".
		if(m<100){
			result = "<100m";
		}else if(m>=100 && m < 1000){
			result = new StringBuilder(String.valueOf(m)).append("m").toString();
		}else if(m>=1000 && m< 100000){
			float num = m/ (float)1000;
			DecimalFormat df = new DecimalFormat("0.0");
			String km = df.format(num);
			result = new StringBuilder(String.valueOf(km)).append("km").toString();
		}else{
			result = ">100km";
		}
		return result;
	}
}
