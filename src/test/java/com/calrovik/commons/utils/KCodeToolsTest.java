/*
 * Checks KCodeTools' Base64, MD5 and DES helpers against fixed values and round trips.
 */
package com.calrovik.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KCodeToolsTest {

	@Test
	void base64RoundTrips() {
		assertEquals("a2Fzczpw", KCodeTools.encodeBASE64("kass:p"));
		assertEquals("kass:p", KCodeTools.decodeBASE64("a2Fzczpw"));
		// Null decodes to the empty string, not to null.
		assertEquals("", KCodeTools.decodeBASE64(null));
	}

	@Test
	void md5IsHex() throws Exception {
		assertEquals("e2fc714c4727ee9395f324cd2e7f331f", KCodeTools.getMD5(KStreamTools.String2Stream("abcd")).toLowerCase());
	}

	@Test
	void desRoundTripsWithItsKey() throws Exception {
		String hex = KCodeTools.encryptDES("ftp-password");
		assertNotEquals("ftp-password", hex);
		assertEquals("ftp-password", KCodeTools.decryptDES(hex));
		// Deciphering under a different key must throw rather than return other bytes.
		assertThrows(Exception.class, () -> KCodeTools.decryptDES(hex, "otherkey"));
	}
}
