// Stand-in for Google Play Billing's ConsumeResponseListener (a billing service, not rebuilt here).
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
