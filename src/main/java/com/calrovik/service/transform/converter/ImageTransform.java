/*
 * Renders a multi-page source file into numbered JPG files in an existing directory by running a
 * bundled convert.exe one page range at a time. Each pass writes a temporary batch script, runs it
 * on a ConvertThread, and polls that thread's flag once a second until it finishes or the wait
 * limit passes. Passes continue until the directory holds fewer files than the current range's
 * last page index.
 */
package com.calrovik.service.transform.converter;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.service.transform._Constants;

/**
 * 图片文件转换工具
 * 
 */
public class ImageTransform {

	/**
	 * Runs one conversion on fixed local paths and prints any failure.
	 */
	public static void main(String[] args) {
		try {
			doImageSaveAsJPG("d:\\sql.pdf", "d:\\out");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定文件转为JPG缓存图片
	 * 
	 * <pre>
	 * 按固定页数为步进，生成多张缓存图片
	 * </pre>
	 * 
	 * @param sourcePath
	 * @param targetDir
	 *            目标缓存文件目录，目录表示第几页保存为方式为jpg文件：编号从零开始+".jpg"
	 * @throws Exception
	 */
	public static void doImageSaveAsJPG(String sourcePath, String targetDir) throws Exception {
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
		}

		// 检查
		sourcePath = KStringTools.parsePath(sourcePath);
		targetDir = KStringTools.parsePath(targetDir);

		// 输入文件不存在
		if (!KFileTools.isFile(sourcePath)) {
			throw new Exception("文件不存在 : " + sourcePath);
		}

		// 目标文件夹必须存在
		if (!KFileTools.isDir(targetDir)) {
			// The directory is not cleared here, so files already in it count toward the page
			// checks below.
			throw new Exception("目标文件夹不存在 : " + targetDir);
		}

		Exception error = null;
		String content = "";

		try {

			// 转换图像
			for (int j = 0;; j++) {

				// The ranges are zero-based and do not overlap. With a step of 10, pass 0 requests
				// [0-9] and pass 1 requests [10-19].
				int startP = j * _Constants.ImageTrfanformPageNumber;
				int endP = (j + 1) * _Constants.ImageTrfanformPageNumber - 1;
				String range = "[" + startP + "-" + endP + "]";

				// 指定图片尺寸等参数
				String convertPathName = KStringTools.parsePath(_Constants.AppPath + "/lib/imagemagick/convert.exe").replaceAll("/", "\\\\"); // 特别：路径中的/改为\
				String convertPathDir = KStringTools.getParentPath(convertPathName).replaceAll("/", "\\\\");
				sourcePath = sourcePath.replaceAll("/", "\\\\"); // 特别：路径中的/改为\
				// In a batch file %% becomes %, so convert receives %d and numbers each output
				// page.
				String outputPath = KStringTools.parsePath(batchArg(targetDir) + "/" + "%%d." + "jpg").replaceAll("/", "\\\\");

				// 1. 设置运行环境
				content = "";

				// 2. 把gs目录指向系统变量
				String gsPath = KStringTools.parsePath(_Constants.AppPath + "/lib/gs9.06/bin").replaceAll("/", "\\\\");
				// Adds the bundled gs bin directory to PATH for this script only.
				content += "set path=%path%;" + gsPath + ";\n";

				// 3. 执行目录
				content += "cd /d " + convertPathDir + "\n";

				// 4. 运行转换程序
				content += KStringTools.getName(convertPathName) // 定位到当前目录
						+ " -density " + _Constants.ImageTrfanformDPI + " -quality 100%% "
						+ " +profile \"*\" " + "\"" + batchArg(sourcePath) + range + "\"" + " \"" + outputPath + "\" " + "\n";

				// 最后
				content += "exit 0";

				// 写入脚本
				String batFile = KStringTools.parsePath(System.getProperty("java.io.tmpdir") + "/" + System.currentTimeMillis() + ".bat");
				KFileTools.writeFileUTF8(batFile, content);
				ConvertThread convertThread = new ConvertThread();
				convertThread.BatFile = batFile;
				convertThread.start();

				// 等待执行完毕

				long waitMilli = _Constants.ImageTrfanformWaitTime * 1000 * 60;
				long t1 = System.currentTimeMillis();
				while ((System.currentTimeMillis() - t1) <= waitMilli) {
					Thread.sleep(1000);

					if (convertThread.IsFinished) {
						break;
					}
				}

				// 如果没有运行完毕，则停止
				if (convertThread.isAlive()) {
					// A thread still running after the wait is interrupted before the script is
					// deleted and the output is counted.
					convertThread.interrupt();
				}

				// 清除脚本
				KFileTools.deleteFile(batFile);

				// 检查生成结果
				String[] normalDirList = KFileTools.getDirList(targetDir, false, true);
				if (normalDirList == null) {
					throw new Exception("转换目录没有文件" + range + "：" + targetDir);
				}

				// 保证已经生成最后一页
				if (normalDirList.length < endP) {
					// A file count below endP marks the last pass. For example, with a step of 10
					// and a 14-page source, the count after pass 0 is 10, which is not below 9.
					// After pass 1 it is 14, which is below 19, so the loop stops.
					normalDirList = KFileTools.getDirList(targetDir, false, true);
					if (normalDirList == null || normalDirList.length <= 0) {
						throw new Exception("转换目录没有文件：" + targetDir);
					}
					break;
				}
			}

		} catch (Exception e) {
			error = e;
		}

		if (error != null) {
			throw error;
		}
	}

	/**
	 * Rejects quotes and line breaks, and doubles each % so that batch expansion passes the path
	 * through unchanged.
	 */
	private static String batchArg(String path) throws Exception {
		if (path.indexOf('"') >= 0 || path.indexOf('\r') >= 0 || path.indexOf('\n') >= 0) {
			throw new Exception("文件路径包含非法字符 : " + path);
		}
		return path.replace("%", "%%");
	}
}
