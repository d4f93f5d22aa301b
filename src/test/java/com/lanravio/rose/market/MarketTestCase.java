package com.lanravio.rose.market;

import com.lanravio.rose.account.AccountTestCase;
import com.lanravio.rose.activity.LoginActivity;

import rosestub.server.Store;

/** Helpers for the market tests: a logged-in seller or buyer, goods on the stand-in. */
public abstract class MarketTestCase extends AccountTestCase {

	/** A new account (gender 0 female, 1 male) logged in on the login screen. */
	protected static Store.UserRecord loggedIn(String nickName, int gender) {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.nickName = nickName;
		u.gender = gender;
		LoginActivity login = logIn(u.phone, "secret1", false);
		waitFor("login", login::isFinishing);
		return u;
	}

	/** Goods of the seller on the market, with one picture and a voice note of 5 s. */
	protected static Store.GoodsRecord goods(Store.UserRecord seller, String remark, int price) {
		Store.GoodsRecord g = new Store.GoodsRecord();
		g.userId = seller.id;
		g.remark = remark;
		g.itemsPrice = price;
		String url = "http://127.0.0.1:" + server.getHttpPort() + "/redRose/files/" + remark;
		g.pBUrl = url + "_b.jpg";
		g.pSUrl = url + "_s.jpg";
		g.voiceUrl = url + ".amr";
		g.voiceLength = 5;
		return server.getStore().addGoods(g);
	}
}
