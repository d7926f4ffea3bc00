package com.yx.extend;

import android.content.Context;

import org.json.JSONObject;

/**
 * Blocking form posts.
 */
public class YxNetMgr
{
	public YxNetMgr(Context context)
	{
	}

	/**
	 * Posts the json's keys as form fields and waits for the reply; returns its body, or null on failure.
	 */
	public String SendAndWaitResponse(JSONObject json, String url, String about)
	{
		try
		{
			// Blocks the calling thread, so it must not run on the main thread; a non-2xx reply
			// also gives null.
			return YxTool.readBody(YxTool.client.newCall(YxTool.buildPost(json, url)).execute());
		}
		catch (Exception e)
		{
			YxTool.log("YxNetMgr", "[SendAndWaitResponse] " + about + " " + e.getMessage());
			return null;
		}
	}
}
