/*
 * Exercises YxBaseAct's entry points on the launched game activity: init and its settings, the
 * returning queries, clipboard, exit, the mail/SMS and photo dialogs with the activity results
 * after them, speech recognition and synthesis, and PCM playback. Most tests call callNativeJSON
 * or callNative as Unity would. They then read the results from UnityPlayer's messages, from the
 * activities started for result, or from Robolectric shadows.
 */
package com.yx.gg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.unity3d.player.UnityPlayer;
import com.yx.extend.YxCons;
import com.yx.extend.YxPhoto;
import com.yx.extend.YxTool;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class YxBaseActTest extends GameTestBase
{
	/**
	 * Looks up a string resource by name, to compare with what the game put into an intent.
	 */
	private String res(String name)
	{
		return game.getString(YxTool.getResId(game, name, "string"));
	}

	private IntentForResult choose(int item)
	{
		// The dialog can be shown from a posted message, as in YxPhoto, so pending work runs
		// before the click.
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void startKeepsTheScreenOnInLandscape()
	{
		// Both the keep-screen-on flag and landscape orientation are expected to be set by launch
		// alone, with no call from the game.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void initSetsReceiverProductIdsAndDebugLog() throws Exception
	{
		// Debug "1" turns on the log file, and "a,b" is split into two product ids.
		init("Obj", "Meth", "1", "a,b");
		assertArrayEquals(new String[]{"a", "b"}, game.getProductIds());
		// The game answers "test" with a message, and its receiver shows the object and method
		// init set.
		game.callNative("test", null);
		assertEquals("Obj", last()[0]);
		assertEquals("Meth", last()[1]);
		assertEquals("test", lastJson().getString("method"));
		// With debug on, the init call is written to log.txt under the log folder init set.
		String log = new String(Files.readAllBytes(new File(YxCons.logPath, "log.txt").toPath()));
		assertTrue(log.contains("[YxBaseAct.init]"));
	}

	@Test
	public void initMissingAKeyKeepsTheEarlierSettings()
	{
		// The array form takes receiver, method, log folder, pay server, http server and debug, in
		// that order, and no product ids.
		game.callNative("init", new String[]{"Obj", "Meth", "logs", url(), url(), "0"});
		// This JSON init lacks most keys, and the receiver "Other" must not replace "Obj".
		game.callNativeJSON("{\"method\":\"init\",\"Global\":\"Other\",\"NativeCallBack\":\"M\"}");
		game.callNative("test", null);
		assertEquals("Obj", last()[0]);
		// With no product ids given, the list is a single empty string.
		assertArrayEquals(new String[]{""}, game.getProductIds());
	}

	@Test
	public void queriesAnswerThroughBothReturningEntryPoints()
	{
		// An empty ANDROID_ID counts as an emulator and "dev1" does not; getMiei returns the same
		// ANDROID_ID through both returning entry points.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		assertEquals("{\"is_emulator\":\"true\"}", game.callNativeJSONRet("{\"method\":\"is_emulator\"}"));
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		assertEquals("{\"is_emulator\":\"false\"}", game.callNativeJSONRet("{\"method\":\"is_emulator\"}"));
		assertEquals("{\"miei\":\"dev1\"}", game.callNativeJSONRet("{\"method\":\"getMiei\"}"));
		assertArrayEquals(new String[]{"dev1"}, game.callNativeRet("getMiei", null));
		String lang = Locale.getDefault().toString();
		assertEquals("{\"sysLanguage\":\"" + lang + "\"}", game.callNativeJSONRet("{\"method\":\"getSysLanguage\"}"));
		assertArrayEquals(new String[]{lang}, game.callNativeRet("getSysLanguage", null));
		// Before the storage state is set to mounted, hasSDCard answers "false".
		assertArrayEquals(new String[]{"false"}, game.callNativeRet("hasSDCard", null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("{\"hasSDCard\":\"true\"}", game.callNativeJSONRet("{\"method\":\"hasSDCard\"}"));
		// An unknown method and text that is not JSON both give "{}"; the array form answers an
		// unknown method with an empty array.
		assertEquals("{}", game.callNativeJSONRet("{\"method\":\"nothing\"}"));
		assertEquals("{}", game.callNativeJSONRet("not json"));
		assertEquals(0, game.callNativeRet("nothing", null).length);
	}

	@Test
	public void copyTextToClipboard()
	{
		game.callNativeJSON("{\"method\":\"copyTextToClipboard\",\"content\":\"player42\"}");
		ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
		assertEquals("player42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void exitEndsTheProcessWhileFinishOnlyMovesToBack()
	{
		// finish is expected only to move the task to the back, leaving the activity not
		// finishing.
		game.finish();
		assertTrue(shadowOf(game).isTaskMovedToBack());
		assertFalse(game.isFinishing());
		// This security manager turns System.exit into an exception so the JVM survives. The empty
		// checkPermission lets every other check pass, including setting the manager back to null.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			game.callNativeJSON("{\"method\":\"exit\"}");
			fail("System.exit was not called");
		}
		catch (SecurityException e)
		{
			// The exit status has to be 0, and after it the activity is finishing and the process
			// has been killed.
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void mailSmsStartsTheMailChooserOrTheSmsComposer()
	{
		game.callNativeJSON("{\"method\":\"mail_sms\"}");
		// The first dialog item opens the mail chooser at request code 3101; the subject and text
		// come from the email resources.
		IntentForResult mail = choose(0);
		assertEquals(3101, mail.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, mail.intent.getAction());
		Intent send = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(res("email_title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(res("email_content"), send.getStringExtra(Intent.EXTRA_TEXT));
		// inviteFrd shows the same choice directly, and the second item opens an smsto: composer
		// at 3102 whose body is the sms_content resource.
		game.inviteFrd();
		IntentForResult sms = choose(1);
		assertEquals(3102, sms.requestCode);
		assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
		assertEquals("smsto", sms.intent.getData().getScheme());
		assertEquals(res("sms_content"), sms.intent.getStringExtra("sms_body"));
	}

	@Test
	public void galleryPickIsCroppedToTheAskedSize() throws Exception
	{
		String path = new File(game.getFilesDir(), "face.jpg").getPath();
		// Asks for a 200 by 100 picture saved at path; item 1 is the gallery pick at request code
		// 3025.
		game.callNativeJSON("{\"method\":\"getPhoto\",\"file_path\":\"" + path + "\",\"width\":\"200\",\"height\":\"100\"}");
		IntentForResult pick = choose(1);
		assertEquals(3025, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A pick result without a data URI must start nothing.
		shadowOf(game).callOnActivityResult(3025, Activity.RESULT_OK, new Intent());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		Uri picked = Uri.parse("content://media/7");
		// A pick result with a data URI starts the crop at 3024, using the picked URI as the
		// source and the asked width and height as the output size.
		shadowOf(game).callOnActivityResult(3025, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(3024, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		assertEquals(100, crop.intent.getIntExtra("outputY", 0));
		// A successful crop sends the game a "getPhoto" message whose param is the save path.
		shadowOf(game).callOnActivityResult(3024, Activity.RESULT_OK, null);
		assertEquals("getPhoto", lastJson().getString("method"));
		assertEquals(path, lastJson().getString("param"));
	}

	@Test
	public void cameraShotIsCroppedAt400EvenWhenThePathsAreLost() throws Exception
	{
		String path = new File(game.getFilesDir(), "shot.jpg").getPath();
		Uri file = Uri.fromFile(new File(path));
		// No width or height is given, and item 0 starts the camera at 3022 with the save file as
		// its output.
		game.callNativeJSON("{\"method\":\"getPhoto\",\"file_path\":\"" + path + "\"}");
		IntentForResult shot = choose(0);
		assertEquals(3022, shot.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(file, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// the process died while the camera was in front
		YxPhoto.picFilePath = null;
		YxPhoto.uri = YxPhoto.cropSrcUri = null;
		shadowOf(game).callOnActivityResult(3022, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
		// Without an asked size the crop comes out 400 wide, and it still writes to the same file.
		assertEquals(400, crop.intent.getIntExtra("outputX", 0));
		assertEquals(file, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(game).callOnActivityResult(3024, Activity.RESULT_OK, null);
		assertEquals(path, lastJson().getString("param"));
	}

	@Test
	public void recognitionReplyCarriesJoinedTextAndAverageVolume() throws Exception
	{
		// req_time becomes the reply's time_stamp. The recognizer is expected to get domain "iat",
		// a 16000 rate and the save path as its audio path.
		game.callNativeJSON("{\"method\":\"OpenListener\",\"req_time\":\"t1\",\"save_path\":\"/sdcard/a.pcm\"}");
		SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
		assertEquals("iat", recognizer.getParameter("domain"));
		assertEquals("16000", recognizer.getParameter("sample_rate"));
		assertEquals("/sdcard/a.pcm", recognizer.getParameter("asr_audio_path"));
		// A check call answers with a "check" message; its "t2" does not replace "t1" as the
		// reply's time stamp.
		game.checkAndOpenListener(new String[]{"t2"});
		assertEquals("check", lastJson().getString("cmd"));
		RecognizerListener listener = recognizer.getListener();
		listener.onVolumeChanged(0);
		listener.onVolumeChanged(4);
		// The expected avgVolume of 6 from readings 0, 4 and 8 equals (4 + 8) / 2, rather than the
		// plain mean of 4.
		listener.onVolumeChanged(8);
		assertEquals("volumeChange", lastJson().getString("cmd"));
		// Closing stops listening, but the final result that arrives afterwards is still reported.
		game.callNativeJSON("{\"method\":\"closeSpeeck\"}");
		assertFalse(recognizer.isListening());
		// With isLast true, the first candidate word of each segment is joined into "hello world",
		// sent with status "0" to the object that init's defaults named.
		listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"hello\"}]},{\"cw\":[{\"w\":\" world\"}]}]}"), true);
		JSONObject reply = lastJson();
		assertEquals("Global", last()[0]);
		assertEquals("speek", reply.getString("cmd"));
		assertEquals("0", reply.getString("status"));
		assertEquals("hello world", reply.getString("text"));
		assertEquals("6", reply.getString("avgVolume"));
		assertEquals("t1", reply.getString("time_stamp"));
	}

	@Test
	public void recognitionErrorGivesStatus1AndCancelFreesTheListener() throws Exception
	{
		game.callNative("OpenListener", new String[]{"t1"});
		RecognizerListener listener = SpeechRecognizer.getRecognizer().getListener();
		// A non-final result that is not JSON sends the game nothing; an error then gives status
		// "1".
		listener.onResult(new RecognizerResult("not json"), false);
		assertTrue(UnityPlayer.messages.isEmpty());
		listener.onError(new SpeechError("no network"));
		assertEquals("1", lastJson().getString("status"));
		game.callNative("OpenListener", new String[]{"t2"});
		SpeechRecognizer cancelled = SpeechRecognizer.getRecognizer();
		// cancelSpeeck stops the current recognizer, and the next check opens a new one that is
		// listening.
		game.callNative("cancelSpeeck", null);
		assertFalse(cancelled.isListening());
		game.checkAndOpenListener(new String[]{"t3"});
		assertNotSame(cancelled, SpeechRecognizer.getRecognizer());
		assertTrue(SpeechRecognizer.getRecognizer().isListening());
	}

	@Test
	public void showSpeechSynthesizerSpeaksTheText()
	{
		// sound_key is the text handed to the synthesizer.
		game.callNativeJSON("{\"method\":\"showSpeechSynthesizer\",\"sound_key\":\"hello\"}");
		assertEquals("hello", SpeechSynthesizer.getSynthesizer().getText());
	}

	@Test
	public void readRecordPlaysThePcmAtFullVolumeThenRestoresIt() throws Exception
	{
		AudioManager audio = game.getSystemService(AudioManager.class);
		// The music volume starts at 3. The listener records the bytes written and the volume at
		// the moment of each write.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		AtomicInteger bytes = new AtomicInteger();
		AtomicInteger volume = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener written = (track, data, format) ->
		{
			bytes.addAndGet(data.length);
			volume.set(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		};
		ShadowAudioTrack.addAudioDataListener(written);
		File pcm = new File(game.getFilesDir(), "voice.pcm");
		// The file doesn't exist yet, and this first call is expected to write no audio.
		game.callNativeJSON("{\"method\":\"readRecord\",\"file_path\":\"" + pcm + "\"}");
		Thread.sleep(100);
		assertEquals(0, bytes.get());
		Files.write(pcm.toPath(), new byte[10000]);
		game.callNativeJSON("{\"method\":\"readRecord\",\"file_path\":\"" + pcm + "\"}");
		// All 10000 zero bytes must be written and the volume restored to 3 before the wait ends.
		waitFor(() -> bytes.get() == 10000 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3);
		// The listener is removed so later tests don't count into it.
		ShadowAudioTrack.removeAudioDataListener(written);
		// During the writes the music stream was at its maximum volume.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.get());
	}
}
