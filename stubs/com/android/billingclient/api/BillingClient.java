// Stand-in for Google Play Billing's BillingClient (the store is a billing service, not rebuilt here). It answers
// unpaid: setup OK, details for each product asked, no purchase owned, and a purchase flow that ends USER_CANCELED.
// Only a test's own call to own() or sell() makes it hold or sell a purchase. Callbacks arrive on the main looper,
// as the store's do. It is its own builder.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
	public interface ProductType
	{
		String INAPP = "inapp";
	}

	public interface BillingResponseCode
	{
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static Purchase forSale;
	private static BillingFlowParams lastFlow;
	private final Handler main = new Handler(Looper.getMainLooper());
	private PurchasesUpdatedListener listener;

	/** A test's call: the store holds this purchase as owned. */
	public static void own(Purchase purchase)
	{
		owned.add(purchase);
	}

	/** A test's call: the next purchase flow sells this purchase (null: the flow is cancelled). */
	public static void sell(Purchase purchase)
	{
		forSale = purchase;
	}

	public static List<Purchase> getOwned()
	{
		return owned;
	}

	public static BillingFlowParams getLastFlow()
	{
		return lastFlow;
	}

	public static BillingClient newBuilder(Context context)
	{
		return new BillingClient();
	}

	public BillingClient setListener(PurchasesUpdatedListener listener)
	{
		this.listener = listener;
		return this;
	}

	public BillingClient enablePendingPurchases(PendingPurchasesParams params)
	{
		return this;
	}

	public BillingClient enableAutoServiceReconnection()
	{
		return this;
	}

	public BillingClient build()
	{
		return this;
	}

	public void startConnection(final BillingClientStateListener stateListener)
	{
		// Setup always answers OK here; the real client can also report billing or service errors.
		main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener)
	{
		final List<ProductDetails> details = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.products)
		{
			// Every product asked gets details, even one the store does not sell; Play Billing
			// leaves unknown products out.
			details.add(new ProductDetails(product.productId));
		}
		main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
				new QueryProductDetailsResult(details)));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener)
	{
		final List<Purchase> list = new ArrayList<Purchase>(owned);
		main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		lastFlow = params;
		final Purchase sold = forSale;
		forSale = null;
		if (sold == null)
		{
			main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null));
		}
		else
		{
			owned.add(sold);
			main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
					Collections.singletonList(sold)));
		}
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener)
	{
		owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
		main.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
	}
}
