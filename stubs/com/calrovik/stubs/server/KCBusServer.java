/*
 * Stand-in for the server side of the applets' bus (not in this repo), run from the JSPs under
 * basic/main/kcbus: the Hessian endpoint hands each call to KBus.invoke; an InputStream argument
 * arrives by action_upload_inputstream.jsp under the id the applet put in its place, and an
 * InputStream result is kept under a new id until action_download_inputstream.jsp sends it.
 */
package com.calrovik.stubs.server;

import com.calrovik.applet.kabus.KABusClientStreamManager;
import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStreamTools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.caucho.hessian.server.HessianSkeleton;

public class KCBusServer {

	/** What the applets call through Hessian (applet/kabus/KABusInterface). */
	public interface Bus {
		Object invoke(String model, String method, Object[] params) throws Exception;
	}

	private static final int StreamTimeout = 60;

	/** An uploaded argument: its body, and the end of its reading, which ends the upload request. */
	private static class Upload {
		final CompletableFuture<InputStream> stream = new CompletableFuture<InputStream>();
		final CompletableFuture<Boolean> done = new CompletableFuture<Boolean>();
	}

	private static final ConcurrentHashMap<String, Upload> Uploads = new ConcurrentHashMap<String, Upload>();
	private static final ConcurrentHashMap<String, InputStream> Results = new ConcurrentHashMap<String, InputStream>();

	private static final HessianSkeleton Skeleton = new HessianSkeleton(new Bus() {
		public Object invoke(String model, String method, Object[] params) throws Exception {
			return doInvoke(model, method, params);
		}
	}, Bus.class);

	static Object doInvoke(String model, String method, Object[] params) throws Exception {
		String[] ids = new String[params == null ? 0 : params.length];
		try {
			for (int i = 0; i < ids.length; i++) {
				if (KABusClientStreamManager.isStreamId(params[i])) {
					ids[i] = (String) params[i];
					final Upload upload = Uploads.computeIfAbsent(ids[i], k -> new Upload());
					params[i] = new FilterInputStream(upload.stream.get(StreamTimeout, TimeUnit.SECONDS)) {
						public void close() throws IOException {
							upload.done.complete(true);
						}
					};
				}
			}
			Object ret = KBus.invoke(model, method, params);
			if (ret instanceof InputStream) {
				String id = KABusClientStreamManager.createStreamId();
				Results.put(id, (InputStream) ret);
				ret = id;
			}
			return ret;
		} finally {
			for (String id : ids) {
				if (id != null) {
					Uploads.computeIfAbsent(id, k -> new Upload()).done.complete(true);
				}
			}
		}
	}

	public static void doHessian(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("x-application/hessian");
		Skeleton.invoke(request.getInputStream(), response.getOutputStream());
	}

	/** Each part's name is the id of the stream argument it carries. */
	public static void doUploadInputStream(HttpServletRequest request) throws Exception {
		FileItemIterator it = new ServletFileUpload().getItemIterator(request);
		while (it.hasNext()) {
			FileItemStream item = it.next();
			Upload upload = Uploads.computeIfAbsent(item.getFieldName(), k -> new Upload());
			upload.stream.complete(item.openStream());
			try {
				upload.done.get(StreamTimeout, TimeUnit.SECONDS);
			} finally {
				Uploads.remove(item.getFieldName());
			}
		}
	}

	public static void doDownloadInputStream(HttpServletRequest request, HttpServletResponse response) throws Exception {
		InputStream in = Results.remove(request.getParameter("Pk_InputStreamId"));
		if (in == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("application/octet-stream");
		try {
			KStreamTools.CopyStream(in, response.getOutputStream());
		} finally {
			in.close();
		}
	}
}
