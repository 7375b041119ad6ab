/*
 * Shared JUnit tests run by each client module's ClientTest. Before every test a new platform
 * server is started on a free port from ../stubs/platform.txt, and it is stopped after the test,
 * so fetched MOs, sent messages and changed passwords never carry over between tests. client()
 * aims a Client at that server, and the expected balances, MOs and recharge amounts come from that
 * data file.
 */
package com.quasavan.sms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavan.sms.stub.SmsPlatform;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 001_client和002_client共用的测试，由各自的ClientTest继承
 */
public abstract class ClientTestBase {

	protected HttpServer platform;

	@Before
	public void startPlatform() throws Exception {
		platform = SmsPlatform.start(0, "../stubs/platform.txt");
	}

	@After
	public void stopPlatform() {
		platform.stop(0);
	}

	protected Client client(String serviceNO, String eid, String pwd) {
		return new Client("127.0.0.1", platform.getAddress().getPort(), serviceNO, eid, pwd);
	}

	@Test
	public void sendSms() {
		// The space and '&' test encoding: the platform splits the query on '&', so an unencoded
		// '&' would cut the message short.
		assertTrue(client("1234", "10001", "abc123").sendSms("13800138000,13900139000", "你好 & 再见").matches("\\d+"));
	}

	@Test
	public void receiveMo() {
		Client client = client("1234", "10001", "abc123");
		assertEquals("13800138000 你好\n13900139000 退订\n", client.receiveMo());
		// The platform deletes MOs once they are returned, so a second fetch is empty.
		assertEquals("", client.receiveMo());
	}

	@Test
	public void queryReport() {
		Client client = client("1234", "10001", "abc123");
		String msgId = client.sendSms("13800138000,13900139000", "你好");
		assertEquals("13800138000 delivered\n13900139000 delivered\n", client.queryReport(msgId));
		assertEquals("", client.queryReport("999"));
	}

	@Test
	public void errorCodes() {
		assertEquals("-100", client("1234", "", "abc123").validateParam());
		assertEquals("-101", client("1234", "12345678901", "abc123").validateParam());
		assertEquals("-102", client("1234", "10001", null).validateParam());
		assertEquals("-103", client("1234", "10001", "123456789012345678901").validateParam());
		assertEquals("-104", client("", "10001", "abc123").validateParam());
		assertEquals("-105", client("123", "10001", "abc123").sendSms("13800138000", "你好"));
		Client client = client("1234", "10001", "abc123");
		assertEquals("-106", client.sendSms("", "你好"));
		assertEquals("-107", client.sendSms("13800138000,", "你好"));
		assertEquals("-108", client.sendSms("13800138000,13800138000", "你好"));
		StringBuffer mobiles = new StringBuffer("13800138000");
		// Builds 101 distinct valid numbers: the first, then 1380013 followed by each of 1000 to
		// 1099.
		for (int i = 1000; i < 1100; i++) {
			mobiles.append(",1380013").append(i);
		}
		assertEquals("-109", client.sendSms(mobiles.toString(), "你好"));
		assertEquals("-110", client.sendSms("13800138000,12800138000", "你好"));
		assertEquals("-111", client.sendSms("13800138000", ""));
		assertEquals("-112", client.sendSms("13800138000", new String(new char[401]).replace('\0', '好')));
	}
}
