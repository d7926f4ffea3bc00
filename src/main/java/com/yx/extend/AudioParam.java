/*
 * Plain holder of three package-private int audio settings, each defaulting to zero.
 */
package com.yx.extend;

public class AudioParam {
	int mFrequency;
	int mChannel;
	int mSampBit;
}
