/*
 * Sends byte messages built by GameHost.message through MainView.OnPlatformMessage and checks what
 * reaches the pay SDK stub or comes back to the engine. Command -1 is posted to the main looper
 * and needs idle(). For -8, -12 and -13, the checks run without idling.
 */
package com.jaldabex.xianbian;

import static org.junit.Assert.assertEquals;

import com.jodo.paysdk.JodoPlaySDKManager;
import com.jodo.paysdk.model.JodoPayInfo;

import common.MainView;
import common.PlatformMessage;

import engine.GameEngine;

import org.junit.Test;

public class PlatformTest extends GameHost {
	@Test
	public void loginSendsUserAndTokenToTheEngine() throws Exception {
		startMain();
		MainView.OnPlatformMessage(message(-1));
		idle();
		assertEquals(1, GameEngine.messages.size());
		// The reply is read field by field in order: cmdId 7, then the user id, then the token.
		PlatformMessage reply = new PlatformMessage(GameEngine.messages.get(0));
		assertEquals(7, reply.getCmdId());
		assertEquals(JodoPlaySDKManager.userId, reply.getString());
		assertEquals(JodoPlaySDKManager.token, reply.getString());
	}

	@Test
	public void serverAndRoleReachTheSdk() throws Exception {
		startMain();
		MainView.OnPlatformMessage(message(-8, "s1", "Server One"));
		// The level travels as the string "12" and is expected to arrive as the int 12.
		MainView.OnPlatformMessage(message(-12, "Hero", "12"));
		assertEquals("s1", JodoPlaySDKManager.serverId);
		assertEquals("Server One", JodoPlaySDKManager.serverName);
		assertEquals("Hero", JodoPlaySDKManager.roleName);
		assertEquals(12, JodoPlaySDKManager.roleLevel);
		// Command -13 carries only a level, and the role name from -12 is expected to stay.
		MainView.OnPlatformMessage(message(-13, "13"));
		assertEquals("Hero", JodoPlaySDKManager.roleName);
		assertEquals(13, JodoPlaySDKManager.roleLevel);
	}

	@Test
	public void payOpensThePayViewWithOrderAndRole() throws Exception {
		startMain();
		MainView.OnPlatformMessage(message(-8, "s2", "Server Two"));
		MainView.OnPlatformMessage(message(-12, "Mage", "30"));
		// The fields are the order id, an item name, the int price 600, the int 1 and the extra
		// data. The item name and the 1 are not checked.
		MainView.OnPlatformMessage(message(-2, "order-1", "gems", 600, 1, "ext-data"));
		idle();
		JodoPayInfo pay = JodoPlaySDKManager.payInfo;
		assertEquals("order-1", pay.cporderid);
		assertEquals(600, pay.price);
		assertEquals("ext-data", pay.ext);
		assertEquals("s2", pay.serverid);
		assertEquals("Server Two", pay.servername);
		assertEquals("Mage", pay.rolename);
		assertEquals(30, pay.rolelevel);
	}
}
