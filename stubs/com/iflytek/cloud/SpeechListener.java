// Stand-in for iFlytek's SpeechListener (a cloud speech service, not rebuilt here).
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechListener
{
	void onData(byte[] data);

	void onEvent(int eventType, Bundle params);

	void onCompleted(SpeechError error);
}
