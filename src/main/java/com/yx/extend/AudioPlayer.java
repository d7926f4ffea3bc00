/*
 * Plays one in-memory PCM buffer through a streaming AudioTrack on a thread of its own. A caller
 * sets the parameters and data, then calls prepare to build the track, then play to start the
 * writer thread, and later stop, reset or release. The state field is shared between the caller's
 * thread and the writer thread. The writer checks it between chunks, so a stop ends playback after
 * the chunk in progress. Every change made through setPlayState is also posted to the handler.
 */
package com.yx.extend;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

/**
 * Plays raw PCM data through AudioTrack on a thread of its own, and tells the handler each play state
 * change as a Message with what 0x10 and the state (PlayState) as an Integer obj.
 */
public class AudioPlayer implements PlayState
{
	private Handler mHandler;
	private AudioParam mAudioParam;
	private byte[] mData;
	private AudioTrack mAudioTrack;
	/**
	 * Volatile because the writer thread's loop reads it while the caller's thread changes it.
	 */
	private volatile int mPlayState = MPS_UNINIT;

	public AudioPlayer(Handler handler)
	{
		mHandler = handler;
	}

	public void setAudioParam(AudioParam audioParam)
	{
		mAudioParam = audioParam;
	}

	public void setDataSource(byte[] data)
	{
		mData = data;
	}

	public boolean prepare()
	{
		if (mData == null || mAudioParam == null)
		{
			return false;
		}
		// Only mSampBit 1 selects 8-bit samples; any other value gives 16-bit.
		int encoding = mAudioParam.mSampBit == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, encoding);
		// The track's buffer is twice the platform minimum for this rate, channel setting and
		// encoding.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
				encoding, bufSize * 2, AudioTrack.MODE_STREAM);
		setPlayState(MPS_PREPARE);
		return true;
	}

	public boolean play()
	{
		// Play works only straight after prepare, so a second play, or a play after the sound
		// finishes or stops, returns false until prepare runs again.
		if (mPlayState != MPS_PREPARE)
		{
			return false;
		}
		setPlayState(MPS_PLAYING);
		// Copied into locals so the thread keeps the track and data of this call even if the
		// fields are changed later.
		final AudioTrack track = mAudioTrack;
		final byte[] data = mData;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				track.play();
				int offset = 0;
				while (offset < data.length && mPlayState == MPS_PLAYING)
				{
					// At most 4096 bytes go in per write, so the state is rechecked between
					// chunks; 10000 bytes go as 4096, 4096 and 1808.
					int written = track.write(data, offset, Math.min(4096, data.length - offset));
					// A zero or negative return, which is an error code, ends the loop.
					if (written <= 0)
					{
						break;
					}
					offset += written;
				}
				// A stop during playback has already set MPS_STOP, and this check keeps FINISH
				// from overwriting it.
				if (mPlayState == MPS_PLAYING)
				{
					setPlayState(MPS_FINISH);
				}
			}
		}, "AudioPlayer").start();
		return true;
	}

	public boolean stop()
	{
		// Stop only changes the state and never touches the track; the writer thread leaves its
		// loop on its next check.
		if (mPlayState != MPS_PLAYING && mPlayState != MPS_PREPARE)
		{
			return false;
		}
		setPlayState(MPS_STOP);
		return true;
	}

	public void reset()
	{
		// Reset does nothing while the sound is playing, which is why release calls stop first to
		// move the state out of MPS_PLAYING.
		if (mPlayState == MPS_PLAYING)
		{
			return;
		}
		if (mAudioTrack != null)
		{
			mAudioTrack.release();
			mAudioTrack = null;
		}
		mData = null;
		// Set directly, so unlike the other changes this one posts no message to the handler.
		mPlayState = MPS_UNINIT;
	}

	public void release()
	{
		stop();
		reset();
	}

	public boolean IsPlaying()
	{
		return mPlayState == MPS_PLAYING;
	}

	private void setPlayState(int state)
	{
		mPlayState = state;
		Message msg = mHandler.obtainMessage(0x10, Integer.valueOf(state));
		mHandler.sendMessage(msg);
	}
}
