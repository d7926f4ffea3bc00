/*
 * Checks GameUtil's pay record file, the broadcast path from a service to the game, and its HTTP
 * helpers against the loopback server. PayService is an empty Service, so sendPayToGame gets the
 * Context of a created service.
 */
package com.yx.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yx.extend.YxCons;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GameUtilTest extends GameTestBase
{
	public static class PayService extends Service
	{
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}
	}

	@Test
	public void writeToFileKeepsTheRecordInThePayFile() throws Exception
	{
		// Points the pay folder into the app's files directory, with the trailing separator the
		// field needs.
		YxCons.STR_PAY_PATH = game.getFilesDir() + "/pay/";
		GameUtil.writeToFile("order-1");
		// The test checks only that the record is contained in the file, not that it is the file's
		// whole content.
		assertTrue(new String(Files.readAllBytes(Paths.get(YxCons.STR_PAY_PATH, "pay_1_gg_3"))).contains("order-1"));
	}

	@Test
	public void sendPayToGameReachesTheGameThroughTheReceiver() throws Exception
	{
		Service service = Robolectric.buildService(PayService.class).create().get();
		GameUtil.sendPayToGame(service, "{\"orderId\":\"1\"}", "sig");
		// Idle lets the broadcast reach PayMsgReceiver, which passes its param on to the game.
		idle();
		JSONObject msg = lastJson();
		assertEquals("gg_pay", msg.getString("m"));
		assertEquals("sig", new JSONObject(msg.getString("pm")).getString("st"));
	}

	@Test
	public void sendToServerFailsOnReplyCode4() throws Exception
	{
		YxCons.baseUrl = url();
		reply = "{\"rt\":\"4\"}";
		// Reply code "4" gives false and "0" gives true. form(0) belongs to the first, refused
		// call, because requests keeps both calls.
		assertFalse(GameUtil.sendToServer(game, "sig", "data", "pay"));
		reply = "{\"rt\":\"0\"}";
		assertTrue(GameUtil.sendToServer(game, "sig", "data", "pay"));
		assertEquals("gg", form(0).get("cmd"));
		JSONObject pm = new JSONObject(form(0).get("pm"));
		// The data travels Base64-encoded in the "sd" field of the "pm" JSON field.
		assertEquals("data", new String(Base64.getDecoder().decode(pm.getString("sd"))));
	}

	@Test
	public void sendMsgPostSendsFormFieldsAndSendMsgGetRefusesNon200() throws Exception
	{
		reply = "ok";
		assertEquals("ok", GameUtil.SendMsgPost(url(), new JSONObject().put("a", "1").put("b", "x y")));
		assertEquals("1", form(0).get("a"));
		assertEquals("x y", form(0).get("b"));
		// The status is changed only after the POST, so the 404 applies just to the GET.
		status = 404;
		assertNull(GameUtil.SendMsgGet(url()));
	}
}
