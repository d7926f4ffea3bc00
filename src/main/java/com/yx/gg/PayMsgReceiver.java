package com.yx.gg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.extend.YxTool;

/**
 * Receives GameUtil's android.intent.action.MY_RECEIVER broadcast and hands its param to the game.
 */
public class PayMsgReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only receive_cmd 1 is forwarded; a broadcast without that extra reads as 0 and is
		// ignored.
		if (intent.getIntExtra("receive_cmd", 0) == 1)
		{
			YxTool.sendMsgToGame(intent.getStringExtra("param"));
		}
	}
}
