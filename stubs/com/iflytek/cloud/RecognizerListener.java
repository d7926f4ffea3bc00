// Stand-in for iFlytek's RecognizerListener (a cloud speech service, not rebuilt here).
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener
{
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);
}
