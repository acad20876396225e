/*
 * Builds PDF files with the iText (com.lowagie) API from plain text, from one image or from a
 * folder of images, and post-processes existing PDFs by copying their pages with viewer
 * preferences set or by re-encrypting them with a permission mask. The three builders share one
 * pattern: check the input, delete any existing target and fail if it survives, write through a
 * Document bound to a PdfWriter, close each resource in finally while swallowing close errors,
 * then delete the partial target and rethrow the stored failure. All methods are static and share
 * no state.
 */
package com.calrovik.service.transform.converter;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.service.transform._Constants;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PDFTransform {

  /**
   * 将纯文本文件转换成PDF
   * 
   * @param textFile
   * @param pdfFile
   * @throws Exception
   */
  public static void doTextSaveAsPdf(String textFile, String pdfFile)
      throws Exception {
    if (!KFileTools.isFile(textFile)) {
      throw new Exception("文件不存在 : " + textFile);
    }
    // Any existing target is removed first, and the recheck below turns a failed delete into an
    // error instead of writing into a file that could not be removed.
    if (KFileTools.isFile(pdfFile)) {
      KFileTools.deleteFile(pdfFile);
    }
    if (KFileTools.isFile(pdfFile)) {
      throw new Exception("目标文件已存在 : " + pdfFile);
    }
    // A4 page with 50-point margins on every side, created before the try so the finally block can
    // close it on any path.
    Document document = new Document(PageSize.A4, 50f, 50f, 50f, 50f);
    OutputStream outPdf = null;
    InputStream inText = null;
    InputStreamReader inReader = null;
    BufferedReader bufReader = null;
    // Holds the failure from the try so cleanup in finally runs before it is rethrown; close
    // errors are swallowed and never replace it.
    Exception exception = null;
    try {
      // 识别文档编码
      CharsetDetect detect = new CharsetDetect(_Constants.ReadTextEncode);
      // The detected charset drives the InputStreamReader below, so every line of the file is
      // decoded with it.
      String encoding = detect.detectEncoding(textFile);
      KLog.info("识别文档编码", textFile, encoding);
      // 创建readers
      inText = new FileInputStream(textFile);
      inReader = new InputStreamReader(inText, encoding);
      bufReader = new BufferedReader(inReader);
      String line = "";
      // 设置PDF文件输出流
      outPdf = new FileOutputStream(pdfFile);
      // 新建一个PDF文档写入器
      PdfWriter.getInstance(document, outPdf);
      document.open();
      // 设置字体以及字号，等等
      BaseFont bfChinese = BaseFont.createFont("STSongStd-Light",
          "UniGB-UCS2-H", false);
      // The base font is a CJK font with a Unicode horizontal CMap and is not embedded (third
      // argument false), so Chinese text can be drawn; body text uses it at 11 points in black.
      Font textFont = new Font(bfChinese, 11, Font.NORMAL, Color.BLACK);
      // 按行写入内容
      while (null != (line = bufReader.readLine())) {
        // Each source line becomes its own Paragraph; readLine has already dropped the line
        // terminator.
        document.add(new Paragraph(line, textFont));
      }
      // Closing here writes the PDF out before the streams are closed in finally.
      document.close();
    } catch (Exception ex) {
      exception = ex;
    } finally {
      try {
        if (bufReader != null) {
          bufReader.close();
        }
      } catch (Exception ex2) {
      }
      try {
        if (inReader != null) {
          inReader.close();
        }
      } catch (Exception ex2) {
      }
      try {
        if (inText != null) {
          inText.close();
        }
      } catch (Exception ex2) {
      }
      try {
        if (outPdf != null) {
          outPdf.close();
        }
      } catch (Exception ex2) {
      }
      try {
        if (document != null) {
          document.close();
        }
      } catch (Exception ex2) {
      }
    }
    // On failure the partial target is deleted so a half-written PDF is not left behind, then the
    // original exception is rethrown.
    if (exception != null) {
      KFileTools.deleteFile(pdfFile);
      throw exception;
    }
  }

  /**
   * 把文件夹中的图片转为成PDF
   * 
   * @param imageFolder
   * @param imageExt
   * @param pdfFile
   * @throws Exception
   */
  public static void doFoldImagesSaveAsPdf(String imageFolder, String imageExt,
      String pdfFile) throws Exception {
    if (!KFileTools.isDir(imageFolder)) {
      throw new Exception("文件夹不存在 : " + imageFolder);
    }
    if (KFileTools.isFile(pdfFile)) {
      KFileTools.deleteFile(pdfFile);
    }
    if (KFileTools.isFile(pdfFile)) {
      throw new Exception("目标文件已存在 : " + pdfFile);
    }
    // Files are sorted by page number (shorter name first), and that order becomes the page order.
    // For example, "2.jpg" comes before "10.jpg".
    String[] imageFileNames = KFileTools.getDirList(imageFolder, false, true);
    // A null listing is treated as an empty folder.
    if (imageFileNames == null) {
      throw new Exception("转换目录为空 : " + imageFolder);
    }
    Arrays.sort(imageFileNames, new Comparator<String>() {
      public int compare(String a, String b) {
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
      }
    });
    ArrayList<String> imageFileList = new ArrayList<String>();
    for (int i = 0; i < imageFileNames.length; i++) {
      // Only names whose extension equals imageExt ignoring case are kept, so "A.JPG" passes for
      // "jpg"; filtering after the sort keeps the page order.
      if (KStringTools.getFileExt(imageFileNames[i]).equalsIgnoreCase(imageExt)) {
        imageFileList.add(imageFileNames[i]);
      }
    }
    // A folder with no matching images fails before the target file is created.
    if (imageFileList.size() <= 0) {
      throw new Exception("没有可以转换的图片 : " + imageFolder);
    }
    // 文档
    Document document = null;
    // 定义stream
    OutputStream outStream = null;
    Exception exception = null;
    // The page size comes only from the first image: its width and height plus 20 points, which
    // the four 10-point margins use up, so an 800 x 600 image gets an 820 x 620 page; every later
    // page keeps this size.
    try {
      // 新建文件输出流stream
      outStream = new FileOutputStream(pdfFile);
      // 取得并引用外部图片
      Image jpg = Image.getInstance(KStringTools
          .parsePath(imageFolder + "/" + imageFileList.get(0)));
      // 根据图片大小设置页面
      Rectangle factSize = new Rectangle(jpg.getWidth() + 20f,
          jpg.getHeight() + 20f);
      // 设置左边的空格
      float left = 10f;
      // 设置右边的空格
      float right = 10f;
      // 设置顶部的空格
      float top = 10f;
      // 设置底部的空格
      float bottom = 10f;
      // 构建文档流
      document = new Document(factSize, left, right, top, bottom);
      // 取得writer
      PdfWriter.getInstance(document, outStream);
      document.open();
      // 添加图片
      for (int i = 0; i < imageFileList.size(); i++) {
        // 把图片引用到stream
        Image jpg2 = Image.getInstance(KStringTools
            .parsePath(imageFolder + "/" + imageFileList.get(i)));
        // 每张图片新起一页
        document.newPage();
        // The first image is loaded twice, once above to size the page and again here as page
        // content, each image on a new page.
        document.add(jpg2);// 内容添加到流
      }
      document.close();
    } catch (Exception ex) {
      exception = ex;
    } finally {
      // 关闭流
      try {
        if (outStream != null) {
          outStream.close();
        }
      } catch (Exception ex2) {
      }
      // 关闭文档流
      try {
        if (document != null) {
          document.close();
        }
      } catch (Exception ex2) {
      }
    }
    // Same cleanup as the text builder: the partial target is deleted and the stored exception
    // rethrown.
    if (exception != null) {
      KFileTools.deleteFile(pdfFile);
      throw exception;
    }
  }

  /**
   * 图片转PDF
   * 
   * @param imageFile
   * @param pdfFile
   * @throws Exception
   */
  public static void doImageSaveAsPdf(String imageFile, String pdfFile)
      throws Exception {
    if (!KFileTools.isFile(imageFile)) {
      throw new Exception("文件不存在 : " + imageFile);
    }
    if (KFileTools.isFile(pdfFile)) {
      KFileTools.deleteFile(pdfFile);
    }
    if (KFileTools.isFile(pdfFile)) {
      throw new Exception("目标文件已存在 : " + pdfFile);
    }
    // 文档
    Document document = null;
    // 定义stream
    OutputStream outStream = null;
    Exception exception = null;
    // One page sized to the image plus 10-point margins on each side, e.g. a 300 x 200 image gives
    // a 320 x 220 page.
    try {
      // 新建文件输出流stream
      outStream = new FileOutputStream(pdfFile);
      // 取得并引用外部图片
      Image image = Image.getInstance(imageFile);
      // 根据图片大小设置页面
      Rectangle factSize = new Rectangle(image.getWidth() + 20f, image
          .getHeight() + 20f);
      // 设置左边的空格
      float left = 10f;
      // 设置右边的空格
      float right = 10f;
      // 设置顶部的空格
      float top = 10f;
      // 设置底部的空格
      float bottom = 10f;
      // 构建文档流
      document = new Document(factSize, left, right, top, bottom);
      // 取得writer
      PdfWriter.getInstance(document, outStream);
      // 打开文档流
      document.open();
      // 添加图片
      document.add(image);
      document.close();
    } catch (Exception ex) {
      exception = ex;
    } finally {
      // 关闭流
      try {
        if (outStream != null) {
          outStream.close();
        }
      } catch (Exception ex2) {
      }
      // 关闭文档流
      try {
        if (document != null) {
          document.close();
        }
      } catch (Exception ex2) {
      }
    }
    // Only a failure inside the try reaches here; the partial target is deleted before the
    // exception is rethrown.
    if (exception != null) {
      KFileTools.deleteFile(pdfFile);
      throw exception;
    }
  }

  /**
   * Copies every page of sourcePdfFile into targetPdfFile with PdfCopy and sets the viewer
   * preferences held in mode; any failure is wrapped in a RuntimeException, so callers see no
   * checked exception.
   */
  public static void generatePdfOfNoBars(String sourcePdfFile,
      String targetPdfFile) {
    try {
      PdfReader reader = new PdfReader(sourcePdfFile);
      int numberOfPages = reader.getNumberOfPages();
      // 第一张
      Rectangle pageSizeWithRotation = reader.getPageSize(1);
      // The new document's page swaps the first page's dimensions: its height becomes the width
      // and its width the height.
      float pageWidth = pageSizeWithRotation.height();
      float pageHeight = pageSizeWithRotation.width();
      Document document = new Document(new Rectangle(pageWidth, pageHeight));
      PdfCopy writer = new PdfCopy(document, new FileOutputStream(targetPdfFile));
      // 隐藏工具栏和菜单栏
      int mode = 12288;
      writer.setViewerPreferences(mode);
      document.open();
      // for causing the document write out every page
      for (int pageNum = 0; pageNum < numberOfPages;) {
        document.newPage();
        // PdfReader pages are numbered from 1, so pageNum is raised before the import and loop
        // values 0 to n-1 import pages 1 to n.
        ++pageNum;
        PdfImportedPage page = writer.getImportedPage(reader, pageNum);
        writer.addPage(page);
      }
      document.close();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Re-encrypts sourcePdf into targetPdf with no passwords given and a permission mask chosen by
   * canPrint; the final false asks iText for 40-bit rather than 128-bit encryption.
   */
  public static void doSaveAsSafePdf(String sourcePdf,
	      String targetPdf, boolean canPrint) throws Exception{
	  OutputStream  outPdfStream=null;
	  PdfReader reader=null;
	  try {
		  outPdfStream = new FileOutputStream(targetPdf);
		  reader = new PdfReader(sourcePdf);
		  // 允许填表、屏幕阅读和组装文档；可打印时再允许打印
		  int permissions = 1792;
		  if(canPrint){
			  permissions = 3844;
		  }
		  PdfEncryptor.encrypt(reader, outPdfStream, null, null, permissions, false);
	} catch (Exception e) {
		throw e;
	}finally{
		// Both closes run whether or not encryption succeeded, and the null checks cover a failure
		// before either was opened.
		if(outPdfStream!=null){
			outPdfStream.close();
		}
		if(reader!=null){
			reader.close();
		}
	}
  }
}
