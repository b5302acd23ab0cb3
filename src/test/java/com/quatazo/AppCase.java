/*
 * Base for the app's Robolectric tests. Before each test it starts an AppServer on a free port,
 * points Session.HOST at it and clears the signed-in user, and it stops the server after each
 * test. The static helpers drive views and wait by idling the main looper until a condition holds,
 * which is how tests see work posted back to the UI thread. js calls a method of the WebView's
 * "luban" bridge object by reflection. post and reg talk to the server directly through WebTool to
 * set up accounts.
 */
package com.quatazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatazo.bean.Json_bean;
import com.quatazo.db.lb_db;
import com.quatazo.session.Session;
import com.quatazo.web.WebTool;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lbserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import search.web.pub.EncodeString;

/** The app's stand-in server on a free port, with Session.HOST pointed at it, and small helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected AppServer server;

	@Before
	public void up() throws Exception {
		// Port 0 lets the server take any free port, which port() reads back.
		server = AppServer.start(0);
		Session.HOST = "http://127.0.0.1:" + server.port();
		// The Session fields are static, so values from an earlier test would otherwise carry
		// over.
		Session.USERID = Session.USERNAME = Session.USERTEL = null;
		Session.SJSON = null;
	}

	@After
	public void down() {
		server.stop();
	}

	/** Idles the main looper until c holds (10 s at most). */
	public static void until(BooleanSupplier c) throws InterruptedException {
		// Each turn idles the looper, checks c and then sleeps 20 ms. The condition is checked
		// before the deadline, so a condition met on the last turn still passes, and the assert
		// fails only once ten seconds are up.
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** Waits for t as the latest toast. */
	public static void toast(String t) throws InterruptedException {
		until(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static lb_db db() {
		return new lb_db(RuntimeEnvironment.getApplication());
	}

	public static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A call of luban.name(args) by the page in w. */
	public static Object js(WebView w, String name, String... args) throws Exception {
		// Bridge methods are looked up with only String parameters, one per argument, and
		// setAccessible lets the call through when the method or its class is not public.
		Object o = shadowOf(w).getJavascriptInterface("luban");
		Class<?>[] t = new Class<?>[args.length];
		java.util.Arrays.fill(t, String.class);
		Method m = o.getClass().getDeclaredMethod(name, t);
		m.setAccessible(true);
		return m.invoke(o, (Object[]) args);
	}

	/** Posts key, value, ... to the stand-in; the reply text. */
	public String post(String page, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// kv alternates keys and values; an odd count throws on the missing last value.
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		WebTool wt = new WebTool();
		return wt.inputStream2String(wt.doPost(Session.HOST + page, p, null));
	}

	/** Registers a worker at the stand-in; its ID. */
	public String reg(String tel, String pass) throws Exception {
		// Asking for a code first makes the server issue one for tel, which server.code then
		// supplies. The password is sent as its md5of16 digest, and the ID field of the JSON reply
		// is returned.
		post("/i/sendmsg.jsp", "m", tel);
		return new Json_bean(post("/i/workerreg_mm.jsp", "sname", "张三", "sphone", tel, "smm",
				EncodeString.encodeString("md5of16", pass), "stype", "1", "yzm", server.code(tel), "dev", "a")).getString("ID");
	}
}
