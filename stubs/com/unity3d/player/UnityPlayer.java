// Stand-in for Unity's UnityPlayer (the engine is not rebuilt): it plays the game's receiver, showing each
// message the plug-in sends to the game and keeping it for whoever plays the game's part.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	/** Each message sent to the game: object, method, message. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String obj, String method, String msg)
	{
		System.out.println("[game] " + obj + "." + method + ": " + msg);
		messages.add(new String[]{obj, method, msg});
	}
}
