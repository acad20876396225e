/*
 * One test writes 10.jpg and 2.jpg whose widths equal their numbers, converts the folder to a PDF
 * and reads each page's image width back to learn the page order. The other checks that
 * CharsetDetect finds GBK in a GBK file and falls back to the name given to its constructor for an
 * empty file.
 */
package com.calrovik.service.transform.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFTransformTest {
	@TempDir
	Path dir;

	// the converter numbers its pages 0.jpg, 1.jpg ... 10.jpg: page 2 goes before page 10
	@Test
	void folderImagesBecomePagesInPageNumberOrder() throws Exception {
		// 10.jpg is written first and a plain text sort would also put "10.jpg" before "2.jpg";
		// width n marks image n, so page 1 having width 2 proves numeric ordering.
		for (int n : new int[] { 10, 2 }) {
			ImageIO.write(new BufferedImage(n, 5, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve(n + ".jpg").toFile());
		}
		String pdf = dir.resolve("out.pdf").toString();
		PDFTransform.doFoldImagesSaveAsPdf(dir.toString(), "jpg", pdf);
		PdfReader reader = new PdfReader(pdf);
		assertEquals(2, imageWidth(reader, 1));
		assertEquals(10, imageWidth(reader, 2));
	}

	/**
	 * Follows the page's Resources to its XObject dictionary and reads Width from the first
	 * XObject found, so it assumes one image per page.
	 */
	static int imageWidth(PdfReader reader, int page) {
		PdfDictionary res = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(page).get(PdfName.RESOURCES));
		PdfDictionary xobjects = (PdfDictionary) PdfReader.getPdfObject(res.get(PdfName.XOBJECT));
		PdfName name = (PdfName) xobjects.getKeys().iterator().next();
		PdfDictionary image = (PdfDictionary) PdfReader.getPdfObject(xobjects.get(name));
		return ((PdfNumber) PdfReader.getPdfObject(image.get(PdfName.WIDTH))).intValue();
	}

	// the text route reads a file in the charset found in it, else in the configured default
	@Test
	void textEncodingIsDetectedOrTheDefaultIsUsed() throws Exception {
		String text = "中文文档的编码识别，转换为PDF时按识别出的编码读取文件内容。";
		Path gbk = Files.write(dir.resolve("gbk.txt"), text.getBytes("GBK"));
		// An empty file gives nothing to detect from, so the constructor's default "GBK" is
		// returned.
		Path empty = Files.createFile(dir.resolve("empty.txt"));
		CharsetDetect detect = new CharsetDetect("GBK");
		// Decoding with the detected charset name must reproduce the original text exactly.
		assertEquals(text, new String(Files.readAllBytes(gbk), detect.detectEncoding(gbk.toString())));
		assertEquals("GBK", detect.detectEncoding(empty.toString()));
	}
}
