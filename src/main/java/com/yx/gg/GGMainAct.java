/*
 * Fills GGBaseAct's hooks for Google Play billing. Both pay entry points start GGPay with the
 * product id and the current uId: the JSON form reads it from "product_id", the array form takes
 * the first value. The keys, project name and item ids are app resources looked up by name.
 */
package com.yx.gg;

import com.yx.extend.YxTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: Google Play billing on the base's entry points.
 */
public class GGMainAct extends GGBaseAct
{
	@Override
	public void pay(JSONObject param) throws JSONException
	{
		GGPay(param.getString("product_id"), uId);
	}

	@Override
	public void pay(String[] params)
	{
		// An empty array throws ArrayIndexOutOfBoundsException here.
		GGPay(params[0], uId);
	}

	@Override
	public String getFlurryKey()
	{
		return getResString("flurry_key");
	}

	@Override
	public String GetPublicKey()
	{
		return getResString("public_key");
	}

	@Override
	public String GetProjName()
	{
		return getResString("app_name");
	}

	@Override
	public String GetPayUrl()
	{
		return payServer;
	}

	@Override
	public String[] GetPayItemId()
	{
		return getResources().getStringArray(YxTool.getResId(this, "pay_item_ids", "array"));
	}

	private String getResString(String name)
	{
		// A missing name gives id 0 from getResId, and getString then throws
		// Resources.NotFoundException.
		return getString(YxTool.getResId(this, name, "string"));
	}
}
