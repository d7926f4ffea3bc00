/*
 * Connects a Unity game to native Android features: the game sends commands either as a JSON
 * string with a "method" key or as a method name plus a string array, and each dispatcher routes
 * them to handlers or returns results as a JSON string or string array. onCreate builds the photo
 * and email/SMS helpers, sets up the speech SDK, and then calls initLogic, which creates the
 * handler, audio player and audio manager that playback and onDestroy rely on. The game's init
 * call sets the static callback names, the log directory, the server addresses, the debug flag and
 * the product ids. Speech recognition state (iatRecognizer, hasReturn and the volume totals) is
 * shared between the start, stop and cancel methods and CustomRecognizerListener, which reports
 * results to Unity. Photo capture runs as a chain of activity results that ends by sending the
 * picture path to the game, and subclasses supply payment, the Flurry key and the empty platform
 * hooks.
 */
package com.yx.extend;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yx.extend.Utils.JsonParser;
import com.yx.extend.YxCons.NativeConst;
import com.yx.extend.camera.CropImageIntentBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class YxBaseAct extends UnityPlayerActivity
{
	
	private static final String TAG = "YxBaseAct";

	/**
	 * Static, so every instance shares it; onCreate clears it to empty and userInfo sets it to the
	 * game's user id.
	 */
	public static String uId = "";
	public static String payServer = "";
	public static String httpServer = "";
	/**
	 * The defaults apply until init replaces both static names; the recognizer and check messages
	 * in this class address Unity through the NativeConst values, not through these fields.
	 */
	public static String globalGameObjectName = "Global";
	public static String globalNativeCallbackName = "NativeCallBack";
	private EMailSMS emailSMS = null;

	/**
	 * Static and replaced on each onCreate; the getPhoto overloads and CropScreenShot call it, so
	 * it must exist before the game asks for a photo.
	 */
	public static YxPhoto mpt;
	
	/**
	 * Reached from callNativeJSON for "pay"; the String[] overload is reached from callNative for
	 * "pay".
	 */
	public abstract void pay(JSONObject param) throws JSONException;
    public abstract void pay(String [] params);    
    public abstract String getFlurryKey();
    
    
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		YxTool.log(TAG, "[onCreate]" );
		super.onCreate( savedInstanceState );
		// The window stays awake while it is visible, and the orientation is fixed to landscape
		// whatever the device rotation.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		mpt = new YxPhoto(this);
		uId = "";
		// mailSMS and inviteFrd dereference emailSMS, so both need onCreate to have run first.
		emailSMS = new EMailSMS(this);
		YxTool.log(TAG, "[onCreate] 11111111111 ");
		
		/**
		 * 讯飞语音
		 */
		SpeechUtility.createUtility( this, "appid=YOUR_IFLYTEK_APP_ID");
		YxTool.log(TAG, "[onCreate] 2222222222222222");
		
		YxTool.setDeftContext(this.getApplicationContext());
		// Must run inside onCreate: playSound uses mAudioPlayer and mAudioManager, and onDestroy
		// releases mAudioPlayer.
		initLogic();
	}

	/**
	 * Returns true when ANDROID_ID is null or empty, or when Build.MODEL is exactly "google_sdk"
	 * or "sdk"; any other model with a non-empty id gives false.
	 */
	public boolean isEmulator()
	{
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(androidId) || "google_sdk".equals( Build.MODEL ) || "sdk".equals(Build.MODEL);
	}

	public String getProduct()
	{
		return android.os.Build.PRODUCT;
	}

	/**
	 * Parses param and reads "method". Malformed JSON, a missing "method" key, or a JSONException
	 * thrown by a handler (getPhoto, choose, pay, the copy branch) is caught below, logged, and
	 * ends the call. Unknown names and the getMiei, baseUrl, isDebug, test and requestLocation
	 * branches do nothing. For example, {"method":"getPhoto","file_path":"a.png"} reaches
	 * getPhoto(JSONObject), which has no "width" and so uses the 400 by 400 default.
	 */
	public void callNativeJSON( String param )
	{		
		YxTool.log("[YxBaseAct.callNativeJSON] param : ", param );
		try {
		JSONObject inputJSON = new JSONObject( param );
		String method = inputJSON.getString( "method" );

		if( "init".equals( method ) )
		{
			init( inputJSON );
		}
		else if( "getMiei".equals( method ) )
		{
			
		}
		else if( "userInfo".equals( method ) )
		{
			setUserInfo( inputJSON );
		}
		else if( "getPhoto".equals( method ) )
		{
			getPhoto( inputJSON  );
		}
		else if( "baseUrl".equals( method ) )
		{

		}
		else if( "isDebug".equals( method ) )
		{
			
		}
		else if( "payChoose".equals( method ) )
		{
			choose( inputJSON );
		}
		else if( "pay".equals( method ) )
		{
			pay(inputJSON);
		}
		else if("mail_sms".equals(method))
		{
			mailSMS(inputJSON);
		}
		else if("setPaySaveFile".equals(method))
		{
			setPaySaveFile(inputJSON);
		}
		else if("test".equals( method))
		{

		}
		else if("login".equals(method))
		{
			login(inputJSON);
		}
		else if("getToken".equals(method))
		{
			getToken(inputJSON);
		}
		else if("logout".equals(method))
		{
			logout(inputJSON);
		}
		else if("exit".equals(method))
		{
			exit(inputJSON);
		}
		else if("autoLogin".equals(method))
		{
			autoLogin(inputJSON);
			
		}
		else if("switchAccount".equals(method))
		{
			switchAccount(inputJSON);
		}
		else if("platExit".equals(method))
		{
			platExit(inputJSON);
		}
		else if( "OpenListener".equals( method ) )
		{
			OpenListener( inputJSON );
		}
		else if( "showSpeechSynthesizer".equals( method ) )
		{
			showSpeechSynthesizer( inputJSON );
		}
		else if( "readRecord".equals( method ) )
		{
			readRecord( inputJSON );
		}
		else if( "closeSpeeck".equals( method ) )
		{
			closeSpeeck( inputJSON );
		}
		else if( "cancelSpeeck".equals( method ) )
		{
			cancelSpeeck( inputJSON );
		}
		else if( "requestLocation".equals(method))
		{
			
		}
		else if( "submitInfo".equals(method))
		{
			SubmitInfo(inputJSON);
		}
		else if("showGameCenter".equals(method)){
			showGameCenter(inputJSON);
		}
		else if("copyTextToClipboard".equals(method)){
			// A missing "content" key throws here, so nothing is copied and the exception is
			// logged by the catch below.
			CopyTextToClipboard(inputJSON.getString("content"));
		}
		else if("showADs".equals(method)){
			showADs();
		}
        
        }
        catch( JSONException e )
        {
               YxTool.log( "[YxBaseAct.callNativeJSON] exception : ", e.getMessage() );
        }
    }
	
	public void CopyTextToClipboard(final String text){
		// Clipboard access runs on the UI thread because the game may call in from another thread;
		// the clip label is "playerId" whatever the text.
		YxBaseAct.this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setPrimaryClip(ClipData.newPlainText("playerId", text));
			}
		});
	}
	
	/*******************************邮件**********************************************************/
	private void mailSMS(JSONObject inputJSON)
	{
		// The JSON argument is ignored; the same helper UI is opened by inviteFrd.
		emailSMS.callUI();
	}
	
	/*******************************邮件**********************************************************/
	

	
	public void showGameCenter(JSONObject inputJSON){
	}
	
	/**
	 * showADs and the mark* methods below have empty bodies and do nothing unless a subclass
	 * overrides them.
	 */
	public void showADs(){
	}
	
	public void markEvt(String id)
	{
		
	}

	public void markErr(String errID, String pInfo, String err)
	{

	}

	public void markParam(String id)
	{
		
	}

	public void addMarkParam(String pName, String pValue)
	{
		
	}

	/**
	 * Always returns a JSON object string: "{}" when parsing fails, when "method" is missing, or
	 * when the name matches no branch that fills the output. Booleans are written as the strings
	 * "true" or "false", so {"method":"hasSDCard"} with mounted storage returns
	 * {"hasSDCard":"true"}. For isTokenValid, the output object is handed to the handler to fill,
	 * and the base version leaves it empty.
	 */
	public String callNativeJSONRet( String param )
	{
		YxTool.log( "[YxBaseAct.callNativeJSON] param : ", param );
		JSONObject outPutJSON = new JSONObject();
		JSONObject inputJSON = null;
		try
		{
			inputJSON = new JSONObject( param );
			String method = inputJSON.getString( "method" );

			if( "init".equals( method ) )
			{

			}
			else if( "getMiei".equals( method ) )
			{
				outPutJSON.put( "miei", getMiei() );
			}
			else if( "getSysLanguage".equals( method ) )
			{
				outPutJSON.put( "sysLanguage", getLocaleString() );
			}
			else if( "userInfo".equals( method ) )
			{

			}
			else if( "getPhoto".equals( method ) )
			{
				
			}
			else if( "baseUrl".equals( method ) )
			{

			}
			else if( "isDebug".equals( method ) )
			{

				
			}
			else if( "payChoose".equals( method ) )
			{

			}
			else if( "pay".equals( method ) )
			{


			}
			else if( "hasSDCard".equals( method ) )
			{
				boolean has = hasSDCard();
				if( has )
				{
					outPutJSON.put( "hasSDCard", "true" );
				}
				else
				{
					outPutJSON.put( "hasSDCard", "false" );
				}
			}
			else if( "isTokenValid".equals( method ) )
			{
				isTokenValid( outPutJSON );
			}
			else if( "is_emulator".equals( method ) )
			{
				if( isEmulator())
				{
					outPutJSON.put( "is_emulator", "true" );
				}
				else
				{
					outPutJSON.put( "is_emulator", "false" );
				}

			}
		}
		catch( JSONException e )
		{
			YxTool.log( "[YxBaseAct.callNativeJSON] exception : ", e.getMessage() );
		}
		return outPutJSON.toString();
	}

	/**
	 * Values are read by position with no length checks, so callers must send enough of them: init
	 * needs six, userInfo three, baseUrl and isDebug one, and getPhoto at least one. Only the
	 * names listed below are routed; readRecord, mail_sms, submitInfo and the clipboard command
	 * exist only in the JSON dispatcher.
	 */
	public void callNative( String method , String [] vals )
	{
		YxTool.log( "[YxBaseAct.callNative] ", " param object[] method : " + method );
		if( vals != null && vals.length > 0 )
		{
			String p_vals = "";
			for( int i = 0; i < vals.length; i++ )
			{
				// Builds a log line with a leading separator: ["a","b"] logs as ", a, b".
				p_vals = p_vals + ", " + vals[ i ];
			}
			YxTool.log( "[YxBaseAct.callNative] ", " param vals : " + p_vals );
		}
		if( "init".equals( method ) )
		{
			init( vals );
		}
		else if( "getMiei".equals( method ) )
		{
			
		}
		else if( "userInfo".equals( method ) )
		{
			// The values are the user id, the level (parsed as int) and the gender, where only "1"
			// means male.
			userInfo( vals[0], Integer.parseInt(vals[1]), "1".equals( vals[2] ) );
		}
		else if( "getPhoto".equals( method ) )
		{
			// Path, width and height take the sized path; fewer values take the default size.
			if( vals.length > 2 )
			{
				getPhoto( vals[ 0 ], vals[ 1 ], vals[ 2 ]  );
			}
			else
			{
				getPhoto( vals[ 0 ] );
			}
		}
		else if( "baseUrl".equals( method ) )
		{
			baseUrl( vals[ 0 ] );
		}
		else if( "isDebug".equals( method ) )
		{
			isDebug( vals[ 0 ] );
		}
		else if( "payChoose".equals( method ) )
		{
			choose( vals );
		}
		else if( "pay".equals( method ) )
		{
			pay( vals );
		}
		else if("setPaySaveFile".equals(method))
		{
			setPaySaveFile(vals);
		}
		else if("test".equals( method))
		{
			test(vals);
		}
		else if("login".equals(method))
		{
			login(vals);
		}
		else if("getToken".equals(method))
		{
			getToken(vals);
		}
		else if("logout".equals(method))
		{
			logout(vals);
		}
		else if("exit".equals(method))
		{
			exit(vals);
		}
		else if("autoLogin".equals(method))
		{
			autoLogin(vals);
			
		}
		else if("switchAccount".equals(method))
		{
			switchAccount(vals);
		}
		else if("platExit".equals(method))
		{
			platExit(vals);
		}
		else if( "OpenListener".equals( method ) )
		{
			OpenListener( vals );
		}
		else if( "showSpeechSynthesizer".equals( method ) )
		{
			showSpeechSynthesizer( vals );
		}
		else if( "closeSpeeck".equals( method ) )
		{
			closeSpeeck( vals );
		}
		else if( "cancelSpeeck".equals( method ) )
		{
			cancelSpeeck( vals );
		}
		else if( "requestLocation".equals(method))
		{
		}
	}

	/**
	 * Returns an empty array for unmatched names. For "isTokenValid" it returns whatever
	 * isTokenValid() gives, which is null in this base class.
	 */
	public String[] callNativeRet( String method, String[] vals )
	{		
		String[] retString = new String[0];
		if( "init".equals( method ) )
		{
			
		}
		else if( "getMiei".equals( method ) )
		{
			retString = new String[]{getMiei()};
		}
		else if( "getSysLanguage".equals( method ) )
		{
			retString = new String[]{getLocaleString()};
		}
		else if( "userInfo".equals( method ) )
		{

		}
		else if( "getPhoto".equals( method ) )
		{

		}
		else if( "baseUrl".equals( method ) )
		{

		}
		else if( "isDebug".equals( method ) )
		{

		}
		else if( "payChoose".equals( method ) )
		{

		}
		else if( "pay".equals( method ) )
		{

		}
		else if( "hasSDCard".equals( method ) )
		{
			boolean has = hasSDCard();
			retString = new String[]{ has ? "true" : "false" };
		}
		else if( "isTokenValid".equals( method ) )
		{
			retString = isTokenValid();
		}
		return retString;
	}

	private String getLocaleString()
	{
		// Locale.toString joins language and country, for example "en_US" or "zh_CN".
		Locale locale = Locale.getDefault();
		return locale.toString();
	}

	/**
	 * All seven keys are read before the inner init runs, so if any key is missing the
	 * JSONException is printed and none of the static state changes.
	 */
	private void init( JSONObject inputJSON )
	{
		try
		{			
			String globalGameObjectName = inputJSON.getString( NativeConst.NATIVE_TO_UNITY_OBJ );
			String globalNativeCallbackName = inputJSON.getString( NativeConst.NATIVE_TO_UNITY_METHOD );
			String filePath = inputJSON.getString( "file_path" );
			String pay_server = inputJSON.getString("pay_server");
			String http_server = inputJSON.getString("http_server");
			String isDebug = inputJSON.getString("debug");
			String productId = inputJSON.getString("product_id");
			YxTool.log("[YxBaseAct.init] debug : ", isDebug);
			init(globalGameObjectName, globalNativeCallbackName, filePath, pay_server, http_server, isDebug, productId);
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
	}

	private void init ( String globalGameObjectName, String globalNativeCallbackName, String filePath, 
			String pay_server, String http_server, String isDebug, String productId)
	{
		this.globalGameObjectName = globalGameObjectName;
		this.globalNativeCallbackName = globalNativeCallbackName;
		// When external storage isn't mounted, the log path falls back to the app's internal files
		// directory. With filePath "game" this gives "<filesDir>/game/" and otherwise
		// YxCons.STR_SDCARD_PATH + "/game/".
		if ( !hasSDCard () )
		{
			YxCons.logPath = getWriteFileDir() + "/" + filePath + "/";
		}
		else
		{
			YxCons.logPath = YxCons.STR_SDCARD_PATH + "/" + filePath + "/";
		}
		this.payServer = pay_server;
		this.httpServer = http_server;
		// Runs after logPath is assigned; isDebug sets YxCons.isOnDebug and then calls
		// YxTool.logLaunchApp.
		this.isDebug( isDebug );
		// Splits on commas, so "a,b" gives ["a","b"]; the empty string passed by the array form
		// gives [""], a one-element array holding an empty id.
		this.productIds =  productId.split( "," );
		YxTool.log( "[YxBaseAct.init]", YxCons.logPath );		
	}
	
	/**
	 * Static and null until an init call runs, so getProductIds returns null before that.
	 */
	private static String [] productIds ;
	
	public String []  getProductIds()
	{
		return productIds;
	}
	
	/**
	 * Expects at least six values in this order: object name, callback name, file path, pay
	 * server, http server and debug flag; product ids are always set from "".
	 */
	private void init( String[] vals )
		{
			this.init( vals[ 0 ], vals[ 1 ], vals[ 2 ], vals[ 3 ], vals[ 4 ], vals[ 5 ], "" );
	}
	
	protected void exit( JSONObject param )
	{
		// The JSON argument is ignored; both forms post the same shutdown.
		this.exit( new String[0] );
	}

	protected void exit( String[] params )
	{
		// onFinish is posted to the UI thread, so the process ends there and not on the caller's
		// thread.
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				onFinish();
			}
		} );
	}
	
	private void test(String[] vals)
	{
		try
		{
			JSONObject callback = new JSONObject();
			JSONObject param = new JSONObject();
			param.put("param", "test");
			callback.put("method", "test");
			callback.put("param", param);
			// Sends {"method":"test","param":{"param":"test"}} back through YxTool.sendMsgToGame,
			// a fixed reply that needs nothing from the input.
			YxTool.sendMsgToGame(callback.toString());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * initPicParams reads the saved picture path from these preferences under PIC_PATH, in private
	 * mode.
	 */
	public static final String PREFS_NAME = "com.youxin.picpath";
	public static final String PIC_PATH = "pic_path";
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the player built in initLogic; onFinish also calls this method directly before
		// it kills the process.
		mAudioPlayer.release();

	}
	@Override
	protected void onPause()
	{
		super.onPause();

	}

	public boolean isGoogleMarket(){return false;};
	/**
	 * The "file_path" value is a file of raw PCM bytes, played through playSound. A missing key
	 * leaves sound_key null and the call returns without playing.
	 */
	public void readRecord( JSONObject inputJSON )
	{
		String sound_key = null ;
		try
		{
			sound_key = inputJSON.getString( "file_path" );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		if( sound_key == null )
		{
			return;
		}
		YxTool.log( "YxBaseAct", "-------------------------readRecord " + sound_key );
		playSound( sound_key );
	}

	public void showSpeechSynthesizer(JSONObject inputJSON)
	{
		String sound_key = null ;
		try
		{
			sound_key = inputJSON.getString( "sound_key" );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}

		if( sound_key == null ) return;

		YxTool.log( "YxBaseAct", "-------------------------showSpeechSynthesizer error" + sound_key );

		String [] vals = new String[1];

		vals[0] = sound_key;

		showSpeechSynthesizer( vals );

	}
	/**
	 * The synthesizer is created on first use and reused afterwards; only vals[0] is spoken, with
	 * no listener, and any exception is only logged.
	 */
	public void showSpeechSynthesizer( String [] vals )
	{

		if( vals == null || vals.length == 0 )
		{
			return;
		}

		if( mSpeechSynthesizer == null )
		{
			this.mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(YxBaseAct.this, null);
		}

		try
		{
			// 合成并播放
			mSpeechSynthesizer.startSpeaking( vals[ 0 ] ,null);
		}
		catch(Exception e)
		{
			Log.e("YxBaseAct", "-------------------------showSpeechSynthesizer error" + e.getMessage());
		}
	}

	public void showSpeakRecognizer( JSONObject inputJSON )
	{
		String reqTime = new Date().toString();
		String savePath = null;
		try
		{
			// If "req_time" is missing, the exception skips the "save_path" read, so reqTime keeps
			// the current date string and savePath stays null. If only "save_path" is missing,
			// reqTime comes from the JSON.
			reqTime = inputJSON.getString( "req_time" );
			savePath = inputJSON.getString( "save_path" );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		YxTool.log( "YxBaseAct", "===========================showSpeakRecognizer reqTime:" + reqTime +  ", savePath:" +  savePath );

		String [] vals = new String[2];
		vals[0] = reqTime;
		vals[1] = savePath;

		showSpeakRecognizer(vals);
	}

	public void showSpeakRecognizer( String [] vals )
	{
		// vals[0] is required; the save path is optional and taken only when a second value
		// exists.
		String savePath = vals.length >= 2  ? vals[1] : null;
		showSpeakRecognizer( vals[0], savePath );
	}
	
	public void showSpeakRecognizer( String reqTime )
	{
		showSpeakRecognizer( reqTime, null );
	}
	public void showSpeakRecognizer( String reqTime, String savePath )
	{
		// Resetting the volume totals starts a fresh average for the new session, which
		// CustomRecognizerListener.onResult reports as avgVolume.
		totalVolume = 0;
		volumeCount = 0;
		
		if( this.iatRecognizer != null && this.iatRecognizer.isListening() )
		{
			this.iatRecognizer.stopListening();
		}
		// false marks this session as outstanding until the listener sends a non-empty result or
		// an error; checkAndOpenListener will not start another session while it stays false.
		hasReturn = false;
		
		// A new recognizer is created on every call, and the field then refers only to the newest
		// session.
		this.iatRecognizer = SpeechRecognizer.createRecognizer(this, null);

		// 清空云端语法
		this.iatRecognizer.setParameter("cloud_grammar", null);

		// 设置为听写
		this.iatRecognizer.setParameter( "domain", "iat" );

		// 设置音频焦点
		this.iatRecognizer.setParameter("request_audio_focus", "1");

		// 设置采样率
		this.iatRecognizer.setParameter("sample_rate", "16000");

		// 设置超时时间
		this.iatRecognizer.setParameter( "timeout", "6000");

		// 设为 0，不加标点返回
		this.iatRecognizer.setParameter("asr_ptt", "0");

		// The audio save path is set only for a non-empty value, so null and "" leave the
		// parameter untouched.
		if( !TextUtils.isEmpty( savePath ) )
		{
			YxTool.log( "YxBaseAct", "===========================showSpeakRecognizer" + "savePath:" + savePath );
			this.iatRecognizer.setParameter("asr_audio_path", savePath);
		}
		// reqTime travels with the listener and comes back to the game as "time_stamp", so replies
		// can be matched to requests.
		this.iatRecognizer.startListening( new CustomRecognizerListener(reqTime));
	}

	public void OpenListener( JSONObject inputJSON )
	{
		YxTool.log( "YxBaseAct", "OpenListener" );
		// An active session is cancelled, not stopped, before a new one starts; hasReturn is reset
		// by showSpeakRecognizer either way.
		if( this.iatRecognizer != null && this.iatRecognizer.isListening() )
		{
			this.iatRecognizer.cancel();
		}
		this.showSpeakRecognizer( inputJSON );
	}

	public void OpenListener( String [] vals )
	{
		YxTool.log( "YxBaseAct", "OpenListener" );
		if( this.iatRecognizer != null && this.iatRecognizer.isListening() )
		{			
			this.iatRecognizer.cancel();
		}
		this.showSpeakRecognizer(vals);
	}

	public void checkAndOpenListener( String [] vals )
	{
		YxTool.log( "YxBaseAct", "checkAndOpenListen" );
		// With a session still listening, or a recognizer whose last session has not reported, it
		// sends {"plat":"android_iflytek","cmd":"check"} to Unity instead of starting another
		// session.
		if( ( this.iatRecognizer != null && this.iatRecognizer.isListening() ) // 在监听                 
			 || (this.iatRecognizer != null && hasReturn == false) ) //最后一次尚未回调
		{
			JSONObject outputJSON = new JSONObject();
			try
			{
				outputJSON.put( "plat", "android_iflytek" );
				outputJSON.put( "cmd", "check" );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}

			UnityPlayer.UnitySendMessage(
					NativeConst.NATIVE_TO_UNITY_OBJ,
					NativeConst.NATIVE_TO_UNITY_METHOD,
					outputJSON.toString() );
		}
		else
		{
			showSpeakRecognizer(vals);
		}
	}
	
	public void closeSpeeck( JSONObject inputJSON )
	{
		// Stopping leaves hasReturn false, so the session still counts as pending until the
		// listener reports a non-empty result or an error.
		if( this.iatRecognizer != null && this.iatRecognizer.isListening()  )
		{
			this.iatRecognizer.stopListening();
		}
	}

	public void closeSpeeck( String [] vals )
	{
		if( this.iatRecognizer != null && this.iatRecognizer.isListening()  )
		{
			this.iatRecognizer.stopListening();
		}
	}

	public void cancelSpeeck( JSONObject inputJSON )
	{
		this.cancelSpeeck(new String[0]);
	}

	public void cancelSpeeck( String[] vals )
	{
		if( this.iatRecognizer != null && this.iatRecognizer.isListening() )
		{
			// hasReturn is set before cancelling so checkAndOpenListener stops treating the
			// cancelled session as pending; nothing is done when no session is listening.
			hasReturn = true;
			this.iatRecognizer.cancel();
		}
	}
		
	/*******************************************初始化*******************************************/

	private void isDebug( boolean isDebug )
	{
		YxCons.isOnDebug = isDebug;
		YxTool.logLaunchApp();
	}

	private void isDebug( String param )
	{
		// Only the exact string "1" turns debug on; "true" or "0" both turn it off.
		this.isDebug("1".equals(param));
	}

	public String GetExternalStorageDirectory()
	{
		// A trailing slash is appended, so callers can concatenate a file name directly.
		return Environment.getExternalStorageDirectory().toString()+"/";
	}

	public void baseUrl(String param)
	{
		YxTool.log("YxBaseAct", "[baseUrl] " + param);
	}

	public void SubmitInfo( JSONObject inputJSON ){};

	/*******************************************用户登录*******************************************/
	private void setUserInfo( JSONObject inputJSON )
	{		
		try
		{		
			String user_id = inputJSON.getString( "user_id" );
			String level = inputJSON.getString( "level" );
			// "level" must be an integer string for parseInt; of the three values, userInfo keeps
			// only user_id, in uId.
			boolean isMale = "1".equals( inputJSON.getString( "gender" ) );			
			userInfo( user_id, Integer.parseInt( level ), isMale );			
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
	}

	private void userInfo( String user_id, int userLV, boolean isMale )
	{
		uId = user_id;
	}

	/*******************************************获取头像*******************************************/

	private void getPhoto( JSONObject inputJSON ) throws JSONException
	{	
		String savePath = inputJSON.getString( "file_path" );

		// The presence of "width" picks the sized path, and in that case "height" is required too.
		if( inputJSON.has( "width" ) )
		{
			String width = inputJSON.getString( "width" );
			String height = inputJSON.getString( "height" );
			this.getPhoto( savePath, width, height );
		}
		else
		{
			this.getPhoto( savePath );
		}
	}

	private void getPhoto( String savePath )
	{
		// Without a size the photo is requested at 400 by 400, with the same request code as the
		// sized form.
		mpt.getPhoto( savePath, 400, 400, 3026 );
	}

	private void getPhoto( String savePath, String width, String height )
	{
		// Width and height arrive as strings and must parse as integers.
		mpt.getPhoto( savePath, Integer.parseInt( width ), Integer.parseInt( height ), 3026  );
	}

	private void CropScreenShot( String savePath )
	{
		Log.e("CropScreenShot", savePath);
		mpt.CropScreenShot(savePath);
	}
	public void choose( JSONObject param ) throws JSONException{};
	public void choose( String[] params ){};
	public void EditImg(String path, String savePath, String width, String height){};

	public void inviteFrd()
	{
		emailSMS.callUI();
	}
	
	
	/*******************************************工具*******************************************/
	public static boolean hasSDCardStatic()
	{
		// True only for the exact MEDIA_MOUNTED state; read-only media and removed or absent
		// storage give false.
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
	}
	public boolean hasSDCard()
	{
		return hasSDCardStatic();
	}
	public String getWriteFileDir()
	{
		// This is the internal files directory, which init uses for logs when hasSDCard is false.
		return this.getFilesDir().getPath();
	}
	public String getMeid()
	{
		return YxTool.getMeid( this );
	}
	/**
	 * Same result as getMeid; both dispatchers use this name for "getMiei".
	 */
	public String getMiei()
	{
		return YxTool.getMeid( this );
	}
	
	/*******************************************拍照，裁剪*******************************************/
	@Override
		protected void onActivityResult( int requestCode, int resultCode, Intent data )
		{
			// Only RESULT_OK is handled, so a cancelled capture, pick or crop sends nothing to the
			// game. Codes 3022 and 3025 both lead into the crop step, started with request code
			// 3024, and only the 3024 result reports the picture path.
			super.onActivityResult( requestCode, resultCode, data );

			if( resultCode == Activity.RESULT_OK )
			{
				switch( requestCode )
				{
				case 3022: // 拍照返回，进入裁剪
					{
						// Each branch first restores YxPhoto's path and URIs from preferences in
						// case YxPhoto.picFilePath is empty.
						initPicParams();
						
						// The crop after capture uses a fixed 400 by 400 size, reads from
						// cropSrcUri and writes to YxPhoto.uri.
						CropImageIntentBuilder cropImage = new CropImageIntentBuilder( 400,
								400, YxPhoto.uri );
						cropImage.setSourceImage( YxPhoto.cropSrcUri );
						startActivityForResult( cropImage.getIntent( this ),
								3024);
					}
					break;
				case 3024: // 裁剪完成
					{

						initPicParams();
						JSONObject callback = new JSONObject();
						try
						{
							callback.put( "method", "getPhoto" );							
							callback.put( "param", YxPhoto.picFilePath );	
						}
						catch( JSONException e )
						{
							e.printStackTrace();
						}
						// The game receives {"method":"getPhoto","param":<picFilePath>}; the
						// extras are cleared only after the message is sent.
						YxTool.sendMsgToGame(callback);
						if( data != null && data.getExtras() != null )
						{
							data.getExtras().clear();
						}

					}
					break;
				case 3025: // 选图返回，进入裁剪
					{
						initPicParams();							
						// A pick result without data or a data URI ends here, so no crop starts
						// and the game gets no reply.
						if (data == null || data.getData() == null)
						{
							break;
						}
						// A crop from a picked image uses YxPhoto's requested width and height,
						// not the fixed 400 by 400 of the capture path.
						CropImageIntentBuilder cropImage = new CropImageIntentBuilder(YxPhoto.mWidth,
								YxPhoto.mHieght, YxPhoto.mWidth, YxPhoto.mHieght, YxPhoto.uri);
						cropImage.setSourceImage(data.getData());
						startActivityForResult(cropImage.getIntent(this),
								3024);
					}
					break;
				default :
					break;
				}
			}
		}
		//从本地配置恢复图片路径
		private void initPicParams(){
			if(TextUtils.isEmpty(YxPhoto.picFilePath)){
				SharedPreferences settings = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
				String picFilePath = settings.getString(PIC_PATH, "");
				if(TextUtils.isEmpty(picFilePath)){
					return;
				}else{
					YxPhoto.picFilePath = picFilePath;
					YxPhoto.cropSrcUri = YxPhoto.uri = Uri.fromFile(new File(picFilePath));
				}
			}
		}
	 
	/*******************************************退出游戏*********************************************/
	@Override
	public void finish()
	{
		// Any call to finish() moves the task to the back instead of closing, so the activity and
		// process stay alive; onFinish is the real exit.
		this.moveTaskToBack(false);
	}

	public void onFinish()
	{
		// super.finish bypasses the override above. onDestroy is then called directly so the audio
		// player is released before the process is killed and the VM exits.
		super.finish();
		onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
	}
	
	/*******************************************切换账号*********************************************/
	public void switchAccount(JSONObject param){}
	
	public void switchAccount(String [] params){}
	
	public void autoLogin(JSONObject param){}

	public void autoLogin(String [] params){}
	
	protected void login(JSONObject param){}
	
	protected void login(String[] params){}

	protected void getToken( JSONObject param ){}

	protected void getToken( String[] vals ){}

	protected void logout(JSONObject param){}

	protected void logout(String[] params){}

	public void isTokenValid( JSONObject pOutputJSON ){}

	/**
	 * callNativeRet returns this null to the game unchanged.
	 */
	public String []  isTokenValid()
	{
		return null;
	};

	private void setPaySaveFile(JSONObject inputJSON){}

	private void setPaySaveFile(String[] vals){}

	/*******************************************平台退出*******************************************/

	public void platExit( JSONObject param )
	{
		
	}

	public void platExit( String [] params )
	{
		
	};
	public void openMarket()
	{

	}


	public void initLogic()
	{
		// The no-argument Handler binds to the looper of the calling thread, which is the main
		// thread when called from onCreate. The handler is handed to AudioPlayer, and message 0x10
		// must carry an Integer play state in obj, or the cast fails.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage( Message msg )
			{
				switch( msg.what )
				{
					// 播放器相关
				case 0x10:
					int what = (Integer)msg.obj;
					switch( what )
					{
					case PlayState.MPS_STOP:
					case PlayState.MPS_FINISH:
						// 恢复原音量
						if( max != current )
						{
							mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_ALLOW_RINGER_MODES );
						}
						// The player is reset after a stop or finish; other play states leave it
						// as it is.
						mAudioPlayer.reset();						
						break;
					default:
						break;
					}
					break;
				}

			}

		};

		mAudioPlayer = new AudioPlayer( mHandler );

		// The playback format, 16000 Hz mono, matches the recognizer's 16000 sample rate set in
		// showSpeakRecognizer.
		AudioParam audioParam = getAudioParam();
		mAudioPlayer.setAudioParam( audioParam );

		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// While this activity is in front, the hardware volume keys control the music stream, the
		// same stream playback uses.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}  

	/**
	 * 播放音频
	 */	 
	private void playSound( String path )
	{		
		try
		{
			if( mAudioPlayer.IsPlaying() )
			{
				return;
			}

			byte [] pcmData = getPCMData( path );

			if( pcmData == null )
			{
				return;
			}
			
			// The music stream is raised to maximum for playback. The previous level is kept in
			// current and restored by the handler on message 0x10 with MPS_STOP or MPS_FINISH.
			max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			if( max != current )
			{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_ALLOW_RINGER_MODES);			
			}
					
			mAudioPlayer.setDataSource( pcmData );
			mAudioPlayer.prepare();
			mAudioPlayer.play();
		}
		catch(Exception e)
		{
			Log.e("playSound", String.valueOf( e.getMessage() ));
			mAudioPlayer.stop();
		} 
	}
	public AudioParam getAudioParam()
	{
		// A new AudioParam is built on each call, so changing one does not affect a player set up
		// earlier.
		AudioParam audioParam = new AudioParam();
		
		audioParam.mFrequency = 16000;
		audioParam.mChannel = AudioFormat.CHANNEL_OUT_MONO;
		audioParam.mSampBit = 2;
		
		return audioParam;
	}
	
	/**
	 * The buffer is sized from File.length and filled with one read. A missing file or a read
	 * failure prints the stack trace and returns null, which playSound treats as "nothing to
	 * play"; the stream is closed in both the success and read-failure cases.
	 */
	public byte[] getPCMData(String path)
	{
		 File file = new File(path);

		 FileInputStream fis = null;
		 try
		 {
			fis = new FileInputStream(file);
		 }
		 catch(FileNotFoundException e)
		 {
		  e.printStackTrace();
		  return null;
		 }
		 // 初始化数组
		 byte[] data = new byte[(int) file.length()];
		 try {
		// 读取到数组中
			 fis.read(data);
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		 return data;
	}	

	/**
	 * One listener per session carries that session's reqTime as timeStamp. It reports to Unity
	 * with "cmd":"speek", "status":"0" plus text and avgVolume for a result, and "status":"1" for
	 * an error. It also sets hasReturn true, which lets checkAndOpenListener start again.
	 */
	private class CustomRecognizerListener implements RecognizerListener
	{
		public  CustomRecognizerListener( String timeStamp )
		{
			this.timeStamp = timeStamp;
		}

		public String timeStamp;
		
		@Override
		public void onBeginOfSpeech()
		{
			YxTool.log( "YxBaseAct", "开始说话" );
		}

		@Override
		public void onError( SpeechError error )
		{
			YxTool.log( "YxBaseAct", error.getErrorDescription() );			
			SendRecogizerFailMess();
		}

		private void SendRecogizerFailMess()
		{
			hasReturn = true;
			// With timeStamp "t1" this sends {"plat":"android_iflytek", "time_stamp":"t1",
			// "cmd":"speek", "status":"1"}; timeStamp is inserted without escaping.
			String outputJSON = "{\"plat\":\"android_iflytek\", \"time_stamp\":\"" 
												+ timeStamp + "\", \"cmd\":\"speek\", \"status\":\"" + 1 + "\"}";
			YxTool.log( "YxBaseAct", outputJSON );
			UnityPlayer.UnitySendMessage(
				NativeConst.NATIVE_TO_UNITY_OBJ,
				NativeConst.NATIVE_TO_UNITY_METHOD,
				outputJSON );
		}

		@Override
		public void onEndOfSpeech()
		{
			YxTool.log( "YxBaseAct", "结束说话" );
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
		{

		}

		public void onEvent( int eventType, int arg1, int arg2, String msg )
		{
			 YxTool.log( "YxBaseAct", "eventType: " + eventType 
				 + ", arg1: " + arg1+ " , arg2: " + arg2 + " , msg: " + msg );
		}

		@Override
		public void onResult( RecognizerResult results, boolean isLast )
		{
			YxTool.log( "YxBaseAct", results.getResultString() +  ", isLast: " + isLast);
			String text = JsonParser.parseIatResult(results.getResultString());
			// Results whose parsed text is empty are logged and dropped, and hasReturn is left
			// unchanged. Every non-empty result is sent whether or not isLast is set.
			if( TextUtils.isEmpty( text ) )
			{
				YxTool.log( "YxBaseAct",  "识别无效:" +  text +  ", isLast: " + isLast);
				return;
			}
			
			hasReturn = true;
			
			YxTool.log( "YxBaseAct", text);			
			// Integer average over the positive volumes only; with none recorded the divisor
			// becomes 1, giving 0. For volumes 3, 5, 0, 6 the count is 3 and the total 14, so
			// avgVolume is 4.
			int avgVolume = (totalVolume / (volumeCount == 0 ? 1 : volumeCount));
			// The text goes through JSONObject.quote, so quotes and control characters in it are
			// escaped; timeStamp is inserted as it is.
			String outputJSON = "{\"plat\":\"android_iflytek\", \"time_stamp\":\"" + timeStamp + "\", \"cmd\":\"speek\", \"status\":\"" + 0 + "\", \"text\":" + JSONObject.quote( text ) + ", \"avgVolume\":\"" + avgVolume + "\"}";
						
			YxTool.log( "YxBaseAct", outputJSON );
			UnityPlayer.UnitySendMessage(
					NativeConst.NATIVE_TO_UNITY_OBJ,
					NativeConst.NATIVE_TO_UNITY_METHOD,
					outputJSON );
		}

		@Override
		public synchronized void onVolumeChanged( int volume )
		{
			// Every volume change is forwarded to Unity, zero included, as
			// {"plat":"android_iflytek","volume":"<n>","cmd":"volumeChange"}.
			String outputJSON = "{\"plat\":\"android_iflytek\", \"volume\":\"" + volume + "\", \"cmd\":\"volumeChange\"}";
			
			YxTool.log( "YxBaseAct", "onVolumeChanged: " + outputJSON );
			
			UnityPlayer.UnitySendMessage(
				NativeConst.NATIVE_TO_UNITY_OBJ,
				NativeConst.NATIVE_TO_UNITY_METHOD,
				outputJSON );

			// Only positive volumes feed the average used by onResult, so silent moments do not
			// pull it down.
			if( volume > 0 )
			{
				volumeCount++;
				totalVolume += volume;
				YxTool.log( "YxBaseAct", "volume: " + volume 
					+ ", volumeCount: " + volumeCount+ " , totalVolume: " + totalVolume );
			}
		}
	}

	/**
	 * 音频播放对象
	 */
	private AudioPlayer mAudioPlayer;
	private Handler mHandler;
	private SpeechSynthesizer mSpeechSynthesizer;
	private SpeechRecognizer iatRecognizer;
	private int totalVolume = 0; //总音量
	private int volumeCount = 0; //总音量次数
	/**
	 * Starts true, so before any session has begun nothing counts as pending.
	 */
	private boolean hasReturn = true; // 是否已经回调
	private AudioManager mAudioManager;
	/**
	 * max and current are written by playSound before playback and read by the handler to restore
	 * the music volume afterwards.
	 */
	private int max;
	private int current;

	/*******************************************语音部分*******************************************/

	private SpeechListener listener = new SpeechListener()
	{

		@Override
		public void onData(byte[] data)
		{
			YxTool.log( "YxBaseAct", "SpeechListener onData" );
		}

		@Override
		public void onEvent(int eventType, Bundle params)
		{
			YxTool.log( "YxBaseAct", "SpeechListener onEvent" );
		}

		@Override
		public void onCompleted(SpeechError error)
		{
			YxTool.log( "YxBaseAct", "SpeechListener onCompleted" );
			if( error != null  )
			{
				YxTool.log( "YxBaseAct", error.getErrorDescription() );
			}
		}
	};

}
