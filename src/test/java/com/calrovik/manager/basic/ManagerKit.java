package com.calrovik.manager.basic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers for the manager pages: a temporary copy of the sample install as the working folder,
 * an answerer for the modal dialogs the jobs open, and waits on what the pages' threads fill in.
 */
public final class ManagerKit
{
	public static Path install;
	private static String userDir;

	/** Texts of the option panes answered so far. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** What a file chooser gets; null cancels it. */
	public static volatile File chooserAnswer;
	private static Thread answerer;

	/** Copies install/ to a temp folder and makes it the working folder that _Global reads. */
	public static Path useSampleInstall() throws IOException
	{
		Path from = new File("install").getAbsoluteFile().toPath();
		install = Files.createTempDirectory("kass-install");
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, install.resolve(from.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", install.toString());
		return install;
	}

	/** Ends the answerer, restores the working folder and deletes the copy. */
	public static void dropSampleInstall() throws IOException
	{
		stopAnswering();
		System.setProperty("user.dir", userDir);
		delete(install);
	}

	public static void delete(Path dir) throws IOException
	{
		try (Stream<Path> s = Files.walk(dir))
		{
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	public static void write(String relPath, String text) throws IOException
	{
		Path p = install.resolve(relPath);
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	/** service/<name>-service/conf/server.xml with the one key the pages read. */
	public static void servicePort(String name, int port) throws IOException
	{
		write("service/" + name + "-service/conf/server.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Server>\n\t<Port>" + port + "</Port>\n</Server>\n");
	}

	/** Sets the first Connector's port in the copy's tomcat6.0/conf/server.xml. */
	public static void tomcatPort(int port) throws IOException
	{
		Path p = install.resolve("tomcat6.0/conf/server.xml");
		String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		Files.write(p, s.replaceFirst("Connector port=\"\\d+\"", "Connector port=\"" + port + "\"").getBytes(StandardCharsets.UTF_8));
	}

	/** From now on presses the first button of every option pane and answers file choosers. */
	public static synchronized void answerDialogs()
	{
		if (answerer != null)
			return;
		final Map<Window, Boolean> done = Collections.synchronizedMap(new IdentityHashMap<Window, Boolean>());
		answerer = new Thread()
		{
			public void run()
			{
				while (true)
				{
					for (final Window w : Window.getWindows())
					{
						if (!(w instanceof JDialog) || !w.isShowing() || done.containsKey(w))
							continue;
						done.put(w, true);
						final JOptionPane pane = find(w, JOptionPane.class);
						final JFileChooser chooser = find(w, JFileChooser.class);
						SwingUtilities.invokeLater(() -> {
							if (pane != null)
							{
								messages.add(String.valueOf(pane.getMessage()));
								find(pane, AbstractButton.class).doClick();
							}
							else if (chooser != null && chooserAnswer != null)
							{
								chooser.setSelectedFile(chooserAnswer);
								chooser.approveSelection();
							}
							else if (chooser != null)
								chooser.cancelSelection();
							else
								w.dispose();
						});
					}
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
	}

	/** Leaves the dialogs to the tests that follow. */
	public static synchronized void stopAnswering()
	{
		if (answerer != null)
			answerer.interrupt();
		answerer = null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return (T) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				T t = find(child, type);
				if (t != null)
					return t;
			}
		return null;
	}

	public static AbstractButton button(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				AbstractButton b = button(child, text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Clicks the button with that text on the event thread, as a user would. */
	public static void click(Component c, String text)
	{
		AbstractButton b = button(c, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** The newest showing window with that title. */
	public static Window window(String title)
	{
		Window found = null;
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof java.awt.Frame && title.equals(((java.awt.Frame) w).getTitle()))
				found = w;
		return found;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Runs main of a class in a new JVM whose working folder is the install copy; its exit code, -1 after 60 s. */
	public static int runMain(Class<?> main, Map<String, String> env, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(ProcessHandle.current().info().command().orElse("java"));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main.getName());
		Collections.addAll(cmd, args);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(install.toFile()).inheritIO();
		pb.environment().putAll(env);
		Process p = pb.start();
		if (p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
			return p.exitValue();
		p.destroyForcibly();
		return -1;
	}
}
