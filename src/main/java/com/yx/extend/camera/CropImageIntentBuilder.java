/*
 * Collects the crop settings and the two URIs; getIntent then puts them as extras on a
 * com.android.camera.action.CROP intent. The three-argument constructor also uses the output size
 * as the aspect ratio, so 400 by 400 asks for a 1:1 crop. setSourceImage has to run before
 * getIntent, or the intent's data is null.
 */
package com.yx.extend.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the system crop intent: the source image is cropped to the output size and written to saveUri.
 */
public class CropImageIntentBuilder
{
	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;
	private Uri saveUri;
	private Uri sourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri)
	{
		this(outputX, outputY, outputX, outputY, saveUri);
	}

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri)
	{
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage)
	{
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(sourceImage, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// return-data false together with EXTRA_OUTPUT asks the cropper to write the result to
		// saveUri instead of returning it in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		return intent;
	}
}
