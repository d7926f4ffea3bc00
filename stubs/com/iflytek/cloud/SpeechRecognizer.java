// Stand-in for iFlytek's SpeechRecognizer (a cloud service and the microphone, not rebuilt here). It keeps its
// parameters, whether it is listening and the listener it was started with, so that whoever plays the cloud can
// hand results, volumes and errors to that listener.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer
{
	private static SpeechRecognizer recognizer;
	private final Map<String, String> params = new HashMap<String, String>();
	private RecognizerListener listener;
	private boolean listening;

	public static SpeechRecognizer createRecognizer(Context context, Object initListener)
	{
		recognizer = new SpeechRecognizer();
		return recognizer;
	}

	/** The recognizer made last. */
	public static SpeechRecognizer getRecognizer()
	{
		return recognizer;
	}

	public boolean setParameter(String key, String value)
	{
		params.put(key, value);
		return true;
	}

	public String getParameter(String key)
	{
		return params.get(key);
	}

	public int startListening(RecognizerListener listener)
	{
		this.listener = listener;
		listening = true;
		listener.onBeginOfSpeech();
		return 0;
	}

	/** The listener of the session in progress, or null once it is cancelled. */
	public RecognizerListener getListener()
	{
		return listener;
	}

	public boolean isListening()
	{
		return listening;
	}

	/** Ends the speech: the cloud still answers the session. */
	public void stopListening()
	{
		if (listening)
		{
			listening = false;
			listener.onEndOfSpeech();
		}
	}

	/** Drops the session without a result. */
	public void cancel()
	{
		listening = false;
		listener = null;
	}
}
