/*
 * Checks that KXmlTools writes elements by slash path into files that don't exist yet and reads
 * them back, including missing files and a UTF-8 byte order mark.
 */
package com.calrovik.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KXmlToolsTest {

	@TempDir
	Path dir;

	@Test
	void elementsAreWrittenAndReadBack() throws Exception {
		String file = dir.resolve("conf.xml").toString();
		// Creates the file and its elements; the value is stored trimmed, so " 9513 " reads back
		// as "9513".
		KXmlTools.setFileElement(file, "/Server/Port", " 9513 ");
		KXmlTools.setFileElement(file, "/Server/Name", "转换服务");
		assertEquals("9513", KXmlTools.getFileElement(file, "/Server/Port"));
		assertEquals("转换服务", KXmlTools.getFileElement(file, "/Server/Name"));
		// Children come back as full paths, in the order they were added.
		assertArrayEquals(new String[] { "/Server/Port", "/Server/Name" }, KXmlTools.getFileElementChildren(file, "/Server"));
		// Reading from a file that does not exist gives "" rather than an error.
		assertEquals("", KXmlTools.getFileElement(dir.resolve("none.xml").toString(), "/Server/Port"));
	}

	@Test
	void removingFromAMissingFileKeepsItWritable() throws Exception {
		String file = dir.resolve("model-kfs.xml").toString();
		// Removing from a missing file must leave nothing behind that stops the next write.
		KXmlTools.removeFileElement(file, "/KFS/PartionTable");
		KXmlTools.setFileElement(file, "/KFS/IsUseRemoteKFS", "false");
		assertEquals("false", KXmlTools.getFileElement(file, "/KFS/IsUseRemoteKFS"));
	}

	@Test
	void aByteOrderMarkIsSkipped() throws Exception {
		File file = dir.resolve("bom.xml").toFile();
		byte[] xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><KASS><Sn>序列号</Sn></KASS>".getBytes("UTF-8");
		// The UTF-8 byte order mark, written before the XML declaration.
		byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
		Files.write(file.toPath(), bom);
		Files.write(file.toPath(), xml, java.nio.file.StandardOpenOption.APPEND);
		assertEquals("序列号", KXmlTools.getFileElement(file.getPath(), "/KASS/Sn"));
		// Reading the file as UTF-8 also drops the mark.
		assertTrue(KFileTools.readFileUTF8(file.getPath()).startsWith("<?xml"));
	}
}
