/*
 * Contract for turning one response string into its decrypted text.
 */
package com.peldatia.android.bandsdk.network;

public interface ResponseCipher {
	
	public String decrypt(String s);
}
