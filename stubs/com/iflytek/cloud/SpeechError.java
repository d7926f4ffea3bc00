// Stand-in for iFlytek's SpeechError (a cloud speech service, not rebuilt here).
package com.iflytek.cloud;

public class SpeechError extends Exception
{
	public SpeechError(String description)
	{
		super(description);
	}

	public String getErrorDescription()
	{
		return getMessage();
	}
}
