// Stand-in for Unity's expansion-file downloader service (the engine is not rebuilt): holds the public key only.
package com.unity3d.plugin.downloader;

public class UnityDownloaderService
{
	public static String BASE64_PUBLIC_KEY = "";
}
