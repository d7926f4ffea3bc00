/*
 * Runs Google Play purchases end to end against BillingClient's test hooks and the loopback pay
 * server from GameTestBase. Each test sets the server's reply and puts a Purchase on offer or in
 * the owned list. It then makes the game's calls as Unity would. Afterwards it checks the "pay"
 * message sent to the game, the form the server got, and whether the purchase is still owned.
 */
package com.yx.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.yx.extend.YxBaseAct;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class GGBaseActTest extends GameTestBase
{
	/**
	 * The product id is built into the token "tok-<id>" and the signature "sig-<id>", so the
	 * assertions can match what reaches the server.
	 */
	private static Purchase purchase(String productId, int state) throws Exception
	{
		return new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseState\":" + state
				+ ",\"purchaseToken\":\"tok-" + productId + "\"}", "sig-" + productId);
	}

	private void pay(String productId)
	{
		// Init points pay_server at the loopback server and lists the product, so it has to run
		// before pay.
		init("Global", "NativeCallBack", "0", productId);
		game.callNativeJSON("{\"method\":\"userInfo\",\"user_id\":\"player42\",\"level\":\"3\",\"gender\":\"1\"}");
		game.callNativeJSON("{\"method\":\"pay\",\"product_id\":\"" + productId + "\"}");
	}

	@Test
	public void verifiedPurchaseIsConsumedAndReported() throws Exception
	{
		// With ret_val "0" from the server, the expected results are pay_success "true" and the
		// purchase consumed.
		reply = "{\"ret_val\":\"0\"}";
		Purchase sale = purchase("com.yx.gg.item1", Purchase.PurchaseState.PURCHASED);
		BillingClient.sell(sale);
		pay("com.yx.gg.item1");
		waitFor(() -> find("method", "pay") != null);
		assertEquals("true", find("method", "pay").getString("pay_success"));
		assertTrue(BillingClient.getOwned().isEmpty());
		assertEquals("player42", BillingClient.getLastFlow().getObfuscatedAccountId());
		// form(0) is the first request the server got: cmd "4", the purchase's signature, and its
		// original JSON in Base64.
		assertEquals("4", form(0).get("cmd"));
		assertEquals("sig-com.yx.gg.item1", form(0).get("signature"));
		assertEquals(sale.getOriginalJson(), new String(Base64.getDecoder().decode(form(0).get("signed_data"))));
	}

	@Test
	public void refusedPurchaseIsKeptAndReportedWithItsData() throws Exception
	{
		// With ret_val "2", the expected results are pay_success "false", the same signed_data
		// returned to the game, and the purchase still owned.
		reply = "{\"ret_val\":\"2\"}";
		BillingClient.sell(purchase("other.item", Purchase.PurchaseState.PURCHASED));
		pay("other.item");
		waitFor(() -> find("method", "pay") != null);
		JSONObject result = find("method", "pay");
		assertEquals("false", result.getString("pay_success"));
		assertEquals(form(0).get("signed_data"), result.getString("signed_data"));
		assertEquals(1, BillingClient.getOwned().size());
	}

	@Test
	public void cancelledOrPendingFlowTellsTheGameNothing() throws Exception
	{
		// Nothing is on sale yet, because setup sold null, so this flow ends without a purchase;
		// the second flow's purchase is only pending.
		pay("com.yx.gg.item1");
		BillingClient.sell(purchase("com.yx.gg.item2", Purchase.PurchaseState.PENDING));
		game.callNative("pay", new String[]{"com.yx.gg.item2"});
		// There is no message to wait for here, so a fixed sleep gives any request time to happen,
		// then idle runs posted main-thread work.
		Thread.sleep(200);
		idle();
		assertNull(find("method", "pay"));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void purchaseOwnedAtStartIsSentForVerification() throws Exception
	{
		reply = "{\"ret_val\":\"0\"}";
		// Set directly because the new launch below checks owned purchases before any init call
		// could name the server.
		YxBaseAct.payServer = url();
		BillingClient.own(purchase("com.yx.gg.item2", Purchase.PurchaseState.PURCHASED));
		// A second activity is launched so the owned purchase is there when it starts.
		GameExample.launch();
		waitFor(() -> find("method", "pay") != null);
		assertEquals("true", find("method", "pay").getString("pay_success"));
		assertFalse(requests.isEmpty());
		assertTrue(BillingClient.getOwned().isEmpty());
	}
}
