/*
 * Static helpers shared by the plug-in: logging, resource lookup by name, text sent to the Unity
 * game object, the device id, and form POSTs. The POSTs run over one OkHttpClient. The async path
 * here and YxNetMgr's blocking post both build their request with buildPost and read the reply
 * with readBody. Because of that, the form encoding and the rule that only a successful reply has
 * a body are the same on both paths. Messages to the game go to the object and method named by
 * YxBaseAct's static receiver fields.
 */
package com.yx.extend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.yx.extend.Utils.SdkHttpListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class YxTool
{
	private static final String LOG_FILE = "log.txt";
	/**
	 * One client for every request; it is package-private so YxNetMgr's blocking post can use it
	 * too.
	 */
	static final OkHttpClient client = new OkHttpClient();
	private static Context deftContext;

	/**
	 * Logcat, and while debug is on and init has set the log folder, a line in the log file there.
	 */
	public static void log(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
		// Logcat always gets the line, but the file gets it only with debug on and a non-empty log
		// folder.
		if (!YxCons.isOnDebug || TextUtils.isEmpty(YxCons.logPath))
		{
			return;
		}
		File dir = new File(YxCons.logPath);
		dir.mkdirs();
		try
		{
			// The true argument opens the file in append mode, so lines build up across calls and
			// across runs.
			FileWriter fw = new FileWriter(new File(dir, LOG_FILE), true);
			fw.write(new Date() + " " + tag + " " + msg + "\n");
			fw.close();
		}
		catch (IOException e)
		{
			// A log-file failure goes only to logcat; calling log here would just try the same
			// file again.
			Log.e("YxTool", "log file: " + e.getMessage());
		}
	}

	public static void logLaunchApp()
	{
		log("YxTool", "[launchApp] " + new Date());
	}

	public static int getResId(Context context, String name, String type)
	{
		// getIdentifier returns 0 when the package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void setDeftContext(Context context)
	{
		deftContext = context;
	}

	public static void sendMsgToGame(String msg)
	{
		UnityPlayer.UnitySendMessage(YxBaseAct.globalGameObjectName, YxBaseAct.globalNativeCallbackName, msg);
	}

	public static void sendMsgToGame(JSONObject msg)
	{
		sendMsgToGame(msg.toString());
	}

	public static String getMeid(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Posts the params' keys as form fields without blocking; the reply's body, or null when the request
	 * fails, reaches the listener on the main thread.
	 */
	public static void doPostOkHttp(Context context, final SdkHttpListener listener, JSONObject params, String url,
			final String about)
	{
		// Bound to the main looper, so the listener runs on the main thread whatever thread OkHttp
		// calls back on.
		final Handler handler = new Handler(Looper.getMainLooper());
		Callback callback = new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				log("YxTool", "[doPostOkHttp] " + about + " " + e.getMessage());
				respond(null);
			}

			@Override
			public void onResponse(Call call, Response response)
			{
				// The body stays null both for an unsuccessful reply and for a failed read, so the
				// listener sees one null case.
				String body = null;
				try
				{
					body = readBody(response);
				}
				catch (IOException e)
				{
					log("YxTool", "[doPostOkHttp] " + about + " " + e.getMessage());
				}
				respond(body);
			}

			private void respond(final String body)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onResponse(body);
					}
				});
			}
		};
		try
		{
			// buildPost can throw before anything is queued, for example on a malformed url or a
			// JSONException. The catch below turns that into the same null response.
			client.newCall(buildPost(params, url)).enqueue(callback);
		}
		catch (Exception e)
		{
			//a url or params that make no request fail as the request would
			callback.onFailure(null, new IOException(e));
		}
	}

	/**
	 * Every key of params becomes one form field, with its value taken through getString, in the
	 * order the JSONObject's keys iterator gives.
	 */
	static Request buildPost(JSONObject params, String url) throws JSONException
	{
		FormBody.Builder form = new FormBody.Builder();
		Iterator<String> keys = params.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			form.add(key, params.getString(key));
		}
		return new Request.Builder().url(url).post(form.build()).build();
	}

	//the body of a successful reply, else null
	static String readBody(Response response) throws IOException
	{
		try
		{
			// Only a successful reply's whole body is read into a string; any other status gives
			// null.
			return response.isSuccessful() ? response.body().string() : null;
		}
		finally
		{
			// The finally block closes the response on both branches and when reading the body
			// throws.
			response.close();
		}
	}
}
