/*
 * Checked exception type whose two constructors just pass through to Exception, with or without a
 * message.
 */
package com.yx.extend;

public class YxBase64Exception extends Exception{

	private static final long serialVersionUID = 7952427120920462196L;
	public YxBase64Exception(){
		super();
	}
	public YxBase64Exception(String str)
	{
		super(str);
	}
}
