package com.yx.extend;

import android.util.Base64;

/**
 * Standard Base64 text, without line breaks.
 */
public class YxBase64
{
	public static String encode(byte[] data)
	{
		// NO_WRAP keeps long data on one line, so the text can go into a form field as it is.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
