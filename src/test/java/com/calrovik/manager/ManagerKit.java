package com.calrovik.manager;

import com.calrovik.commons.utils.KXmlTools;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Test help for the management tool's pages. Registered with @RegisterExtension (on a static field
 * once for the test class, else for each test), it makes a temp copy of the sample install the
 * working folder (so _Global.getInstallDir points at it) and answers the modal dialogs the jobs
 * open: option panes get their first button (or the second, for a queued Boolean.FALSE), file
 * choosers the next queued File (else they are cancelled), any other dialog goes to a queued
 * Consumer or is closed; what they showed is kept in {@link #shown}.
 */
public final class ManagerKit implements BeforeAllCallback, AfterAllCallback, BeforeEachCallback, AfterEachCallback {
	// A dialog is answered once it has been showing this long: hidden while Dialog.show is still
	// setting up its modal loop (or before JOptionPane resets its value on being shown), its caller
	// would never return.
	private static final long SETTLE_MILLIS = 150;

	/**
	 * The temp copy; null until open.
	 */
	public Path dir;
	public String config;
	/**
	 * Both lists are concurrent: the watcher thread adds while the test thread reads and queues.
	 */
	public final List<String> shown = new CopyOnWriteArrayList<String>();
	public final Queue<Object> answers = new ConcurrentLinkedQueue<Object>();
	private String userDir;
	/**
	 * Null keeps the sample's ports in each copy.
	 */
	private int[] ports;
	/**
	 * JUnit calls beforeAll only for a static registration. Once it is set, open and close run
	 * once for the class.
	 */
	private boolean perClass;
	/**
	 * Volatile, as the watcher thread reads it.
	 */
	private volatile boolean running;
	private Thread watcher;

	@Override
	public void beforeAll(ExtensionContext context) throws IOException {
		perClass = true;
		open();
	}

	@Override
	public void afterAll(ExtensionContext context) throws Exception {
		close();
	}

	@Override
	public void beforeEach(ExtensionContext context) throws IOException {
		if (!perClass)
			open();
	}

	@Override
	public void afterEach(ExtensionContext context) throws Exception {
		if (!perClass)
			close();
	}

	/** Copies install/ to a temp folder, makes it the working folder and answers the dialogs. */
	public void open() throws IOException {
		Path install = Paths.get("install").toAbsolutePath();
		dir = Files.createTempDirectory("kass-install");
		try (Stream<Path> s = Files.walk(install)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path t = dir.resolve(install.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t);
			}
		}
		// Ends in a slash, since get appends the file name.
		config = dir + "/tomcat6.0/webapps/kass/_CONFIG/";
		if (ports != null) {
			tomcatPort(ports[0]);
			servicePort("index", ports[1]);
			servicePort("extractor", ports[2]);
			servicePort("transform", ports[3]);
		}
		userDir = System.getProperty("user.dir");
		// The pages find the install through user.dir, so they see the copy.
		System.setProperty("user.dir", dir.toString());
		startAnswering();
	}

	/** Answers the dialogs from now on (in the working folder as it is). */
	public ManagerKit startAnswering() {
		running = true;
		watcher = new Thread(this::watch);
		// Daemon, so a watcher that was never closed does not keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
		return this;
	}

	/** Stops answering, restores the working folder and deletes the copy. */
	public void close() throws Exception {
		running = false;
		// The watcher is stopped and joined before the copy is deleted, so no dialog is answered
		// while files vanish.
		watcher.join();
		if (dir == null)
			return;
		System.setProperty("user.dir", userDir);
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	public String get(String file, String xpath) throws Exception {
		return KXmlTools.getFileElement(config + file, xpath);
	}

	public String last() {
		return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
	}

	public Path write(String relative, String text) throws IOException {
		Path p = dir.resolve(relative);
		Files.createDirectories(p.getParent());
		return Files.writeString(p, text);
	}

	/** service/<name>-service/conf/server.xml with the one key the pages read. */
	public void servicePort(String name, int port) throws IOException {
		write("service/" + name + "-service/conf/server.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Server>\n\t<Port>" + port + "</Port>\n</Server>\n");
	}

	/** Sets the first Connector's port in the copy's tomcat6.0/conf/server.xml. */
	public void tomcatPort(int port) throws IOException {
		Path p = dir.resolve("tomcat6.0/conf/server.xml");
		// Only the first Connector changes; other connectors keep their ports.
		Files.writeString(p, Files.readString(p).replaceFirst("Connector port=\"\\d+\"", "Connector port=\"" + port + "\""));
	}

	/** Gives the copies made from now on these ports: the Connector's, the index, extractor and transform services'. */
	public ManagerKit ports(int tomcat, int index, int extractor, int transform) {
		ports = new int[] { tomcat, index, extractor, transform };
		return this;
	}

	/** A Tomcat stand-in on that port that answers 200 under /kass. */
	public static HttpServer tomcat(int port) throws IOException {
		HttpServer tomcat = HttpServer.create(new InetSocketAddress(port), 0);
		tomcat.createContext("/kass", x -> {
			// -1 sends no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		tomcat.start();
		return tomcat;
	}

	/** Runs main of a class in a new JVM whose working folder is the copy; its exit code, -1 after 60 s. */
	public int runMain(Class<?> main, Map<String, String> env, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// Uses the same java binary as this JVM, or java from the PATH if that is unknown.
		cmd.add(ProcessHandle.current().info().command().orElse("java"));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main.getName());
		Collections.addAll(cmd, args);
		// The child's output appears in the test's, and its working folder is the copy.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO();
		pb.environment().putAll(env);
		Process p = pb.start();
		// After 60 s the process is killed and -1 returned.
		if (p.waitFor(60, TimeUnit.SECONDS))
			return p.exitValue();
		p.destroyForcibly();
		return -1;
	}

	private void watch() {
		// Records when each dialog was first seen showing.
		Map<Window, Long> since = new HashMap<Window, Long>();
		while (running) {
			long now = System.currentTimeMillis();
			for (Window w : Window.getWindows()) {
				// A window that is hidden or not a dialog restarts its wait if it shows again.
				if (!(w instanceof JDialog) || !w.isShowing()) {
					since.remove(w);
				} else if (now - since.computeIfAbsent(w, k -> now) >= SETTLE_MILLIS) {
					since.remove(w);
					try {
						// Swing components are touched only on the event thread, and the watcher
						// waits for the answer before looking again.
						SwingUtilities.invokeAndWait(() -> answer((JDialog) w));
					} catch (InvocationTargetException e) {
						// A failing answer is recorded in shown instead of ending the watcher.
						shown.add(String.valueOf(e.getCause()));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void answer(JDialog d) {
		// The dialog may have closed between the check and this run on the event thread.
		if (!d.isShowing())
			return;
		JOptionPane pane = find(d, JOptionPane.class);
		JFileChooser chooser = find(d, JFileChooser.class);
		if (pane != null) {
			shown.add(String.valueOf(pane.getMessage()));
			// Only a Boolean.FALSE at the head is consumed. Any other answer stays for a chooser
			// or a Consumer.
			boolean no = Boolean.FALSE.equals(answers.peek()) && answers.poll() != null;
			Object[] options = pane.getOptions();
			// With custom options, index 1 is the second button. Without them the pane takes the
			// YES and NO constants.
			if (options != null)
				pane.setValue(options[no ? 1 : 0]);
			else
				pane.setValue(no ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION);
		} else if (chooser != null) {
			// Whatever is at the head is taken, and anything that is not a File cancels.
			Object f = answers.poll();
			if (f instanceof File) {
				chooser.setSelectedFile((File) f);
				chooser.approveSelection();
			} else {
				chooser.cancelSelection();
			}
		} else if (answers.peek() instanceof Consumer) {
			((Consumer<JDialog>) answers.poll()).accept(d);
		} else {
			// Records the title, then the text of each text component, one per line.
			StringBuilder sb = new StringBuilder(String.valueOf(d.getTitle()));
			for (JTextComponent t : findAll(d, JTextComponent.class))
				sb.append('\n').append(t.getText());
			shown.add(sb.toString());
			d.dispose();
		}
	}

	/** The first component of that type, c itself included, depth first; null if none. */
	public static <T> T find(Component c, Class<T> type) {
		// Pre-order, depth first, so c itself comes before its children.
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> findAll(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(findAll(child, type));
		return found;
	}

	public static AbstractButton button(Component c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Clicks the button with that text on the event thread, as a user would. */
	public static void click(Component c, String text) {
		// invokeLater returns before the click runs, so a modal dialog the click opens does not
		// block the caller.
		SwingUtilities.invokeLater(button(c, text)::doClick);
	}

	/** The newest showing window with that title. */
	public static Window window(String title) {
		Window found = null;
		// Among several matches, the one later in getWindows wins.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Frame && title.equals(((Frame) w).getTitle()))
				found = w;
		return found;
	}

	/** A field of an object, or a static one of a class. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// A Class owner means a static field, read with a null instance.
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Calls a method without parameters of an object, or a static one of a class. */
	public static Object call(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(owner instanceof Class ? null : owner);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails after 20 s.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
	}
}
