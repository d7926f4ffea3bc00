// Stand-in for iFlytek's SpeechSynthesizer (a cloud voice and the speaker, not rebuilt here): it takes the text it
// is asked to speak.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer
{
	private static SpeechSynthesizer synthesizer;
	private String text;

	public static SpeechSynthesizer createSynthesizer(Context context, Object initListener)
	{
		synthesizer = new SpeechSynthesizer();
		return synthesizer;
	}

	/** The synthesizer made last. */
	public static SpeechSynthesizer getSynthesizer()
	{
		return synthesizer;
	}

	public int startSpeaking(String text, SpeechListener listener)
	{
		this.text = text;
		return 0;
	}

	/** The text spoken last. */
	public String getText()
	{
		return text;
	}
}
