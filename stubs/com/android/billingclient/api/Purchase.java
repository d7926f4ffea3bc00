// Stand-in for Google Play Billing's Purchase (a billing service, not rebuilt here). It is made from its original
// JSON and signature and reads its products ("productIds"), state ("purchaseState", a PurchaseState value) and
// token ("purchaseToken") from that JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	public interface PurchaseState
	{
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException
	{
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public List<String> getProducts()
	{
		List<String> products = new ArrayList<String>();
		JSONArray ids = json.optJSONArray("productIds");
		for (int i = 0; ids != null && i < ids.length(); i++)
		{
			products.add(ids.optString(i));
		}
		return products;
	}

	public int getPurchaseState()
	{
		return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public String getPurchaseToken()
	{
		return json.optString("purchaseToken");
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}
}
