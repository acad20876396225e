package com.calrovik.kfs.publics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;


/**
 * API for KFS_Client to:
 * 1.invoke kfs nameserver methods;
 * 2.upload and download file use input stream;
 */
public class KFSClient   {
	//main function to test this class
	public static void main(String args[]) throws Exception {
		//initialize kfs (host:port list, username, password, connection time out, auto check nameserver status)
		initKFS(new String[]{args.length > 0 ? args[0] : "127.0.0.1:808"},"kass", "kass", 2000,true);

		//invoke API and get String array type result
		HashMap params = new HashMap();
		params.put("Tx_DirPath", "/kass");
		// A StringArray result is null when the server returns an empty or unparsable JSON array.
		String[] out = (String[])invoke("GetDirList", params, ReturnType_StringArray);

		//print result
		System.out.println(out[0]);
	}

	//following are supported return data types
	public static final String ReturnType_Null="Null";
	/**
	 * invoke matches these case-insensitively. Any other non-empty value makes invoke throw, but
	 * only after the request has been sent.
	 */
	public static final String ReturnType_Boolean="Boolean";
	public static final String ReturnType_Long="Long";
	public static final String ReturnType_String="String";
	public static final String ReturnType_StringArray="StringArray";

	//following are multiple kfs nameserver list
	private static String[] KFS_NameServerList = null;

	//kfs nameserver's username and password,
	//sent with every API invoking.
	private static String KFS_Username = "";
	private static String KFS_Password = "";

	private static boolean KFS_IsHttpProtocal = true;

	/**
	 * Package-private because both status checkers read it as their connect timeout; doInvoke also
	 * applies it to each request.
	 */
	static int KFS_ConnectionTimeout = 2000;

	private static final int SC_OK = 200;
	private static final int SC_INTERNAL_SERVER_ERROR = 500;
	private static final int SC_UNAUTHORIZED = 401;

	/**
	 * initialize kfs
	 * @param NameServerList (format:<host>:<port>    eg: 127.0.0.1:8080)
	 * @param username
	 * @param password
	 * @param connectionTimeout (unit:ms)
	 * @param isAutoCheckNameserverStatus: true-check nameserver status in a scheduled thread   false-check on every invoke
	 */
	public static void initKFS( String[] NameServerList ,String username, String password, int connectionTimeout, boolean isAutoCheckNameserverStatus) {
		// The list is copied so that later changes to the caller's array do not affect server
		// selection.
		if(NameServerList==null)
			KFS_NameServerList = null;
		else
			KFS_NameServerList = NameServerList.clone();
		KFS_Username = username;
		KFS_Password = password;
		KFS_ConnectionTimeout = connectionTimeout;
		// The status manager is re-initialised too, which drops cached status and cancels
		// scheduled checks from any earlier init.
		KFS_IsHttpProtocal = true;

		//init server alive checker (always http protocol)
		KFS_ServerStatus_Manager.init(isAutoCheckNameserverStatus, KFS_IsHttpProtocal);
	}

	/**
	 * invoke API
	 * @param methodName
	 * @param params
	 * @param returnDataType: must be a KFSClient.ReturnType_* variable
	 * @return: result converted to the given return data type, or the raw output if no type is given
	 * @throws Exception
	 */
	public static Object invoke(String methodName, Map params,String returnDataType) throws Exception {
		// Entries must be host:port. An entry without a colon throws from substring, and a
		// non-numeric port throws NumberFormatException. With auto-check off, every entry is
		// probed before each call.
		ArrayList AliveServerList = new ArrayList();
		if(KFS_NameServerList!=null) {
			for (int i = 0 ; i < KFS_NameServerList.length ; i ++ ){
				String serverTmp = KFS_NameServerList[i];
				if (KFS_ServerStatus_Manager.isServerAlive(serverTmp.substring(0,serverTmp.indexOf(":")).trim(), Integer.parseInt(serverTmp.substring(serverTmp.indexOf(":")+1).trim())))
					AliveServerList.add(serverTmp);
			}
		}
		// Also reached when no list was configured; the message then ends with an empty server
		// list.
		if( AliveServerList.size() == 0 ) {
			String ServerList = "";
			if(KFS_NameServerList!=null) {
				for (int i = 0; i < KFS_NameServerList.length; i ++)
					ServerList += KFS_NameServerList[i] + ",";
			}
			// Drops the trailing comma, e.g. "a:1,b:2," becomes "a:1,b:2".
			if(ServerList.length()>0)
				ServerList = ServerList.substring(0, ServerList.length()-1);
			throw new Exception( "[KFS] Cannot find any usable kfs nameserver:" + ServerList);
		}

		// Picks one alive server at random. Math.random() is below 1, so the index stays in
		// 0..size-1; with 3 servers, 0.7 gives index 2.
		String serverTmp = (String)AliveServerList.get((int)( Math.random() * AliveServerList.size() ));
		String serverIP = serverTmp.substring(0,serverTmp.indexOf(":")).trim();
		int serverPort = Integer.parseInt(serverTmp.substring(serverTmp.indexOf(":")+1).trim());
		// A failure on the chosen server is thrown as is; no other alive server is tried.
		String out = doInvoke(KFS_IsHttpProtocal, serverIP, serverPort, KFS_Username, KFS_Password, methodName, params, KFS_ConnectionTimeout);

		//check return data type
		if (returnDataType!=null && returnDataType.length() > 0 ) {
			// The call has already been made; only its result is discarded.
			if( returnDataType.equalsIgnoreCase(ReturnType_Null)) return null;
			// parseBoolean gives false for anything but "true" in any case, while parseLong throws
			// on non-numeric output.
			if( returnDataType.equalsIgnoreCase(ReturnType_Boolean)) return Boolean.parseBoolean(out);
			if( returnDataType.equalsIgnoreCase(ReturnType_Long)) return Long.parseLong(out);
			if( returnDataType.equalsIgnoreCase(ReturnType_String)) return out;
			if( returnDataType.equalsIgnoreCase(ReturnType_StringArray)) return JSON2Array(out);
			throw new Exception( "[KFS] Unkwown return data type: " + returnDataType);
		}

		// A null or empty type returns the raw response body.
		return out;
	}

	/**
	 * upload stream.
	 * @param stream: this stream will be closed after used.
	 * @param url
	 * @throws Exception
	 */
	public static void uploadStream(InputStream stream, String url) throws Exception {

		Exception ex = null;
		HttpPost response = null;
		// The current time in ms is used as both part name and file name.
		String streamName = String.valueOf(System.currentTimeMillis());	// build a new stream name
		try {

			HttpClient httpclient = KFS_HttpClientConnectionManager.getHttpClient();
			final HttpPost httpPost = new HttpPost( url );
			response = httpPost;

			// build a POST data with multipart
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart(streamName, new InputStreamBody(stream, streamName));
			httpPost.setEntity(mpEntity);

			// post it
			HttpResponse res = httpclient.execute(httpPost);
			int statusCode = res.getStatusLine().getStatusCode();
			// Any 2xx status counts as success.
			if( statusCode / 100 != 2 )
				throw new Exception( "[KFS] Unkwown return http status: " + statusCode);

		} catch (Exception e) {
			// The exception is held so that the finally block runs first, then it is rethrown
			// unchanged.
			ex = e;
		}finally{
			// Abort releases the connection without reading the response body.
			if (response != null) response.abort();
			// The caller's stream is closed on success and on failure alike.
			stream.close();
		}

		if(ex != null) throw ex;
	}

	/**
	 * download stream
	 * @param url
	 * @return: everytime return a new stream. And must close it after used!
	 * @throws Exception
	 */
	public static InputStream downloadStream(String url) throws Exception {

		// Downloads use POST. On a non-2xx status the post is aborted before throwing; on success
		// the caller owns the returned stream and must close it or read it to the end.
		HttpClient httpclient = KFS_HttpClientConnectionManager.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost( url );

			HttpResponse res = httpclient.execute(httpPost);
			int statusCode = res.getStatusLine().getStatusCode();
			if( statusCode / 100 != 2 ) {
				httpPost.abort();
				throw new Exception( "[KFS] Unkwown return http status: " + statusCode);
			}
			HttpEntity entity = res.getEntity();

			// the returned stream aborts the post when it is closed
			return new KFS_DownloadInputStream( entity.getContent(), httpPost );
		}catch(Exception ex) {
			throw ex;
		}
	}

	//invoke nameserver's HTTP interface
	@SuppressWarnings("finally")
	private static String doInvoke(boolean isHttpProtocol,
			String serverIP,
			int serverPort, 
			String username,
			String password,
			String methodName, 
			Map params, 
			int timeout) throws Exception {

		//build url address
		String out = "";
		String strURL = "";

		if (isHttpProtocol)
			strURL = "http://" + serverIP + ":" + serverPort + "/kfs/invoke" + "/" + methodName;
		else
			strURL = "https://" + serverIP + ":" + serverPort + "/kfs/invoke" + "/" + methodName;

		Exception ex = null;
		HttpPost response = null;

		try {
			HttpClient httpclient = KFS_HttpClientConnectionManager.getHttpClient();
			// Only the connect timeout is set; the read timeout keeps the client default.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeout);
			HttpPost httpPost = new HttpPost(strURL);
			response = httpPost;

			//add parameters
			List<NameValuePair> nvps = new ArrayList<>();
			if( params!=null && params.size()>0 ) {
				Set<Map.Entry> set =  params.entrySet();
            for (Map.Entry entry : set) {
                // Keys must be Strings or the cast throws. Null values are dropped, and others are
                // sent via String.valueOf, e.g. 5L becomes "5".
                String key = (String)entry.getKey();
                Object val = entry.getValue();
                if (val == null) continue;
                String valStr = String.valueOf(val);
                nvps.add(new BasicNameValuePair(key, valStr));
            }
			}
			// The form body is sent even when there are no parameters.
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			// Credentials are sent with every request.
			httpPost.addHeader("Authorization", "BASIC " + getKfsHttpAuthString(username, password));

			//invoke and get http response
			HttpResponse res = httpclient.execute(httpPost);


			//check http status
			if( res.getStatusLine().getStatusCode() != SC_OK ) {
				// The body of a 500 response becomes the exception message verbatim.
				if( res.getStatusLine().getStatusCode() == SC_INTERNAL_SERVER_ERROR ) {
					String errMsg = EntityUtils.toString(res.getEntity());
					throw new Exception( errMsg );
				}

				if( res.getStatusLine().getStatusCode() == SC_UNAUTHORIZED ) {
					throw new Exception( "[KFS] Invalid username and password");
				}

				throw new Exception( "[KFS] Unkwown return http status: " + res.getStatusLine().getStatusCode());
			}

			//get http output
			out = EntityUtils.toString(res.getEntity());

		} catch (ConnectTimeoutException e) {
			ex = e;
		}catch (Exception e) {
			ex = e;
		}finally {
			// Runs on every path; on success the body has already been read into out.
			if (response!=null) response.abort();
		}
		if(ex!=null) throw ex;
		return out;
	}

	//get base64 encoded username:password string.
	private static String getKfsHttpAuthString(String username, String password) throws Exception {
		String kfsHttpAuthString;
		kfsHttpAuthString = username + ":" + password;
		// getBytes() uses the platform default charset. Example: "u:p" encodes to "dTpw".
		kfsHttpAuthString = java.util.Base64.getEncoder().encodeToString(kfsHttpAuthString.getBytes());
		return kfsHttpAuthString;
	}

	//change server returned result to string array
	private static String[] JSON2Array(String out) {
		JSONParser parser = new JSONParser();
		try {

			// JSON that is not an array throws ClassCastException, which is not caught here.
			JSONArray results=(JSONArray)parser.parse(out);
			// An empty array yields null, not a zero-length array.
			if( results==null ||  results.size()<=0 ) return null;
			
			String[] out0 = new String[results.size()];
			for (int i=0; i < results.size(); i++) {
				// Non-string elements throw ClassCastException.
				out0[i] = (String)results.get(i);
			}
			
			return out0;
		} catch(ParseException pe){
			// Malformed JSON yields null, the same as an empty list.
			return null;
		}
	}

}
