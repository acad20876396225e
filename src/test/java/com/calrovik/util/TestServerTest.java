/*
 * Checks TestServer: Init sets the Kass.AppPath property and the bus path only on its first call,
 * timers measure elapsed time, and as matches string arrays and rows in any order but rejects
 * other values.
 */
package com.calrovik.util;

import static org.junit.jupiter.api.Assertions.*;

import com.calrovik.bus.KBus;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestServerTest
{
	@TempDir Path app;

	@Test
	void initStartsTheBusOnce()
	{
		// Backslashes become slashes before Init, so this one string is the expected value of
		// every check below.
		String path = app.toString().replace('\\', '/');
		TestServer.Init(path);
		assertEquals(path, System.getProperty("Kass.AppPath"));
		assertEquals(path, KBus.getAppPath());
		// A second Init with another folder must leave the bus path as it was.
		TestServer.Init(path+"/other");
		assertEquals(path, KBus.getAppPath());
	}

	@Test
	void timesAndAssertions() throws Exception
	{
		TestServer.TimeStart("t");
		Thread.sleep(20);
		TestServer.TimeStop("t");
		// After a 20 ms sleep, GetTime must be at least 20.
		assertTrue(TestServer.GetTime("t")>=20);

		TestServer.as(new String[]{"a", "b"}, new String[]{"b", "a"});
		TestServer.as(new String[][]{ {"1", "a"}, {"2", "b"} }, new String[][]{ {"2", "b"}, {"1", "a"} });
		assertThrows(AssertionError.class, () -> TestServer.as(new String[]{"a", "b"}, new String[]{"a", "c"}));
		// Unlike the string arrays above, int arrays in another order are expected to fail.
		assertThrows(AssertionError.class, () -> TestServer.as(new int[]{1, 2}, new int[]{2, 1}));
		assertThrows(AssertionError.class, () -> TestServer.as("a", null));
	}
}
