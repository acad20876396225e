/*
 * Runs each applet against an embedded Tomcat that serves a temp copy of install/tomcat6.0, and
 * checks that files end up where each job should put them: on the server under the web app's _DATA
 * folder, or locally under Workspace. startServer runs once for the class. It copies the install,
 * points the admin user's local folder at Workspace, starts Tomcat on port 18090 and creates a
 * logged-in session whose id every applet is given. Each test builds its applet through start,
 * which wraps it in a fresh AppletHost and closes the previous one, then drives it through public
 * methods or, by reflection, private ones. Transfers run on the applets' own threads, so results
 * are polled with await, which fails after 20 seconds.
 */
package com.calrovik.applet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.applet.attachmentmodify.AttachmentModifyApplet;
import com.calrovik.applet.batchtransport.MainApplet;
import com.calrovik.applet.breakpointupload.BreakPointUploadApplet;
import com.calrovik.applet.checkoutmodify.CheckoutModifyApplet;
import com.calrovik.applet.downloadopen.DownloadOpenApplet;
import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.localmodifyupload.LocalModifyUploadApplet;
import com.calrovik.applet.officeeditor.OfficeEditorApplet;
import com.calrovik.applet.preview.ExbPreviewApplet;
import com.calrovik.applet.secretfile.PreviewApplet;
import com.calrovik.applet.secretfile.RC4CryptInputStream;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each applet job in the example AppletHost, against the web app in Tomcat (a temp copy of the
 * sample install) with the applets' server-side stand-ins.
 */
class AppletJobsTest {

	/**
	 * Must match the port given to Tomcat in startServer; every applet gets it as AppletBaseUrl.
	 */
	private static final String Base = "http://localhost:18090";
	/**
	 * Temp folder holding the Tomcat copy, the workspace and the SWT folder; stopServer deletes it
	 * as a whole.
	 */
	private static Path Root;
	/**
	 * Server-side file store: a file for kass path /docs/open.txt is put at public/docs/open.txt,
	 * personal/docs/open.txt or system/docs/open.txt, depending on which area the applet works on.
	 */
	private static Path Data;
	/**
	 * The admin user's local folder, where downloads land and from where edits are uploaded.
	 */
	private static Path Workspace;
	/**
	 * Root of the local sandbox the secret-file applet writes to; a local path P is mirrored at
	 * this folder's path followed by P, with ".kass" added.
	 */
	private static final Path Sandbox = Paths.get("/_KASSANDBOX_");
	private static Tomcat Server;
	/**
	 * Id of the session created in startServer with Pk_UserId set to admin; tests pass it as
	 * AppletSessionId.
	 */
	private static String SessionId;
	/**
	 * Current host, replaced by start and closed after each test; it stays null when a test drives
	 * the applet only through AppletHost.main.
	 */
	private AppletHost host;

	@BeforeAll
	static void startServer() throws Exception {
		Root = Files.createTempDirectory("kass-applets");
		Path tomcat = Root.resolve("tomcat6.0");
		// The install is copied rather than used in place, so the uploads and version files the
		// tests write never touch the install folder.
		copy(Paths.get("install/tomcat6.0"), tomcat);
		// the test's class path holds the web app's classes
		Files.deleteIfExists(tomcat.resolve("webapps/kass/META-INF/context.xml"));
		Data = tomcat.resolve("webapps/kass/_DATA");
		Workspace = Root.resolve("workspace");
		// where SWT would unpack its libraries for the OLE applets (Windows only)
		System.setProperty("swt.library.path", Root.resolve("swt").toString());
		Files.createDirectories(Workspace);
		// Gives admin a User.LocalDir of Workspace, so downloaded files are expected under
		// Workspace plus the kass path; backslashes become slashes so a Windows path is written
		// with forward slashes.
		write(Data.resolve("_USERS/admin.properties"), ("User.LocalDir=" + Workspace.toString().replace('\\', '/')).getBytes());

		Server = new Tomcat();
		Server.setBaseDir(tomcat.toString());
		Server.setPort(18090);
		// Creates the default connector on the port set above; embedded Tomcat has no listening
		// connector unless this is called.
		Server.getConnector();
		// The jar scanner set up next is told not to scan the jars on the test's class path when
		// the web app is scanned for TLDs and annotations.
		Context context = Server.addWebapp("/kass", tomcat.resolve("webapps/kass").toString());
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		Server.start();
		// The session is made straight in the manager, without a login request, so the applets can
		// present its id as a logged-in user would.
		Session session = context.getManager().createSession(null);
		// SessionModel.getSessionUserId reads the user from Pk_UserId, as KBusTest shows, so
		// requests carrying this session act as admin.
		session.getSession().setAttribute("Pk_UserId", "admin");
		SessionId = session.getId();
	}

	@AfterAll
	static void stopServer() throws Exception {
		// Stopping and then destroying frees the port and Tomcat's resources before any later
		// Tomcat starts.
		Server.stop();
		Server.destroy();
		System.clearProperty("swt.library.path");
		// a later Tomcat would make catalina.home again
		System.clearProperty("catalina.home");
		System.clearProperty("catalina.base");
		// This removes only the temp tree; the sandbox mirror of it lies outside Root and is
		// removed next.
		delete(Root);
		delete(Paths.get(Sandbox + Root.toString()));
		// Walks up from the sandbox mirror of Root and deletes each parent while it is still under
		// Sandbox. File.delete removes only empty folders, so a parent that still holds other
		// files stays. For a Root of /tmp/kass-applets1 it tries /_KASSANDBOX_/tmp, then
		// /_KASSANDBOX_, and stops at /.
		for (Path p = Paths.get(Sandbox + Root.toString()).getParent(); p.startsWith(Sandbox); p = p.getParent()) {
			p.toFile().delete();
		}
	}

	@AfterEach
	void closeHost() {
		if (host != null) {
			host.close();
		}
	}

	/**
	 * Fills in the user, server, base URL and session every applet needs, then adds the given
	 * name-value pairs. These must come in pairs, and each replaces a default of the same name, as
	 * AppletSessionId does in the refused-upload test. Any host from earlier in the test is closed
	 * first, so only one applet runs at a time.
	 */
	private Applet start(Applet applet, String... nameValues) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("AppletUserId", "admin");
		parameters.put("AppletServerName", "localhost");
		parameters.put("AppletBaseUrl", Base);
		parameters.put("AppletSessionId", SessionId);
		for (int i = 0; i < nameValues.length; i += 2) {
			parameters.put(nameValues[i], nameValues[i + 1]);
		}
		closeHost();
		host = new AppletHost(applet, parameters);
		return applet;
	}

	// the page's call comes on the host's standard input, as a user of AppletHost.main makes it
	@Test
	void breakPointUploadSendsTheRestFromTheOffset() throws Exception {
		// 15 ASCII bytes times 300 gives 4500 bytes locally, of which the server already holds the
		// first 1000.
		byte[] bytes = bytes("resumed upload ", 300);
		Path local = Workspace.resolve("bp.bin");
		write(local, bytes);
		write(Data.resolve("public/bp/bp.bin"), java.util.Arrays.copyOf(bytes, 1000));
		// System.in is process-wide, so it is swapped only around main and restored even if main
		// throws.
		InputStream stdin = System.in;
		// One tab-separated call line (method, kass path, local file, offset 1000) and then close,
		// which ends the host so that main returns.
		System.setIn(new ByteArrayInputStream(("doJavascriptBreakPointUploadFile\t/bp/bp.bin\t" + local + "\t1000\nclose\n").getBytes(StandardCharsets.UTF_8)));
		try {
			AppletHost.main(new String[] { BreakPointUploadApplet.class.getName(), "AppletUserId=admin", "AppletServerName=localhost",
					"AppletBaseUrl=" + Base, "AppletSessionId=" + SessionId, "AppletShowUI=false", "AppletColor=d4d0c8" });
		} finally {
			System.setIn(stdin);
		}
		// The server file matches only if bytes 1000 to 4499 were appended after the existing
		// 1000.
		awaitBytes(Data.resolve("public/bp/bp.bin"), bytes);
	}

	@Test
	void labelsComeFromTheLanguageFile() throws Exception {
		start(new BreakPointUploadApplet(), "AppletShowUI", "false", "AppletColor", "d4d0c8");
		assertEquals("选择文件", KABus.getLang("v.select+v.file"));
		// An unknown key comes back exactly as it was given.
		assertEquals("v.nosuchtext", KABus.getLang("v.nosuchtext"));
	}

	@Test
	void downloadOpenFetchesThePublicFile() throws Exception {
		byte[] bytes = bytes("公共文件 ", 100);
		write(Data.resolve("public/docs/open.txt"), bytes);
		DownloadOpenApplet applet = (DownloadOpenApplet) start(new DownloadOpenApplet(), "AppletKassPath", "/docs/open.txt",
				"AppletKassFileVersion", "1");
		// The download runs on the applet's own thread, so javascriptIsFinished is polled until it
		// reports done.
		await(() -> applet.javascriptIsFinished());
		// The public file /docs/open.txt lands at the same relative path under the user's local
		// folder.
		assertArrayEquals(bytes, Files.readAllBytes(Workspace.resolve("docs/open.txt")));
	}

	@Test
	void localModifyUploadEditsAPersonalFile() throws Exception {
		write(Data.resolve("personal/my/notes.txt"), bytes("mine ", 50));
		LocalModifyUploadApplet applet = (LocalModifyUploadApplet) start(new LocalModifyUploadApplet(),
				"AppletKassPath", "/my/notes.txt", "AppletKassFileVersion", "1");
		await(() -> applet.javascriptIsFinished());
		assertArrayEquals(bytes("mine ", 50), Files.readAllBytes(Workspace.resolve("my/notes.txt")));
		byte[] edited = bytes("edited ", 70);
		write(Workspace.resolve("my/notes.txt"), edited);
		// The upload runs asynchronously; the server copy is polled until it holds exactly the
		// edited bytes.
		applet.javascriptUploadFile(true);
		awaitBytes(Data.resolve("personal/my/notes.txt"), edited);
	}

	@Test
	void checkoutModifyUploadsTheEditedPublicFile() throws Exception {
		write(Data.resolve("public/co/plan.txt"), bytes("plan ", 40));
		// Unlike the other download jobs, this one is given AppletUserLocalDir explicitly.
		CheckoutModifyApplet applet = (CheckoutModifyApplet) start(new CheckoutModifyApplet(), "AppletKassPath", "/co/plan.txt",
				"AppletKassFileVersion", "1", "AppletIsCheckoutModify", "true", "AppletUserLocalDir", Workspace.toString());
		await(() -> applet.javascriptIsFinished());
		assertArrayEquals(bytes("plan ", 40), Files.readAllBytes(Workspace.resolve("co/plan.txt")));
		byte[] edited = bytes("new plan ", 40);
		write(Workspace.resolve("co/plan.txt"), edited);
		applet.javascriptUploadFile(false);
		awaitBytes(Data.resolve("public/co/plan.txt"), edited);
		// Once the upload is done, the checked-out local copy is expected to be removed.
		await(() -> !Files.exists(Workspace.resolve("co/plan.txt")));
	}

	// an upload the server refuses (the session ended while the user edited) is an error, so the edits stay
	@Test
	void checkoutModifyReportsAnUploadTheServerRefuses() throws Exception {
		write(Data.resolve("public/co/late.txt"), bytes("plan ", 40));
		// A second session is used, so expiring it leaves SessionId usable for the other tests.
		Session session = ((Context) Server.getHost().findChild("/kass")).getManager().createSession(null);
		session.getSession().setAttribute("Pk_UserId", "admin");
		CheckoutModifyApplet applet = (CheckoutModifyApplet) start(new CheckoutModifyApplet(), "AppletKassPath", "/co/late.txt",
				"AppletKassFileVersion", "1", "AppletIsCheckoutModify", "true", "AppletUserLocalDir", Workspace.toString(),
				"AppletSessionId", session.getId());
		await(() -> applet.javascriptIsFinished());
		// The session is expired only after the download has finished, so only the upload meets a
		// session the server no longer knows.
		session.expire();
		// The private upload is called directly so that its exception reaches the test;
		// Method.invoke wraps anything it throws in InvocationTargetException.
		Method upload = CheckoutModifyApplet.class.getDeclaredMethod("doUploadFile", String.class, String.class);
		upload.setAccessible(true);
		assertThrows(InvocationTargetException.class, () -> upload.invoke(applet, Workspace.resolve("co/late.txt").toString(), "/co/late.txt"));
	}

	@Test
	void attachmentModifyEditsASystemFile() throws Exception {
		write(Data.resolve("system/att/memo.txt"), bytes("attachment ", 30));
		AttachmentModifyApplet applet = (AttachmentModifyApplet) start(new AttachmentModifyApplet(), "AppletKassPath", "/att/memo.txt");
		await(() -> applet.javascriptIsFinished());
		// Attachments are downloaded to this fixed folder under the local folder, not to their
		// kass path.
		Path local = Workspace.resolve("_KASS.TEMP_/AttachmentModify/memo.txt");
		assertArrayEquals(bytes("attachment ", 30), Files.readAllBytes(local));
		byte[] edited = bytes("changed ", 30);
		write(local, edited);
		applet.javascriptUploadFile();
		awaitBytes(Data.resolve("system/att/memo.txt"), edited);
	}

	@Test
	void batchTransportUploadsAndDownloadsFoldersAndFiles() throws Exception {
		Path up = Workspace.resolve("batch-up");
		// Two top-level entries, a folder with a nested file and a plain file, give the grid its
		// two rows.
		write(up.resolve("folder/inner/a.txt"), bytes("a ", 10));
		write(up.resolve("b.txt"), bytes("b ", 20));
		write(Data.resolve("public/batch/old.txt"), bytes("old ", 5));
		MainApplet applet = (MainApplet) start(new MainApplet(), "AppletWidth", "600", "AppletHeight", "400");
		Method gotoDir = MainApplet.class.getDeclaredMethod("gotoDir", String.class);
		gotoDir.setAccessible(true);
		// Points the applet's local file grid at the folder; the path is passed with forward
		// slashes.
		gotoDir.invoke(applet, up.toString().replace('\\', '/'));
		Field field = MainApplet.class.getDeclaredField("m_datagrid");
		field.setAccessible(true);
		KCDatagrid grid = (KCDatagrid) field.get(applet);
		// Column 0 holds each row's checkbox; every row is checked before the upload.
		for (int i = 0; i < grid.KC_GetRowCount(); i++) {
			((KCCheckbox) grid.KC_GetValueAt(i, 0)).KC_SetSelected(true);
		}
		assertEquals(2, grid.KC_GetRowCount());
		applet.doJavascriptUpload("op-up", "/batch");
		// Folders are sent with their contents, so folder/inner/a.txt must arrive under /batch
		// with its relative path kept.
		awaitBytes(Data.resolve("public/batch/folder/inner/a.txt"), bytes("a ", 10));
		awaitBytes(Data.resolve("public/batch/b.txt"), bytes("b ", 20));

		Path down = Workspace.resolve("batch-down");
		Files.createDirectories(down);
		gotoDir.invoke(applet, down.toString().replace('\\', '/'));
		// "#@#" joins the two kass paths to fetch; the folder is expected to arrive with its
		// nested file.
		applet.doJavascriptDownload("op-down", "/batch/folder#@#/batch/old.txt");
		awaitBytes(down.resolve("folder/inner/a.txt"), bytes("a ", 10));
		awaitBytes(down.resolve("old.txt"), bytes("old ", 5));
		// b.txt is on the server as well but was not asked for, so it must not be fetched.
		assertFalse(Files.exists(down.resolve("b.txt")));
	}

	@Test
	void secretFileTravelsInTheSandboxCipher() throws Exception {
		// 7 UTF-8 bytes times 100 gives 700 bytes.
		byte[] plain = bytes("机密 ", 100);
		write(Data.resolve("public/secret/plan.txt"), plain);
		com.calrovik.applet.secretfile.MainApplet applet = (com.calrovik.applet.secretfile.MainApplet) start(
				new com.calrovik.applet.secretfile.MainApplet(), "AppletKassPath", "/secret/plan.txt", "AppletIsDownLoadAndOpenFile", "true");
		// The applet writes the file not at its local path but at the sandbox mirror of that path,
		// with ".kass" added.
		Path redirect = Paths.get(Sandbox + applet.getLocalPath() + ".kass");
		// RC4 is its own inverse, so crypt turns the stored cipher back into the plain bytes; the
		// next assertion makes sure the stored bytes are not plain.
		assertArrayEquals(plain, crypt(Files.readAllBytes(redirect)));
		assertFalse(java.util.Arrays.equals(plain, Files.readAllBytes(redirect)));

		byte[] edited = bytes("修改 ", 120);
		// For the same reason, crypt enciphers the edit the way the sandbox stores files.
		write(redirect, crypt(edited));
		applet.doUploadFile("op-secret", true, "second");
		assertArrayEquals(edited, Files.readAllBytes(Data.resolve("public/secret/plan.txt")));
		// The upload keeps the old content as version 1 in _VERSIONS and stores the third argument
		// as version 2's description.
		assertArrayEquals(plain, Files.readAllBytes(Data.resolve("_VERSIONS/public/secret/plan.txt/1")));
		assertEquals("second", new String(Files.readAllBytes(Data.resolve("_VERSIONS/public/secret/plan.txt/2.desc")), StandardCharsets.UTF_8));

		// The preview URI is given relative to the server, unlike the full URL the EXB preview
		// gets.
		PreviewApplet preview = (PreviewApplet) start(new PreviewApplet(), "AppletPreviewURI",
				"/kass/basic/file/applet_batchtransport/download/action_download_file.jsp?Tx_KassPath=/secret/plan.txt");
		assertTrue(preview.doJavascriptOpenPreviewFile("/secret/plan.txt"));
		assertTrue(preview.doJavascriptIsLocalSandboxFileExist("/secret/plan.txt"));
	}

	@Test
	void officeEditorDownloadsAndSavesBackItsDocument() throws Exception {
		write(Data.resolve("public/office/report.doc"), bytes("report ", 30));
		OfficeEditorApplet applet = (OfficeEditorApplet) start(new OfficeEditorApplet(), "AppletTargetUri", "/office/report.doc");
		// Private field holding the local path the document was downloaded to.
		Field field = OfficeEditorApplet.class.getDeclaredField("m_LocalFile");
		field.setAccessible(true);
		Path local = Paths.get((String) field.get(applet));
		assertArrayEquals(bytes("report ", 30), Files.readAllBytes(local));
		write(local, bytes("saved ", 30));
		Method upload = OfficeEditorApplet.class.getDeclaredMethod("doUploadFile", String.class, String.class);
		upload.setAccessible(true);
		upload.invoke(applet, local.toString(), "/office/report.doc");
		// Checked without polling, because doUploadFile has finished the upload when it returns.
		assertArrayEquals(bytes("saved ", 30), Files.readAllBytes(Data.resolve("public/office/report.doc")));
	}

	@Test
	void exbPreviewDownloadsItsDrawingWithTheSession() throws Exception {
		write(Data.resolve("public/exb/part.exb"), bytes("drawing ", 30));
		ExbPreviewApplet applet = (ExbPreviewApplet) start(new ExbPreviewApplet(), "AppletHttpFileUrl",
				Base + "/kass/basic/file/applet_batchtransport/download/action_download_file.jsp?Tx_KassPath=/exb/part.exb");
		Field field = ExbPreviewApplet.class.getDeclaredField("m_LocalPath");
		field.setAccessible(true);
		Path local = Paths.get((String) field.get(applet));
		try {
			assertArrayEquals(bytes("drawing ", 30), Files.readAllBytes(local));
		} finally {
			// The file is deleted even if the assertion fails; its parent goes too, but only when
			// it is empty.
			Files.deleteIfExists(local);
			local.getParent().toFile().delete();
		}
	}

	/**
	 * RC4 with the sandbox's key; because RC4 XORs a key stream, the same call both enciphers and
	 * deciphers.
	 */
	private static byte[] crypt(byte[] bytes) throws Exception {
		try (InputStream in = new RC4CryptInputStream(new ByteArrayInputStream(bytes), "12345678")) {
			return in.readAllBytes();
		}
	}

	/**
	 * UTF-8 bytes of the text repeated; bytes("a ", 10) is 20 bytes.
	 */
	private static byte[] bytes(String text, int times) {
		return text.repeat(times).getBytes(StandardCharsets.UTF_8);
	}

	private static void write(Path path, byte[] bytes) throws Exception {
		// Creates any missing parent folders, so callers can write deep paths into an empty tree.
		Files.createDirectories(path.getParent());
		Files.write(path, bytes);
	}

	private static void awaitBytes(Path path, byte[] bytes) throws Exception {
		// The file check comes first, so a missing file leads to a retry, not a
		// NoSuchFileException; a half-written file simply fails the comparison and is read again.
		await(() -> Files.isRegularFile(path) && java.util.Arrays.equals(bytes, Files.readAllBytes(path)));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// 20-second deadline, with the condition checked every 50 ms; an exception from the
		// condition ends the wait at once.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk lists each folder before its contents, so folders exist before files are
			// copied into them.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// Files.copy without REPLACE_EXISTING fails on an existing target, which
					// cannot occur in the fresh temp folder.
					Files.copy(p, target);
				}
			}
		}
	}

	private static void delete(Path root) throws Exception {
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(root)) {
			// Reverse lexicographic order puts children before their parents, so each folder is
			// empty by the time it is deleted; failures are ignored, since File.delete only
			// returns false.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
