/*
 * Runs the transform service's MainServer in its own JVM, from a temporary copy of its config, and
 * checks its answers to MINA requests and to the manager's DialogOfTransformTest. The ordered
 * tests rely on the server started in @BeforeAll, and order 5 ends it with a separate STOP
 * process. cleanUp forcibly kills the server only if it is still alive after that. Inputs and
 * outputs share the work directory, and serviceDir is the working directory of both the START and
 * STOP processes. During the dialog test, a Swing timer answers file choosers from a queue of
 * picks and records and closes message boxes.
 */
package com.calrovik.service.transform;

import static org.junit.jupiter.api.Assertions.*;

import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.basic.DialogOfTransformTest;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The transform service started from a copy of install/service/transform-service (ports 9530/9531)
 * in its own JVM, as MainServer START runs it; stopped last through its listener port.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TransformServiceTest {
	/**
	 * These values are written into the copied server.xml before the process starts.
	 */
	static final int PORT = 9530, LISTNER_PORT = 9531;

	@TempDir
	static Path root;
	static Path serviceDir, work;
	static Process server;

	@BeforeAll
	static void start() throws Exception {
		serviceDir = root.resolve("service/transform-service");
		Path config = root.resolve("tomcat6.0/webapps/kass/_CONFIG");
		// The files are copied into the same relative layout as under install, with the service
		// dir and _CONFIG both below root.
		copy(Path.of("install/service/transform-service/conf"), serviceDir.resolve("conf"), "server.xml", "version.xml");
		copy(Path.of("install/tomcat6.0/webapps/kass/_CONFIG"), config, "package.xml", "model-preview.xml");
		String conf = serviceDir.resolve("conf/server.xml").toString();
		KXmlTools.setFileElement(conf, "/Server/Port", "" + PORT);
		KXmlTools.setFileElement(conf, "/Server/ListnerPort", "" + LISTNER_PORT);
		work = Files.createDirectories(root.resolve("work"));

		server = java("START").start();
		// The service is allowed 30 s to bind both ports.
		long end = System.currentTimeMillis() + 30000;
		// the listener port is bound only after the service port
		while (!KMinaClient.canConnect("127.0.0.1", PORT) || !KMinaClient.canConnect("127.0.0.1", LISTNER_PORT)) {
			// If the process has died, this fails at once instead of polling until the deadline.
			assertTrue(server.isAlive() && System.currentTimeMillis() < end, "service did not start");
			Thread.sleep(100);
		}
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// After the STOP test has passed, the process is already gone and this does nothing.
		if (server != null && server.isAlive()) {
			server.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	static void copy(Path from, Path to, String... names) throws Exception {
		Files.createDirectories(to);
		for (String n : names) {
			Files.copy(from.resolve(n), to.resolve(n), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * The child uses the test JVM's java binary and classpath, and stdout and stderr both go to
	 * root/<cmd>.out.
	 */
	static ProcessBuilder java(String cmd) {
		String bin = System.getProperty("java.home") + "/bin/java";
		return new ProcessBuilder(bin, "-cp", System.getProperty("java.class.path"),
				"com.calrovik.service.transform.MainServer", cmd)
				.directory(serviceDir.toFile()).redirectErrorStream(true)
				.redirectOutput(root.resolve(cmd + ".out").toFile());
	}

	static Object convert(String source, String target, String type, boolean canPrint) throws Exception {
		// The request array is {source, output directory, target file name, type, canPrint}, with
		// a 60 s timeout.
		return KMinaClient.execute("localhost", PORT,
				new Object[] { source, work.toString(), target, type, canPrint }, 60000);
	}

	/**
	 * Writes a one-page PDF with the lowagie library to work/in.pdf, overwriting the file on each
	 * call.
	 */
	static String samplePdf() throws Exception {
		String path = work.resolve("in.pdf").toString();
		Document d = new Document();
		PdfWriter.getInstance(d, new FileOutputStream(path));
		d.open();
		d.add(new Paragraph("transform"));
		d.close();
		return path;
	}

	@Test
	@Order(1)
	void pdfFromPdfIsEncryptedAndPrintableOnlyWhenAllowed() throws Exception {
		String src = samplePdf();
		// The type is matched case-insensitively: "pdf" and "Pdf" both convert.
		assertEquals(Boolean.TRUE, convert(src, "locked.pdf", "pdf", false));
		assertEquals(Boolean.TRUE, convert(src, "printable.pdf", "Pdf", true));
		PdfReader locked = new PdfReader(work.resolve("locked.pdf").toString());
		PdfReader printable = new PdfReader(work.resolve("printable.pdf").toString());
		assertTrue(locked.isEncrypted() && printable.isEncrypted());
		// bit 3 of the permissions: print
		assertEquals(0, locked.getPermissions() & 4);
		assertEquals(4, printable.getPermissions() & 4);
	}

	@Test
	@Order(2)
	void pdfFromChineseText() throws Exception {
		// 80 repetitions of two GBK lines give 160 lines, which the service lays out on 4 pages.
		Path txt = Files.write(work.resolve("in.txt"), "第一行中文\nsecond line\n".repeat(80).getBytes("GBK"));
		assertEquals(Boolean.TRUE, convert(txt.toString(), "text.pdf", "pdf", false));
		PdfReader pdf = new PdfReader(work.resolve("text.pdf").toString());
		assertEquals(4, pdf.getNumberOfPages());
	}

	@Test
	@Order(3)
	void officeRouteRefusesThisSystemWithItsOwnMessage() throws Exception {
		Path doc = Files.createFile(work.resolve("in.doc"));
		// The empty .doc is refused with a message that ends in its full path.
		assertEquals("不支持在非windows下对此类文件执行转换操作 : " + doc, convert(doc.toString(), "doc.pdf", "pdf", false));
	}

	/**
	 * This test shares Order 3 with the office test, so the order between those two is not fixed.
	 */
	@Test
	@Order(3)
	void aRequestOfOtherClassesIsNotRead() throws Exception {
		// a File where the source path belongs: the service reads only the request's own classes and answers nothing
		assertNull(KMinaClient.execute("localhost", PORT, new Object[] { new File(samplePdf()), work.toString(), "file.pdf", "pdf", false }, 60000));
	}

	@Test
	@Order(4)
	void managerTestDialogConvertsThroughTheService() throws Exception {
		Path out = Files.createDirectories(root.resolve("out"));
		Path part = Files.createFile(work.resolve("in.CATPart"));
		String pdf = samplePdf();
		// Picks are queued before each click because doClick blocks while the modal chooser is
		// open; answerDialogs polls them in order.
		Queue<File> picks = new ConcurrentLinkedQueue<File>();
		List<String> messages = new CopyOnWriteArrayList<String>();
		// A javax.swing.Timer fires on the event thread every 50 ms, so dialogs opened from
		// doClick are answered while it is blocked.
		javax.swing.Timer answer = new javax.swing.Timer(50, e -> answerDialogs(picks, messages));
		String userDir = System.getProperty("user.dir");
		// user.dir points at root while the dialog works and is restored in finally.
		System.setProperty("user.dir", root.toString());
		answer.start();
		DialogOfTransformTest dlg = new DialogOfTransformTest();
		try {
			picks.add(out.toFile());
			click(dlg, "Button_Select_outFold");

			picks.add(new File(pdf));
			click(dlg, "Button_Select_inFile");
			((KCSelect) field(dlg, "select_TransformType")).KC_SetSelectedOption("Pdf");
			click(dlg, "Button_Transform");
			// The output folder holds exactly one file, and its name must match the one in the
			// success message.
			String[] made = out.toFile().list();
			assertEquals(1, made.length);
			assertEquals("文件转换成功,转换后的文件名称：" + made[0], messages.get(0));
			assertTrue(new PdfReader(out.resolve(made[0]).toString()).isEncrypted());

			// 3DXML: offered for a CATPart, sent as ThreeDXML, refused by the service here
			picks.add(part.toFile());
			click(dlg, "Button_Select_inFile");
			((KCSelect) field(dlg, "select_TransformType")).KC_SetSelectedOption("ThreeDXML");
			click(dlg, "Button_Transform");
			// The earlier success message stays first, and the refusal adds exactly one more
			// message.
			assertEquals(List.of(messages.get(0), "文件转换出错"), messages);
		} finally {
			answer.stop();
			System.setProperty("user.dir", userDir);
			((JFrame) field(dlg, "frame")).dispose();
		}
	}

	@Test
	@Order(5)
	void stopThroughTheListenerPortEndsTheService() throws Exception {
		// STOP runs in the same serviceDir and reaches the server through its listener port.
		Process stop = java("STOP").start();
		assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, server.exitValue());
		assertFalse(KMinaClient.canConnect("127.0.0.1", PORT));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class, so fields inherited from a superclass
		// are not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// a click as a person makes it: the listener runs and any dialog it opens is answered
	static void click(Object dlg, String button) throws Exception {
		// doClick on a disabled button does nothing, so the button must be enabled first for the
		// click to mean anything.
		AbstractButton b = (AbstractButton) field(dlg, button);
		assertTrue(b.isEnabled(), button);
		b.doClick();
	}

	// on the event thread: a file chooser takes the next pick, a message box is read and closed
	static void answerDialogs(Queue<File> picks, List<String> messages) {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) {
				continue;
			}
			JFileChooser chooser = find(w, JFileChooser.class);
			JOptionPane pane = find(w, JOptionPane.class);
			// A chooser is answered only when a pick is queued; otherwise it stays open for a
			// later tick.
			if (chooser != null && !picks.isEmpty()) {
				chooser.setSelectedFile(picks.poll());
				chooser.approveSelection();
			} else if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
				messages.add(String.valueOf(pane.getMessage()));
				pane.setValue(JOptionPane.OK_OPTION);
			}
		}
	}

	/**
	 * Depth-first search in component order that returns the first component of the given type, or
	 * null.
	 */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
