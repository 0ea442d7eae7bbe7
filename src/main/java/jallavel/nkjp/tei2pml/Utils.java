/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package jallavel.nkjp.tei2pml;

public class Utils {
	
	public static boolean isEmpty(String value) {
		return value == null || value.trim().equals("");
	}

}
