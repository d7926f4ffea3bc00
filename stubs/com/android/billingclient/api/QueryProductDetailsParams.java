// Stand-in for Google Play Billing's QueryProductDetailsParams (a billing service, not rebuilt here); each class is
// its own builder.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams
{
	List<Product> products;

	public static class Product
	{
		String productId;

		public static Product newBuilder()
		{
			return new Product();
		}

		public Product setProductId(String productId)
		{
			this.productId = productId;
			return this;
		}

		public Product setProductType(String productType)
		{
			// The type is dropped here; Play Billing keeps it.
			return this;
		}

		public Product build()
		{
			return this;
		}
	}

	public static QueryProductDetailsParams newBuilder()
	{
		return new QueryProductDetailsParams();
	}

	public QueryProductDetailsParams setProductList(List<Product> products)
	{
		this.products = products;
		return this;
	}

	public QueryProductDetailsParams build()
	{
		return this;
	}
}
