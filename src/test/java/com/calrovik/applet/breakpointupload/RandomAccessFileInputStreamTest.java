/*
 * Checks that RandomAccessFileInputStream reads a file from a given offset to its end, and that
 * closing it closes the underlying RandomAccessFile.
 */
package com.calrovik.applet.breakpointupload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomAccessFileInputStreamTest {

	@TempDir
	Path dir;

	// the resumed upload reads from the offset on, and closing the stream releases the file
	@Test
	void readsFromTheOffsetAndClosesTheFile() throws Exception {
		Path file = Files.write(dir.resolve("a.bin"), new byte[] { 1, 2, 3, 4, 5 });
		RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw");
		// Offset 2 skips the first two bytes, so only 3, 4 and 5 remain.
		RandomAccessFileInputStream in = new RandomAccessFileInputStream(raf, 2);
		assertArrayEquals(new byte[] { 3, 4, 5 }, in.readAllBytes());
		in.close();
		// RandomAccessFile has no isOpen of its own, but its channel closes together with it.
		assertFalse(raf.getChannel().isOpen());
	}
}
