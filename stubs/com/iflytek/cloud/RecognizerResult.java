// Stand-in for iFlytek's RecognizerResult (a cloud speech service, not rebuilt here): the cloud's JSON answer.
package com.iflytek.cloud;

public class RecognizerResult
{
	private final String json;

	public RecognizerResult(String json)
	{
		this.json = json;
	}

	public String getResultString()
	{
		return json;
	}
}
