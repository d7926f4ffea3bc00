package com.yx.gg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yx.extend.YxBaseAct;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: launches the game's activity as Android does, then makes the game's calls read from the
 * file named by -Dcalls, one a line: the entry point, then its JSON, or its method and values.
 * The Unity stand-in prints each message sent back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void play() throws Exception
	{
		YxBaseAct game = launch();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GGBaseAct"))
		{
			System.out.println("[start] " + item.msg);
		}
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			// Splits at the first run of blanks into entry point and argument; blank lines and
			// lines starting with # are skipped.
			String[] call = line.trim().split("\\s+", 2);
			if (call[0].isEmpty() || call[0].startsWith("#"))
			{
				continue;
			}
			System.out.println("> " + line.trim());
			// E.g. "callNative pay item1 x" gives method "pay" and values ["item1", "x"]; with no
			// argument, vals is empty.
			String arg = call.length > 1 ? call[1] : "";
			String[] words = arg.split("\\s+");
			String[] vals = Arrays.copyOfRange(words, 1, words.length);
			switch (call[0])
			{
			case "callNativeJSON":
				game.callNativeJSON(arg);
				break;
			case "callNativeJSONRet":
				System.out.println("< " + game.callNativeJSONRet(arg));
				break;
			case "callNative":
				game.callNative(words[0], vals);
				break;
			case "callNativeRet":
				System.out.println("< " + Arrays.toString(game.callNativeRet(words[0], vals)));
				break;
			default:
				System.out.println("unknown entry point: " + call[0]);
			}
			// Runs the main looper's posted work, so each call's messages come out before the next
			// line runs.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the launcher activity that the manifest names, as Android does. */
	static YxBaseAct launch() throws Exception
	{
		// Follows whichever activity the manifest marks as launcher; with none, the intent here is
		// null.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.yx.gg");
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		YxBaseAct game = (YxBaseAct) Robolectric.buildActivity(cls, intent).setup().get();
		// Idles so that work posted during startup has run before the caller looks at the game.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}
}
