package com.calrovik.manager.config;

import com.calrovik.commons.utils.KXmlTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test help: a temp copy of the sample install as the working folder (so _Global.getInstallDir
 * points at it), and a watcher that answers the modal dialogs the pages open: option panes get
 * their first button (or the second, for a queued Boolean.FALSE), file choosers the next queued
 * File, any other dialog goes to a queued Consumer or is closed; what they showed is kept in {@link #shown}.
 */
final class Sample implements AutoCloseable {
	private static final Path INSTALL = Paths.get("install").toAbsolutePath();

	final Path dir;
	final String config;
	final List<String> shown = new CopyOnWriteArrayList<String>();
	final Queue<Object> answers = new ConcurrentLinkedQueue<Object>();
	private final String userDir = System.getProperty("user.dir");
	private volatile boolean running = true;
	private final Thread watcher = new Thread(this::watch);

	Sample() throws IOException {
		dir = Files.createTempDirectory("kass-config");
		try (Stream<Path> s = Files.walk(INSTALL)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path t = dir.resolve(INSTALL.relativize(p).toString());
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

	String get(String file, String xpath) throws Exception {
		return KXmlTools.getFileElement(config + file, xpath);
	}

	String last() {
		return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
	}

	// A dialog is answered once it was showing on two rounds: hidden while Dialog.show is still
	// setting up its modal loop, it would never return.
	private void watch() {
		Set<Window> seen = new HashSet<Window>();
		while (running) {
			Set<Window> showing = new HashSet<Window>();
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !seen.contains(w))
					showing.add(w);
				else if (w instanceof JDialog && w.isShowing()) {
					try {
						SwingUtilities.invokeAndWait(() -> answer((JDialog) w));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
			seen = showing;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void answer(JDialog d) {
		if (!d.isShowing())
			return;
		JOptionPane pane = find(d, JOptionPane.class);
		JFileChooser chooser = find(d, JFileChooser.class);
		if (pane != null) {
			shown.add(String.valueOf(pane.getMessage()));
			boolean no = Boolean.FALSE.equals(answers.peek()) && answers.poll() != null;
			Object[] options = pane.getOptions();
			if (options != null)
				pane.setValue(options[no ? 1 : 0]);
			else
				pane.setValue(no ? JOptionPane.NO_OPTION : JOptionPane.YES_OPTION);
		} else if (chooser != null) {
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
			StringBuilder sb = new StringBuilder(String.valueOf(d.getTitle()));
			for (JTextComponent t : findAll(d, JTextComponent.class))
				sb.append('\n').append(t.getText());
			shown.add(sb.toString());
			d.dispose();
		}
	}

	static <T> T find(Container c, Class<T> type) {
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner instanceof Class ? null : owner);
	}

	static Object call(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(owner instanceof Class ? null : owner);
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
