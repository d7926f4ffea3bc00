// Stand-in for Google Play Billing's BillingFlowParams (a billing service, not rebuilt here); each class is its own
// builder.
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps only the account id; product details are ignored, unlike Play Billing, whose flow params
 * carry them.
 */
public class BillingFlowParams
{
	private String obfuscatedAccountId;

	public static class ProductDetailsParams
	{
		public static ProductDetailsParams newBuilder()
		{
			return new ProductDetailsParams();
		}

		public ProductDetailsParams setProductDetails(ProductDetails productDetails)
		{
			return this;
		}

		public ProductDetailsParams build()
		{
			return this;
		}
	}

	public static BillingFlowParams newBuilder()
	{
		return new BillingFlowParams();
	}

	public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
	{
		return this;
	}

	public BillingFlowParams setObfuscatedAccountId(String obfuscatedAccountId)
	{
		this.obfuscatedAccountId = obfuscatedAccountId;
		return this;
	}

	public BillingFlowParams build()
	{
		return this;
	}

	public String getObfuscatedAccountId()
	{
		return obfuscatedAccountId;
	}
}
