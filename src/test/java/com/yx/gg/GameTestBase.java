/*
 * Gives each test fresh static state, a JDK HttpServer on a free loopback port, and a launched
 * game activity. The server records each request body and answers with the current status and
 * reply. The requests, status and reply fields are shared by the server's thread and the test
 * thread, hence CopyOnWriteArrayList and volatile. The helpers wait on the main looper and search
 * the messages the game received through UnityPlayer.
 */
package com.yx.gg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.yx.extend.YxBaseAct;
import com.yx.extend.YxCons;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launches the game's activity for each test, with a pay server on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	protected YxBaseAct game;
	protected HttpServer server;
	protected final List<String> requests = new CopyOnWriteArrayList<>();
	protected volatile int status = 200;
	protected volatile String reply = "";

	@Before
	public void launchGame() throws Exception
	{
		// Static state left by an earlier test is reset before the launch: messages, owned
		// purchases, the item on sale, receiver names and debug.
		UnityPlayer.messages.clear();
		BillingClient.getOwned().clear();
		// Null means nothing is on sale until a test sells a purchase.
		BillingClient.sell(null);
		YxBaseAct.globalGameObjectName = "Global";
		YxBaseAct.globalNativeCallbackName = "NativeCallBack";
		YxCons.isOnDebug = false;
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at "/" answers every path, including the /pay that url() uses.
		server.createContext("/", this::answer);
		server.start();
		game = GameExample.launch();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws java.io.IOException
	{
		// The body is recorded before the answer is sent. status and reply are read per request,
		// so a test can change them between calls.
		requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	protected String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
	}

	/** The form fields of the i-th request the server got. */
	protected Map<String, String> form(int i) throws Exception
	{
		Map<String, String> fields = new HashMap<>();
		// The limit of 2 keeps any "=" inside a value, and URLDecoder turns "+" back into a space,
		// so "x y" reads back as "x y". A pair without "=" would fail at kv[1].
		for (String pair : requests.get(i).split("&"))
		{
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	protected void init(String receiver, String method, String debug, String productIds)
	{
		// The two receiver keys are literally "Global" and "NativeCallBack"; pay_server and
		// http_server both point at the loopback url, and productIds is one comma-separated
		// string.
		game.callNativeJSON("{\"method\":\"init\",\"Global\":\"" + receiver + "\",\"NativeCallBack\":\"" + method
				+ "\",\"file_path\":\"logs\",\"pay_server\":\"" + url() + "\",\"http_server\":\"" + url()
				+ "\",\"debug\":\"" + debug + "\",\"product_id\":\"" + productIds + "\"}");
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Up to 500 tries with a 20 ms sleep, about 10 seconds plus idle time. Each try first runs
		// posted main-thread work, such as a queued HTTP response, before checking.
		for (int i = 0; i < 500; i++)
		{
			idle();
			if (done.getAsBoolean())
			{
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static String[] last()
	{
		// Each message is {object, method, text}; this throws if the game has received none.
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	protected static JSONObject lastJson() throws Exception
	{
		return new JSONObject(last()[2]);
	}

	/** The first message to the game whose JSON has key = value, or null. */
	protected static JSONObject find(String key, String value)
	{
		for (String[] msg : UnityPlayer.messages)
		{
			try
			{
				// Messages whose text is not JSON are skipped.
				JSONObject json = new JSONObject(msg[2]);
				// optString gives "" for a missing key, so a value of "" would also match messages
				// that lack the key.
				if (value.equals(json.optString(key)))
				{
					return json;
				}
			}
			catch (JSONException e)
			{
			}
		}
		return null;
	}
}
