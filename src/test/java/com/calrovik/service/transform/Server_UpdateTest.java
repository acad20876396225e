/*
 * Points _Constants.AppPath at a temporary folder holding conf/server.xml and conf/version.xml at
 * 4.0.5, runs Server_Update.checkUpdate, and expects the version raised to 4.0.6 with
 * ImageTrfanformPageNumber set to 10 in server.xml.
 */
package com.calrovik.service.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.utils.KXmlTools;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Server_UpdateTest {
	@TempDir
	Path dir;

	// a version between the last listed one and the latest runs the last update
	@Test
	void unlistedVersionAfterTheLastEntryIsUpdatedToTheLatest() throws Exception {
		Files.createDirectories(dir.resolve("conf"));
		String conf = dir + "/conf/server.xml";
		KXmlTools.setFileElement(conf, "/Server/Port", "9532");
		KXmlTools.setFileElement(dir + "/conf/version.xml", "/Server/Version", "4.0.5");
		String appPath = _Constants.AppPath;
		// AppPath is static and shared; the finally block puts it back even when checkUpdate
		// throws, so later tests see the original.
		_Constants.AppPath = dir.toString();
		try {
			Server_Update.checkUpdate();
		} finally {
			_Constants.AppPath = appPath;
		}
		assertEquals("4.0.6", KXmlTools.getFileElement(dir + "/conf/version.xml", "/Server/Version"));
		assertEquals("10", KXmlTools.getFileElement(conf, "/Server/ImageTrfanformPageNumber"));
	}
}
