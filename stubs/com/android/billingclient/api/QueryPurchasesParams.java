// Stand-in for Google Play Billing's QueryPurchasesParams (a billing service, not rebuilt here); it is its own
// builder.
package com.android.billingclient.api;

public class QueryPurchasesParams
{
	public static QueryPurchasesParams newBuilder()
	{
		return new QueryPurchasesParams();
	}

	public QueryPurchasesParams setProductType(String productType)
	{
		// Ignored here, so every owned purchase is listed; Play Billing lists only the type given.
		return this;
	}

	public QueryPurchasesParams build()
	{
		return this;
	}
}
