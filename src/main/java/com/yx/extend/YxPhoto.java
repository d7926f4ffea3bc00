package com.yx.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.yx.extend.camera.CropImageIntentBuilder;

import java.io.File;

/**
 * Lets the user take a photo or pick one from the gallery; YxBaseAct.onActivityResult crops it.
 */
public class YxPhoto
{
	/**
	 * Static so that YxBaseAct.onActivityResult can read them; they are lost when the process
	 * dies.
	 */
	public static Uri uri;
	public static Uri cropSrcUri;
	public static String picFilePath;
	public static int mWidth;
	public static int mHieght;
	private Activity mContext;
	private Handler mhander;

	public YxPhoto(Activity globalContext)
	{
		mContext = globalContext;
		// Handler() binds to the looper of the constructing thread, so build this on the UI
		// thread; showChoice then runs there whichever thread calls getPhoto.
		mhander = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				showChoice();
			}
		};
	}

	/**
	 * Keeps the path and size, then shows the camera-or-gallery choice on the UI thread.
	 */
	public void getPhoto(String savePath, int width, int height, int what)
	{
		mWidth = width;
		mHieght = height;
		setPicPath(savePath);
		//kept so that initPicParams can restore it if the process dies while the camera is in front
		mContext.getSharedPreferences(YxBaseAct.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(YxBaseAct.PIC_PATH, savePath).commit();
		// The what value is never read; any message shows the choice.
		Message m = new Message();
		m.what = what;
		mhander.sendMessage(m);
	}

	/**
	 * Crops the existing file at savePath in place.
	 */
	public void CropScreenShot(String savePath)
	{
		setPicPath(savePath);
		// Output is always 400 by 400 here, not mWidth by mHieght.
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder(400, 400, uri);
		cropImage.setSourceImage(cropSrcUri);
		mContext.startActivityForResult(cropImage.getIntent(mContext), 3024);
	}

	private void setPicPath(String savePath)
	{
		picFilePath = savePath;
		// Crop source and crop output are the same file, so the crop overwrites the picture in
		// place.
		cropSrcUri = uri = Uri.fromFile(new File(savePath));
	}

	private String getString(String name)
	{
		return mContext.getString(YxTool.getResId(mContext, name, "string"));
	}

	private void showChoice()
	{
		// A missing string resource gives id 0, and getString then throws
		// Resources.NotFoundException.
		String[] items = {getString("photo_camera"), getString("photo_gallery")};
		new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Item 0 is the camera, which writes straight to the save file; item 1 is the
				// gallery, whose result carries the picked uri. Cancel starts nothing.
				if (which == 0)
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cropSrcUri);
					mContext.startActivityForResult(intent, 3022);
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					mContext.startActivityForResult(intent, 3025);
				}
			}
		}).setNegativeButton(getString("cancel"), null).show();
	}
}
