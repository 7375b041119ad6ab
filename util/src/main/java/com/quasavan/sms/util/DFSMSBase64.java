/*
 * Encodes bytes as standard padded Base64 text with the JDK encoder.
 */
package com.quasavan.sms.util;

import java.util.Base64;

/**
 * Base64编码
 */
public class DFSMSBase64 {

	public static String encode(byte[] data){
		return Base64.getEncoder().encodeToString(data);
	}
}
