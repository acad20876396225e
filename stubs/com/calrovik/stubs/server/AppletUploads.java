/*
 * Stand-in for the applets' upload and download pages on the server (not in this repo), run from
 * the JSPs beside each applet's folder: ajax_put_upload_parameters keeps the request's parameters
 * in the session under the applet's name, the next action_upload* stores the "binary" part through
 * the model named by the JSP, and the action_download* pages send a file's bytes.
 */
package com.calrovik.stubs.server;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class AppletUploads {

	public static void putUploadParameters(HttpServletRequest request, String applet) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String name : request.getParameterMap().keySet()) {
			parameters.put(name, request.getParameter(name));
		}
		request.getSession().setAttribute("AppletUpload." + applet, parameters);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> getUploadParameters(HttpServletRequest request, String applet) throws Exception {
		Map<String, String> parameters = (Map<String, String>) request.getSession().getAttribute("AppletUpload." + applet);
		if (parameters == null) {
			throw new Exception("No upload parameters: " + applet);
		}
		return parameters;
	}

	/**
	 * Stores the "binary" part at the path the parameter pathName named, through the model's
	 * writeFile, or createVersion when the parameter B_IsCreateVersion is true.
	 */
	public static void doUploadFile(HttpServletRequest request, String applet, String model, String pathName) throws Exception {
		Map<String, String> parameters = getUploadParameters(request, applet);
		String method = "true".equalsIgnoreCase(parameters.get("B_IsCreateVersion")) ? "createVersion" : "writeFile";
		InputStream in = getBinary(request);
		if (in != null) {
			KBus.invoke(model, method, new Object[] { parameters.get(pathName), in });
		}
	}

	/** A resumed upload: the "binary" part holds the bytes of Tx_RemotePath from F_UploadSize on. */
	public static void doBreakPointUpload(HttpServletRequest request) throws Exception {
		Map<String, String> parameters = getUploadParameters(request, "BreakPointUpload");
		InputStream in = getBinary(request);
		if (in != null) {
			KBus.invoke("PublicFileModel", "writeFileAt", new Object[] { parameters.get("Tx_RemotePath"),
					KStringTools.toLong(parameters.get("F_UploadSize")), in });
		}
	}

	private static InputStream getBinary(HttpServletRequest request) throws Exception {
		FileItemIterator it = new ServletFileUpload().getItemIterator(request);
		while (it.hasNext()) {
			FileItemStream item = it.next();
			if (item.getFieldName().equals("binary")) {
				return item.openStream();
			}
		}
		return null;
	}

	public static void doDownloadFile(HttpServletRequest request, HttpServletResponse response, String model, String pathName) throws Exception {
		InputStream in = (InputStream) KBus.invoke(model, "readFile", new Object[] { request.getParameter(pathName) });
		response.setContentType("application/octet-stream");
		try {
			KStreamTools.CopyStream(in, response.getOutputStream());
		} finally {
			in.close();
		}
	}
}
