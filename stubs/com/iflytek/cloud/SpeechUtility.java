// Stand-in for iFlytek's SpeechUtility (a cloud speech service, not rebuilt here).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility
{
	public static SpeechUtility createUtility(Context context, String params)
	{
		return new SpeechUtility();
	}
}
