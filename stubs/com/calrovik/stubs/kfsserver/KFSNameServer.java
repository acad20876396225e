/*
 * Stand-in for the KFS name server, which this repo does not hold. It serves KFSClient (kfs.publics)
 * and the manager's 测试KFS连接 over a real folder:
 *   POST /kfs/invoke/{Method}   form body, "Authorization: BASIC base64(user:pass)"; 401 for a wrong
 *                               account, 500 and the message for an error; methods GetDirList and IsDir
 *                               (Tx_DirPath), the ones the code calls
 *   POST /kfs/upload/<path>     its own upload URL for KFSClient.uploadStream: the multipart's one part
 *                               is written to <folder>/<path>
 *   POST /kfs/download/<path>   its own download URL for KFSClient.downloadStream: the bytes of <folder>/<path>
 * Start: KFSNameServer <folder> [port (9520)] [username (kass)] [password (kass)]
 */
package com.calrovik.stubs.kfsserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class KFSNameServer {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("KFSNameServer <folder> [port (9520)] [username (kass)] [password (kass)]");
			return;
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9520;
		start(port, args.length > 2 ? args[2] : "kass", args.length > 3 ? args[3] : "kass", new File(args[0]));
		System.out.println("KFS name server stand-in on port " + port + " over " + new File(args[0]).getCanonicalPath());
	}

	public static HttpServer start(int port, String username, String password, File folder) throws IOException {
		File root = folder.getCanonicalFile();
		String account = username + ":" + password;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/kfs/invoke/", ex -> invoke(ex, account, root));
		server.createContext("/kfs/upload/", ex -> upload(ex, root));
		server.createContext("/kfs/download/", ex -> download(ex, root));
		server.start();
		return server;
	}

	private static void invoke(HttpExchange ex, String account, File root) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "BASIC ", 0, 6)
				|| !account.equals(new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8))) {
			reply(ex, 401, "[KFS] Invalid username and password");
			return;
		}
		try {
			String method = ex.getRequestURI().getPath().substring("/kfs/invoke/".length());
			Map<String, String> params = readForm(ex);
			String dirPath = params.get("Tx_DirPath");
			File dir = resolve(root, dirPath);
			if ("IsDir".equals(method)) {
				reply(ex, 200, String.valueOf(dir.isDirectory()));
			} else if ("GetDirList".equals(method)) {
				String[] names = dir.list();
				if (names == null) throw new Exception("[KFS] Directory not exist: " + dirPath);
				Arrays.sort(names);
				JSONArray list = new JSONArray();
				list.addAll(Arrays.asList(names));
				reply(ex, 200, list.toJSONString());
			} else {
				throw new Exception("[KFS] Unknown method: " + method);
			}
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e.getMessage()));
		}
	}

	private static void upload(HttpExchange ex, File root) throws IOException {
		try {
			File file = resolve(root, ex.getRequestURI().getPath().substring("/kfs/upload".length()));
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			// the part's bytes run from the blank line after its headers to the next boundary
			int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
			int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (start < 4 || end < 0) throw new Exception("[KFS] No file in the upload");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), Arrays.copyOfRange(body, start, end));
			reply(ex, 200, "");
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e.getMessage()));
		}
	}

	private static void download(HttpExchange ex, File root) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/kfs/download".length());
		File file;
		try {
			file = resolve(root, path);
			if (!file.isFile()) throw new Exception("[KFS] File not exist: " + path);
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e.getMessage()));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	//a KFS path inside the folder
	private static File resolve(File root, String path) throws Exception {
		File file = new File(root, path == null ? "" : path).getCanonicalFile();
		if (!file.equals(root) && !file.getPath().startsWith(root.getPath() + File.separator))
			throw new Exception("[KFS] Path out of the root: " + path);
		return file;
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) j++;
			if (j == part.length) return i;
		}
		return -1;
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
