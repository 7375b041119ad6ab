/*
 * Static helpers: a mobile-number check, the MD5 hex digest the platform checks request passwords
 * with, and an HTTP POST that returns either the body or the exception text.
 */
package com.quasavan.sms.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 短信平台客户端工具类
 */
public class CommonUtil {

	/**
	 * 校验手机号码：11位数字，1开头，第二位为3到9
	 */
	public static boolean isMobileNO(String mobile){
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * MD5加密（UTF-8），返回32位小写十六进制字符串
	 */
	public static String getMD5(String str) throws UnsupportedEncodingException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuffer hex = new StringBuffer();
		for(byte b : md.digest(str.getBytes("UTF-8"))){
			// Masking gives 0 to 255, so each byte yields exactly two digits; for example, byte -1
			// becomes ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * 以POST方式请求url（参数在url中）
	 * 
	 * @return String 接口返回信息，请求失败返回异常信息
	 */
	public static String doPost(String url){
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for(int n; (n = in.read(buf)) != -1; ){
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding once after all reads keeps multi-byte characters that are split across
			// buffers intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Failures come back as text, for example containing ConnectException, so callers can
			// tell them from a body only by its content.
			return e.toString();
		}
	}
}
