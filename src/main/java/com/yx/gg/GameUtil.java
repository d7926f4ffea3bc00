/*
 * Packs a signed purchase record (the signed data plus its signature) into a JSON message and
 * delivers it either as a broadcast to the app's own receiver or as a request to a billing server.
 * When the broadcast throws, the message is kept in a local JSON record file instead. The file
 * state lives in static fields: initDD opens the shared reader and writer and loads the file text
 * into dingdan, the writeToFile overloads add a record under PAY_KEY and write the whole object
 * out, and destroy closes the reader and writer. Two standalone helpers send a GET or a
 * form-encoded POST and return the response body as a string.
 */
package com.yx.gg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.yx.extend.YxBase64;
import com.yx.extend.YxCons;
import com.yx.extend.YxNetMgr;
import com.yx.extend.YxTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil {
	/* 订单文件名 */
	private static final String DD_FILE = "pay_1_gg_3";
	/* 签名key */
	private static final String SIGN_KEY = "signature";
	/* 订单key */
	private static final String SIGN_DATA_KEY = "sign_data";
	/**
	 * Key under which dingdan keeps its list of records; both writeToFile overloads read and
	 * replace this entry.
	 */
	private static String PAY_KEY = "android";

	public static int repayTimes;
	public static Context cxt;
	/**
	 * In-memory copy of the record file, null until initDD or a writeToFile call creates it; every
	 * write serializes this whole object.
	 */
	private static JSONObject dingdan;
	private static FileReader fr;
	/**
	 * Single writer shared by all file writes, opened by initDD when a write finds it null and
	 * closed only by destroy.
	 */
	private static FileWriter fw;
	private static BufferedReader br;
	public static long payStart;
	public static String cookie;

	/**
	 * Builds a two-level message: the inner pm object holds the Base64 of the signed data's bytes
	 * in the platform default charset and the signature, and it is embedded under pm as a JSON
	 * string rather than a nested object. On a JSON error nothing is sent.
	 */
	public static void sendPayToGame(Service service, String signedData, String signature) {
		String s;
		try {
			JSONObject pm = new JSONObject();
			pm.put("cmd", "1");
			pm.put("sd", YxBase64.encode(signedData.getBytes()));
			pm.put("st", signature);
			JSONObject msg = new JSONObject();
			msg.put("plat", "android");
			msg.put("m", "gg_pay");
			msg.put("cmd", "gg");
			msg.put("pm", pm.toString());
			s = msg.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		sendPayMsgToGame(service, s);
	}

	/**
	 * Broadcasts s with action android.intent.action.MY_RECEIVER and receive_cmd 1, limited by
	 * setPackage to receivers in this service's own package; only if sendBroadcast throws is s
	 * stored through the single-argument writeToFile.
	 */
	public static void sendPayMsgToGame(Service service, String s) {

		try {
			Intent receiver = new Intent();
			receiver.setAction("android.intent.action.MY_RECEIVER");
			receiver.setPackage(service.getPackageName());
			receiver.putExtra("receive_cmd", 1);
			receiver.putExtra("param", s);
			service.sendBroadcast(receiver);
		} catch (Exception e1) {
			writeToFile(s);
		}
	}

	public static void init(Context context) {
		cxt = context;
	}

	/**
	 * The fields are not reset to null, so a later write does not reopen the writer through
	 * initDD.
	 */
	public static void destroy() {

		try {
			if (fr != null)
				fr.close();
			if (fw != null)
				fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes sure the directory and the record file exist, opens the shared reader and writer, and
	 * parses the text read into dingdan. Empty text gives an empty object, and text that fails to
	 * parse is replaced by an empty object. The path is STR_PAY_PATH concatenated directly with
	 * the file name, so the directory string must end with a separator.
	 */
	public static void initDD() {
		File dir = new File(YxCons.STR_PAY_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			String path = YxCons.STR_PAY_PATH + DD_FILE;
			File file = new File(path);

			if (!file.exists()) {
				file.createNewFile();
			}
			fr = new FileReader(path);
			fw = new FileWriter(path);
			br = new BufferedReader(fr);
			StringBuffer sb = new StringBuffer();
			String str = br.readLine();
			// Lines are joined without their line breaks, which JSON parsing tolerates.
			while (str != null) {
				sb.append(str);
				str = br.readLine();
			}
			String jsonStr = sb.toString();
			YxTool.log("initDD str ", jsonStr);
			if (jsonStr == null || "".equals(jsonStr)) {
				dingdan = new JSONObject();
			} else {
				dingdan = new JSONObject(jsonStr);
			}

		} catch (IOException e) {
			// On an IOException dingdan keeps whatever value it had before, possibly null.
			YxTool.log("initDD IOException ", e.getMessage());
		} catch (JSONException e) {
			YxTool.log("initDD JSONException ", e.getMessage());
			dingdan = new JSONObject();
		}
	}

	/**
	 * Writes the current dingdan as JSON through the shared writer, opening it first if needed;
	 * does nothing while dingdan is null.
	 */
	public static void rewriteFile() {
		if (dingdan == null) {
			return;
		}
		String jsonStr = dingdan.toString();

		try {
			if (fw == null) {
				initDD();
			}
			fw.write(jsonStr);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends an object with the keys signature and sign_data to the array under PAY_KEY, creating
	 * dingdan or the array when absent, then writes all of dingdan. A first call gives PAY_KEY an
	 * array of one such object.
	 */
	public static void writeToFile(String signature, String signedData) {
		if (dingdan == null) {
			dingdan = new JSONObject();
		}
		JSONObject element = new JSONObject();
		try {
			element.put(SIGN_KEY, signature);
			element.put(SIGN_DATA_KEY, signedData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray android;
		try {
			// opt returns null for a missing key, which starts a new array.
			android = (JSONArray) dingdan.opt(PAY_KEY);
			if (android == null) {
				android = new JSONArray();
			}
			android.put(element);
			dingdan.put(PAY_KEY, android);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String jsonStr = dingdan.toString();

		try {
			if (fw == null) {
				initDD();
			}
			fw.write(jsonStr);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a whole message string as a record under PAY_KEY, holding the records in a Java list
	 * rather than a JSONArray, then writes all of dingdan.
	 */
	public static void writeToFile(String str) {
		try {
			if (fw == null) {
				initDD();
			}
			if (dingdan == null) {
				dingdan = new JSONObject();
			}
			List<String> payRecords = new ArrayList<String>();
			if (dingdan.has(PAY_KEY)) {
				payRecords = (ArrayList<String>) dingdan.get(PAY_KEY);
			}
			payRecords.add(str);
			dingdan.put(PAY_KEY, payRecords);
			String jsonStr = dingdan.toString();
			fw.write(jsonStr);
			fw.flush();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only null and the empty string count as empty; whitespace does not.
	 */
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * @param cxt
	 * @param signature
	 * @param signedData
	 * @param about
	 * @return true成功,false失败
	 */
	public static boolean sendToServer(Context cxt, final String signature, final String signedData, final String about) {
		// Sends the same pm structure as sendPayToGame, but with m set to p and no plat key,
		// through YxNetMgr to YxCons.baseUrl. Returns false when the reply is null or empty, when
		// its rt field is 4, or on any exception, which includes a reply without rt; any other rt
		// counts as success.
		YxNetMgr netMgr = new YxNetMgr(cxt);
		try {
			YxTool.log("signedData", signedData);
			YxTool.log("signature", signature);
			String sd = YxBase64.encode(signedData.getBytes());
			JSONObject pm = new JSONObject();
			pm.put("cmd", "1");
			pm.put("sd", sd);
			pm.put("st", signature);
			JSONObject msg = new JSONObject();
			msg.put("m", "p");
			msg.put("cmd", "gg");
			msg.put("pm", pm.toString());
			String s = msg.toString();
			YxTool.log("params", s);
			// A blank base URL is replaced in the shared YxCons field itself, so later callers
			// also get the default.
			if(isEmpty(YxCons.baseUrl)){
				YxCons.baseUrl = "http://billing-server.example/";
			}
			YxTool.log("pay baseUrl", YxCons.baseUrl);
			String sheet = netMgr.SendAndWaitResponse(new JSONObject(s), YxCons.baseUrl, about);
			if (sheet == null || "".equals(sheet)) {
				return false;
			} else {
				JSONObject rp = new JSONObject(sheet);
				String replyCode = rp.getString("rt");
				if ("4".equals(replyCode)) {
					return false;
				}
			}
		} catch (Exception e) {
			YxTool.log("JSONObject ERROR~", e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Performs a GET and returns the body decoded as UTF-8, or null on a status other than 200 or
	 * on any error; the finally block shuts the connection manager down whenever a client was
	 * created.
	 */
	public static String SendMsgGet(String strURL) {
		String result = null;
		HttpGet getMethod = null;
		DefaultHttpClient client = null;
		try {
			URL url = new URL(strURL);
			getMethod = new HttpGet(url.toURI());
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("Got HTTP " + statusCode + " (" + response.getStatusLine().getReasonPhrase() + ")");
			}
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Sends each top-level key of json as a form field, with its value read through getString,
	 * encoded as UTF-8. The result follows the same rules as SendMsgGet.
	 */
	public static String SendMsgPost(String strURL, JSONObject json) {
		String result = null;
		HttpPost httpPost = null;
		DefaultHttpClient client = null;
		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = json.getString(key);
				nvps.add(new BasicNameValuePair(key, value));
				YxTool.log(key, value);
			}
			URL url = new URL(strURL);
			httpPost = new HttpPost(url.toURI());
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("Got HTTP " + statusCode + " (" + response.getStatusLine().getReasonPhrase() + ")");
			}
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	public static void main(String[] args) {
		// Sets a Windows-style pay directory, then runs init and destroy.
		YxCons.STR_PAY_PATH = "E:\\pay\\";
		init(null);
		destroy();

	}

}
