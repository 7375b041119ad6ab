/*
 * Runs all tests inherited from ClientTestBase against this module's Client.
 */
package com.quasavan.sms.client;

public class ClientTest extends ClientTestBase {
}
