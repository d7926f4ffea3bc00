package com.yx.extend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	/**
	 * Receives the body of an http reply; null when the request failed.
	 */
	public interface SdkHttpListener
	{
		public void onResponse(String result);

		public void onCancelled();
	}

	public static class JsonParser
	{
		/**
		 * The text of an iFlytek dictation result: the first candidate word of each segment, in order;
		 * "" when the JSON can't be read.
		 */
		public static String parseIatResult(String json)
		{
			StringBuilder text = new StringBuilder();
			try
			{
				// Reads {"ws":[{"cw":[{"w":...}]},...]}; a segment with an empty cw array throws,
				// so the whole result becomes "". E.g. "hello" and " world" give "hello world".
				JSONArray words = new JSONObject(json).getJSONArray("ws");
				for (int i = 0; i < words.length(); i++)
				{
					text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
				}
			}
			catch (JSONException e)
			{
				return "";
			}
			return text.toString();
		}
	}
}
