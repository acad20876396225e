/*
 * Checks KFSClient against a KFSNameServer on a local port that serves a temp folder. It covers
 * uploading, listing and downloading, the case where no usable server is found, and server errors
 * coming back as exceptions carrying the server's message. Each test uses its own port, and a
 * test's server is stopped after it, so one test's server never answers another's. Every test
 * calls initKFS with the server list, the credentials, 2000 and a polling flag before it uses the
 * client.
 */
package com.calrovik.kfs.publics;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calrovik.stubs.kfsserver.KFSNameServer;
import com.sun.net.httpserver.HttpServer;

class KFSClientTest {

	@TempDir
	Path folder;

	private HttpServer server;

	@AfterEach
	void stopServer() {
		// stop(0) ends the server at once, without waiting for open exchanges.
		if (server != null) server.stop(0);
	}

	private static Map<String, String> dir(String path) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Tx_DirPath", path);
		return params;
	}

	@Test
	void listsUploadsAndDownloads() throws Exception {
		Files.createDirectories(folder.resolve("kass/文档"));
		// The name server serves this folder, so the kass path /kass/a.txt maps to
		// folder/kass/a.txt.
		server = KFSNameServer.start(9526, "kass", "kass", folder.toFile());
		KFSClient.initKFS(new String[] { "127.0.0.1:9526" }, "kass", "kass", 2000, false);

		byte[] data = "KFS 上传的内容".getBytes(StandardCharsets.UTF_8);
		// The part of the upload URL's path after /kfs/upload is the file's path in the store.
		KFSClient.uploadStream(new ByteArrayInputStream(data), "http://127.0.0.1:9526/kfs/upload/kass/a.txt");
		assertArrayEquals(data, Files.readAllBytes(folder.resolve("kass/a.txt")));

		String[] names = (String[]) KFSClient.invoke("GetDirList", dir("/kass"), KFSClient.ReturnType_StringArray);
		// Names come back sorted, with ASCII "a.txt" ahead of the CJK folder name.
		assertArrayEquals(new String[] { "a.txt", "文档" }, names);
		// The return-type constant decides how the answer is converted; without one, as in the
		// later tests, IsDir answers the text "true".
		assertEquals(Boolean.TRUE, KFSClient.invoke("IsDir", dir("/kass/文档"), KFSClient.ReturnType_Boolean));

		try (InputStream in = KFSClient.downloadStream("http://127.0.0.1:9526/kfs/download/kass/a.txt")) {
			assertArrayEquals(data, in.readAllBytes());
		}
	}

	@Test
	void stoppedServerIsUnusable() throws Exception {
		// checked on each invoke: nothing listens on the port
		KFSClient.initKFS(new String[] { "127.0.0.1:9527" }, "kass", "kass", 2000, false);
		Exception e = assertThrows(Exception.class, () -> KFSClient.invoke("IsDir", dir("/"), null));
		// The message names the address that was tried.
		assertEquals("[KFS] Cannot find any usable kfs nameserver:127.0.0.1:9527", e.getMessage());

		// checked by the scheduled poller, also after a second initKFS
		server = KFSNameServer.start(9527, "kass", "kass", folder.toFile());
		for (int i = 0; i < 2; i++) {
			KFSClient.initKFS(new String[] { "127.0.0.1:9527" }, "kass", "kass", 2000, true);
			assertEquals("true", KFSClient.invoke("IsDir", dir("/"), null));
		}
		server.stop(0);
		server = null;
		long end = System.currentTimeMillis() + 3000;
		// The poller needs time to notice that the server is gone, so this waits up to 3 s before
		// the final check.
		while (KFS_ServerStatus_Manager.isServerAlive("127.0.0.1", 9527) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertFalse(KFS_ServerStatus_Manager.isServerAlive("127.0.0.1", 9527));
	}

	@Test
	void serverErrorsReachTheCaller() throws Exception {
		server = KFSNameServer.start(9528, "kass", "kass", folder.toFile());
		// Same server as before, but with the wrong password.
		KFSClient.initKFS(new String[] { "127.0.0.1:9528" }, "kass", "wrong", 2000, false);
		Exception e = assertThrows(Exception.class, () -> KFSClient.invoke("IsDir", dir("/"), null));
		assertEquals("[KFS] Invalid username and password", e.getMessage());

		KFSClient.initKFS(new String[] { "127.0.0.1:9528" }, "kass", "kass", 2000, false);
		// The server's message, path included, becomes the exception's message.
		e = assertThrows(Exception.class, () -> KFSClient.invoke("GetDirList", dir("/无此目录"), null));
		assertEquals("[KFS] Directory not exist: /无此目录", e.getMessage());

		// a rejected upload and the download of a missing file fail instead of passing as done
		Files.createDirectories(folder.resolve("kass"));
		// The upload target is the existing kass folder itself, which the server rejects.
		assertThrows(Exception.class, () -> KFSClient.uploadStream(new ByteArrayInputStream(new byte[] { 1 }), "http://127.0.0.1:9528/kfs/upload/kass"));
		assertThrows(Exception.class, () -> KFSClient.downloadStream("http://127.0.0.1:9528/kfs/download/kass/none.txt"));
	}
}
