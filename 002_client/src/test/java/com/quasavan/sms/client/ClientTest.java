/*
 * Adds password, balance, recharge-record and failure tests to those inherited from
 * ClientTestBase.
 */
package com.quasavan.sms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.junit.Test;

public class ClientTest extends ClientTestBase {

	@Test
	public void password() {
		// Fresh clients follow, so after the change the old password is refused while the new one,
		// with '+', '/' and '=', signs correctly.
		assertEquals("0", client("1234", "10001", "abc123").password("新密码+/="));
		assertEquals("-102", client("1234", "10001", "abc123").remainder());
		assertEquals("100", client("1234", "10001", "新密码+/=").remainder());
	}

	@Test
	public void remainder() {
		Client client = client("1234", "10001", "abc123");
		assertEquals("100", client.remainder());
		client.sendSms("13800138000,13900139000", "你好");
		// Two numbers cost one unit each, so 100 drops to 98.
		assertEquals("98", client.remainder());
	}

	@Test
	public void rechargerecord() {
		Client client = client("1234", "10001", "abc123");
		assertEquals("500,200", client.rechargerecord("20261201"));
		// The platform never answers -114, so the dashed date is refused by the client itself.
		assertEquals("-114", client.rechargerecord("2026-12-01"));
	}

	@Test
	public void emptyAnswer() {
		platform.removeContext("/df_sms/inquiry");
		platform.createContext("/df_sms/inquiry", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Length -1 sends a reply with no body, unlike the platform's usual leading
				// newline.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		Client client = client("1234", "10001", "abc123");
		assertEquals("", client.remainder());
		assertEquals("", client.rechargerecord("20261201"));
	}

	@Test
	public void platformUnreachable() {
		platform.stop(0);
		assertTrue(client("1234", "10001", "abc123").remainder().contains("ConnectException"));
	}
}
