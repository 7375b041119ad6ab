/*
 * Checks the mobile pattern at its edges and one MD5 value.
 */
package com.quasavan.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void isMobileNO() {
		assertTrue(CommonUtil.isMobileNO("13800138000"));
		assertTrue(CommonUtil.isMobileNO("19912345678"));
		// Rejected in order: second digit 2, first digit 2, ten digits, twelve digits, a letter.
		assertFalse(CommonUtil.isMobileNO("12800138000"));
		assertFalse(CommonUtil.isMobileNO("23800138000"));
		assertFalse(CommonUtil.isMobileNO("1380013800"));
		assertFalse(CommonUtil.isMobileNO("138001380001"));
		assertFalse(CommonUtil.isMobileNO("1380013800a"));
	}

	@Test
	public void getMD5() throws Exception {
		// The expected digest is over UTF-8 bytes, so it fails if another charset is used.
		assertEquals("7eca689f0d3389d9dea66ae112e5cfd7", CommonUtil.getMD5("你好"));
	}
}
