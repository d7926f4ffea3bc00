// Stand-in for Google Play Billing's BillingClientStateListener (a billing service, not rebuilt here).
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingServiceDisconnected();

	void onBillingSetupFinished(BillingResult billingResult);
}
