/*
 * Routes a conversion request first by output type and then by the input file's extension, handing
 * the work to PDFTransform, OfficeTransform, ImageTransform and DrawingsTransform. doTransform
 * checks the arguments and picks one private handler; the PDF and image handlers stage
 * intermediate files in a fresh timestamped temporary folder that is deleted in finally, with
 * deletion errors only logged. Each handler returns whether its expected output exists afterwards,
 * while conversion failures and unsupported extensions surface as exceptions.
 */
package com.calrovik.service.transform.converter;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.service.transform._Constants;

public class TransformManage {

	/**
	 * Sample entry point: converts a sample PDF to images in an output folder and prints any
	 * failure; outFileName and the last flag play no part on the image path.
	 */
	public static void main(String args[]) {
		try {
			doTransform("d:\\flex.pdf", "d:\\out", "index", "image", true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 该方法可以将源文件转换为PDF，JPG，HTML，JT，3DXML格式
	 * 
	 * @param infilePath：原文件
	 * @param outfolderPath：输出文件文件夹，只用来存放和原文件名相同的PDF，JPG，HTML
	 * @param outFileName：除去扩展名后的文件名
	 * @param outType：转换出的文件类型
	 * @param ishighEncrypt：PDF是否允许打印（只在PDF中生效）
	 * @throws Exception
	 * @ADType doTransform
	 * @return boolean
	 */
	public static boolean doTransform(String infilePath, String outfolderPath,
			String outFileName, String outType, boolean ishighEncrypt)
			throws Exception {
		// Only the input path, output folder and output type are checked; outFileName may be null
		// or empty and is passed on as is.
		if (infilePath == null || infilePath.length() == 0) {
			throw new Exception("转换文件参数错误");
		}
		if (outfolderPath == null || outfolderPath.length() == 0) {
			throw new Exception("输出文件夹参数");
		}
		if (outType == null || outType.length() == 0) {
			throw new Exception("转换方式参数错误");
		}
		// outType is matched ignoring case, so "PDF" and "pdf" both take this branch;
		// ishighEncrypt reaches only this branch, and "image" ignores outFileName too.
		if (outType.equalsIgnoreCase("pdf")) {
			return doTransformPDF(infilePath, outfolderPath, outFileName,
					ishighEncrypt);
		} else if (outType.equalsIgnoreCase("html")) {
			return doTransformHTML(infilePath, outfolderPath, outFileName);
		} else if (outType.equalsIgnoreCase("image")) {
			return doTransformImage(infilePath, outfolderPath);
		} else if (outType.equalsIgnoreCase("jt")) {
			return doTransformJT(infilePath, outfolderPath, outFileName);
		} else if (outType.equalsIgnoreCase("ThreeDXML")) {
			return doTransformThreeDXML(infilePath, outfolderPath, outFileName);
		} else {
			throw new Exception("错误的转换方式:" + outType);
		}
	}

	// 临时文件夹
	private synchronized static String generateTransfromTempFold()
			throws Exception {
		// The folder is named by the current time in milliseconds under the application's
		// temp/transform directory; the method is synchronized on the class, so callers in this
		// JVM create their folders one at a time.
		String tempFold = _Constants.AppPath + "/temp/transform" + "/"
				+ System.currentTimeMillis();
		KFileTools.createDirs(tempFold);
		return tempFold;
	}

	/**
	 * 该方法可以将源文件转换为PDF文件 word excel ppt text image
	 * 
	 * @param infilePath：原文件
	 * @param outfolderPath：输出文件文件夹，只用来存放和原文件名相同的PDF，JPG，HTML
	 * @param outFileName：除去扩展名后的文件名
	 * @param ishighEncrypt：PDF是否允许打印
	 * @throws Exception
	 * @ADType doTransformPDF
	 * @return boolean
	 */
	private static boolean doTransformPDF(String infilePath,
			String outfolderPath, String outFileName, boolean ishighEncrypt)
			throws Exception {
		String infileExt = KStringTools.getFileExt(infilePath);// 文件类型
		// The output path is the folder plus outFileName with no extension appended, so the caller
		// supplies the full name, e.g. "out" and "a.pdf" give "out/a.pdf".
		String outputPDF = KStringTools.parsePath(outfolderPath + "/"
				+ outFileName);
		String tempFold = generateTransfromTempFold();
		// The intermediate PDF is kept in the temp folder so the finally block removes it along
		// with the rest.
		String momPDFPath = KStringTools.parsePath(tempFold
				+ "/"
				+ System.currentTimeMillis() + ".pdf");

		// 可转换的类型：doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps,txt,,tiff,tif,jpg,
		// jpeg,bmp,png
		try {
			// Every branch leaves a PDF at momPDFPath, which is then encrypted into outputPDF with
			// ishighEncrypt passed as the print flag.
			if (infileExt.equalsIgnoreCase("doc")
					|| infileExt.equalsIgnoreCase("docx")
					|| infileExt.equalsIgnoreCase("rtf")) {
				OfficeTransform.doWordSaveAsPdf(infilePath, momPDFPath);
			} else if (infileExt.equalsIgnoreCase("xls")
					|| infileExt.equalsIgnoreCase("xlsx")
					|| infileExt.equalsIgnoreCase("csv")) {
				OfficeTransform.doExcelSaveAsPdf(infilePath, momPDFPath);
			} else if (infileExt.equalsIgnoreCase("ppt")
					|| infileExt.equalsIgnoreCase("pptx")
					|| infileExt.equalsIgnoreCase("pps")) {
				OfficeTransform.doPowerPointSaveAsPdf(infilePath, momPDFPath);
			} else if (infileExt.equalsIgnoreCase("tiff")
					|| infileExt.equalsIgnoreCase("tif")
					|| infileExt.equalsIgnoreCase("jpg")
					|| infileExt.equalsIgnoreCase("jpeg")
					|| infileExt.equalsIgnoreCase("bmp")
					|| infileExt.equalsIgnoreCase("png")
					|| infileExt.equalsIgnoreCase("ai")
					|| infileExt.equalsIgnoreCase("psd")
					|| infileExt.equalsIgnoreCase("cdr")) {// 图片需要先转换为JPG，然后再转换为PDF
				// The temp folder is new, so the folder scan that follows finds only the JPG files
				// this step wrote there and orders them by name.
				ImageTransform.doImageSaveAsJPG(infilePath, tempFold);
				PDFTransform.doFoldImagesSaveAsPdf(tempFold, "jpg", momPDFPath);
			} else if (infileExt.equalsIgnoreCase("pdf")) {
				// A PDF input skips conversion and is read directly by the encryption step;
				// because it lies outside the temp folder, cleanup leaves it alone.
				momPDFPath = infilePath;
			} else {
				// Any other extension, including txt or none, is treated as plain text.
				PDFTransform.doTextSaveAsPdf(infilePath, momPDFPath);
			}
			// 设置强加密
			PDFTransform.doSaveAsSafePdf(momPDFPath, outputPDF, ishighEncrypt);
		} catch (Exception e) {
			throw e;
		} finally {
			// Cleanup runs on success and failure; a delete error is logged and neither replaces
			// the exception nor changes the result.
			try {
				if (tempFold != null && tempFold.length() > 0) {
					KFileTools.deleteDirAll(tempFold);
				}
			} catch (Exception e) {
				KLog.error(e);
			}
		}
		// Success is judged by the final file existing at outputPDF.
		return KFileTools.isFile(outputPDF);
	}

	/**
	 * 该方法可以将源文件转换为HTML文件 word excel ppt
	 * 
	 * @param infilePath：原文件
	 * @param outfolderPath：输出文件文件夹，只用来存放和原文件名相同的PDF，JPG，HTML
	 * @param outFileName：除去扩展名后的文件名
	 * @throws Exception
	 * @ADType doTransformHTML
	 * @return boolean
	 */
	private static boolean doTransformHTML(String infilePath,
			String outfolderPath, String outFileName) throws Exception {
		String infileExt = KStringTools.getFileExt(infilePath);// 文件类型
		// Office files are written straight to the output path with no temp folder; any other
		// extension throws before anything is written.
		String outputHTML = KStringTools.parsePath(outfolderPath + "/"
				+ outFileName);
		// 可转换的类型：doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps
		if (infileExt.equalsIgnoreCase("doc") || infileExt.equalsIgnoreCase("docx")
				|| infileExt.equalsIgnoreCase("rtf")) {
			OfficeTransform.doWordSaveAsHtml(infilePath, outputHTML);
		} else if (infileExt.equalsIgnoreCase("xls")
				|| infileExt.equalsIgnoreCase("xlsx")
				|| infileExt.equalsIgnoreCase("csv")) {
			OfficeTransform.doExcelSaveAsHtml(infilePath, outputHTML);
		} else if (infileExt.equalsIgnoreCase("ppt")
				|| infileExt.equalsIgnoreCase("pptx")
				|| infileExt.equalsIgnoreCase("pps")) {
			OfficeTransform.doPowerPointSaveAsHtml(infilePath, outputHTML);
		} else {
			throw new Exception("不支持该格式转换为HTML:" + infileExt);
		}
		return KFileTools.isFile(outputHTML);
	}

	/**
	 * 该方法可以将源文件转换为JPG序列图 word excel ppt text image
	 * pdf：doc:word xls:execl png：jpg:image cdr:cdr dwg:dwg
	 * CATDrawing:catia
	 * 
	 * @param infilePath：原文件
	 * @param outFloderPath：输出文件文件夹，只用来存放和原文件名相同的PDF，JPG，HTML
	 * @throws Exception
	 * @ADType doTransformImage
	 * @return boolean
	 */
	private static boolean doTransformImage(String infilePath,
			String outFloderPath) throws Exception {
		String infileExt = KStringTools.getFileExt(infilePath);// 文件类型
		String tempFold = generateTransfromTempFold();
		// imagePath starts as the source, so an extension matched by no branch below, such as jpg
		// or pdf, goes to ImageTransform unchanged.
		String imagePath = infilePath;

		// 可转换的类型：doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps,txt,,tiff,tif,jpg,
		// jpeg,bmp,png
		try {
			if (infileExt.equalsIgnoreCase("doc")
					|| infileExt.equalsIgnoreCase("docx")
					|| infileExt.equalsIgnoreCase("rtf")
					|| infileExt.equalsIgnoreCase("xls")
					|| infileExt.equalsIgnoreCase("xlsx")
					|| infileExt.equalsIgnoreCase("csv")
					|| infileExt.equalsIgnoreCase("ppt")
					|| infileExt.equalsIgnoreCase("pptx")
					|| infileExt.equalsIgnoreCase("pps")) {// 先转为PDF，再转为图片序列
				// Office inputs are first rendered to a timestamped PDF in the temp folder, and
				// that PDF becomes the input of the image step.
				String momPDFName = System.currentTimeMillis() + ".pdf";
				String momPDFPath = KStringTools.parsePath(tempFold + "/"
						+ momPDFName);
				if (infileExt.equalsIgnoreCase("doc")
						|| infileExt.equalsIgnoreCase("docx")
						|| infileExt.equalsIgnoreCase("rtf")) {
					OfficeTransform.doWordSaveAsPdf(infilePath, momPDFPath);
				} else if (infileExt.equalsIgnoreCase("xls")
						|| infileExt.equalsIgnoreCase("xlsx")
						|| infileExt.equalsIgnoreCase("csv")) {
					OfficeTransform.doExcelSaveAsPdf(infilePath, momPDFPath);
				} else if (infileExt.equalsIgnoreCase("ppt")
						|| infileExt.equalsIgnoreCase("pptx")
						|| infileExt.equalsIgnoreCase("pps")) {
					OfficeTransform.doPowerPointSaveAsPdf(infilePath, momPDFPath);
				}

				imagePath = momPDFPath;
			} else if (infileExt.equalsIgnoreCase("cdr")) {
				String momJpgName = System.currentTimeMillis() + ".jpg";
				String momJpgPath = KStringTools.parsePath(tempFold + "/"
						+ momJpgName);
				DrawingsTransform.doCdrSaveAsImage(infilePath, momJpgPath);
				imagePath = momJpgPath;
			} else if (infileExt.equalsIgnoreCase("dwg")) {
				// DWG output is staged as a .bmp file in the temp folder.
				String momJpgName = System.currentTimeMillis() + ".bmp";
				String momJpgPath = KStringTools.parsePath(tempFold + "/"
						+ momJpgName);
				DrawingsTransform.doDwgSaveAsImage(infilePath, momJpgPath);
				imagePath = momJpgPath;
			} else if (infileExt.equalsIgnoreCase("CATDrawing")) {
				String momJpgName = System.currentTimeMillis() + ".jpg";
				String momJpgPath = KStringTools.parsePath(tempFold + "/"
						+ momJpgName);
				// For CATDrawing the staged path ends in .jpg and is written by
				// doCatiaSaveAs3DXML.
				DrawingsTransform.doCatiaSaveAs3DXML(infilePath, momJpgPath);
				imagePath = momJpgPath;
			}
			// All branches meet here: ImageTransform writes into outFloderPath, not into the temp
			// folder, so its output survives cleanup.
			ImageTransform.doImageSaveAsJPG(imagePath, outFloderPath);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (tempFold != null && tempFold.length() > 0) {
					KFileTools.deleteDirAll(tempFold);
				}
			} catch (Exception e) {
				KLog.error(e);
			}
		}
		// Success means only that the output folder listing is non-null, not that a particular
		// page image was written.
		return KFileTools.getDirList(outFloderPath, false, true) != null;
	}

	/**
	 * 该方法可以将源文件转换为JT file
	 * 
	 * @param infilePath：原文件
	 * @param fileName：输出文件名称
	 * @throws Exception
	 * @ADType doTransformJT
	 * @return boolean
	 */
	private static boolean doTransformJT(String infilePath, String outFolderPath, String fileName)
			throws Exception {
		String infileExt = KStringTools.getFileExt(infilePath);// 文件类型
		// The output path is the folder plus fileName as given; only "prt" input, ignoring case,
		// is accepted and anything else throws.
		String outputJT = KStringTools.parsePath(outFolderPath + "/" + fileName);

		// 可转换的类型：prt
		if (infileExt.equalsIgnoreCase("prt")) {
			DrawingsTransform.doUgPrtSaveAsJt(infilePath, outputJT);
		} else {
			throw new Exception("不支持该格式转换为JT:" + infileExt);
		}
		return KFileTools.isFile(outputJT);
	}

	/**
	 * 该方法可以将源文件转换为3DXML file
	 * 
	 * @param infilePath
	 *            :原文件
	 * @param fileName
	 *            ：输出文件名称
	 * @throws Exception
	 * @ADType doTransformThreeDXML
	 * @return boolean
	 */
	private static boolean doTransformThreeDXML(String infilePath,
			String outFolderPath, String fileName) throws Exception {
		String infileExt = KStringTools.getFileExt(infilePath);// 文件类型
		// Accepts CATProduct and CATPart ignoring case; the result is whether the file exists at
		// the output path afterwards.
		String outputThreeDXML = KStringTools.parsePath(outFolderPath
				+ "/" + fileName);

		// 可转换的类型：CATProduct,CATPart
		if (infileExt.equalsIgnoreCase("CATProduct")
				|| infileExt.equalsIgnoreCase("CATPart")) {
			DrawingsTransform.doCatiaSaveAs3DXML(infilePath, outputThreeDXML);
		} else {
			throw new Exception("不支持该格式转换为3DXML:" + infileExt);
		}
		return KFileTools.isFile(outputThreeDXML);
	}
}
