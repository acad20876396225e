package com.calrovik.manager.imexport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test help: a temp copy of the sample install as the working folder (_Global.getInstallDir), and
 * a watcher that answers every option pane with YES and keeps its message in {@link #shown}.
 */
public final class TempInstall implements AutoCloseable {
	public final Path dir;
	public final String config;
	public final List<String> shown = new CopyOnWriteArrayList<String>();
	private final String userDir = System.getProperty("user.dir");
	private volatile boolean running = true;
	private final Thread watcher = new Thread(this::watch);

	public TempInstall() throws Exception {
		Path install = Paths.get(userDir, "install");
		dir = Files.createTempDirectory("kass-imexport");
		try (Stream<Path> s = Files.walk(install)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path t = dir.resolve(install.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t);
			}
		}
		config = dir + "/tomcat6.0/webapps/kass/_CONFIG/";
		System.setProperty("user.dir", dir.toString());
		watcher.setDaemon(true);
		watcher.start();
	}

	public Path write(String relative, String text) throws Exception {
		Path p = dir.resolve(relative);
		Files.createDirectories(p.getParent());
		return Files.writeString(p, text);
	}

	public String last() {
		return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
	}

	public static void await(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner instanceof Class ? null : owner);
	}

	// A modal dialog is answered once it has been showing for a while: hidden while show() is still
	// starting, it would leave its caller blocked.
	private void watch() {
		Map<Window, Long> seen = new HashMap<Window, Long>();
		while (running) {
			for (Window w : Window.getWindows())
				if (!(w instanceof JDialog) || !w.isShowing())
					seen.remove(w);
				else if (seen.putIfAbsent(w, System.currentTimeMillis()) != null && System.currentTimeMillis() - seen.get(w) > 150)
					SwingUtilities.invokeLater(() -> answer((JDialog) w));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void answer(JDialog d) {
		JOptionPane pane = find(d);
		if (d.isShowing() && pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
			shown.add(String.valueOf(pane.getMessage()));
			pane.setValue(JOptionPane.YES_OPTION);
		}
	}

	private static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane)
				return (JOptionPane) child;
			if (child instanceof Container && find((Container) child) != null)
				return find((Container) child);
		}
		return null;
	}

	@Override
	public void close() throws Exception {
		running = false;
		watcher.join();
		System.setProperty("user.dir", userDir);
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
