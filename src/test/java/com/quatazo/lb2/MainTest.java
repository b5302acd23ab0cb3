/*
 * Exercises Main_layout after a simulated sign-in: the five bottom tabs and their pages, the index
 * page's two WebViews, the luban bridge calls, the confirm dialog, the version check, load errors
 * and the screens it opens. main() sets the Session user, builds the activity and waits until the
 * version check has filled Session.SJSON. Each test therefore starts after that reply. Private
 * fields are read by reflection, and each tab is read through its children: icon first, then
 * label.
 */
package com.quatazo.lb2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.AppCase;
import com.quatazo.lbservice.Ts_server;
import com.quatazo.page.page_index;
import com.quatazo.session.Session;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Main_layout: tabs, its pages and their luban bridge, dialogs, version check; the screens they open. */
public class MainTest extends AppCase {
	/**
	 * Index 0 is filler, so BTN[n] is tab n counting from 1.
	 */
	private static final int[] BTN = { 0, R.id.menu_btn_1, R.id.menu_btn_2, R.id.menu_btn_3, R.id.menu_btn_4, R.id.menu_btn_5 };

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Activity a, int n) {
		// getCreatedFromResId gives the drawable resource the image came from, which tells on
		// icons from off icons.
		return shadowOf(((ImageView) ((ViewGroup) a.findViewById(BTN[n])).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	private static int colour(Activity a, int n) {
		return ((TextView) ((ViewGroup) a.findViewById(BTN[n])).getChildAt(1)).getCurrentTextColor();
	}

	private static View page(Activity a) {
		// The page on screen is the first child of menu_main_l, so identity checks on it show
		// which page object is displayed.
		return ((LinearLayout) a.findViewById(R.id.menu_main_l)).getChildAt(0);
	}

	private Main_layout main() throws Exception {
		Session.USERID = "1001";
		Session.USERTEL = "13800000001";
		Main_layout a = Robolectric.setupActivity(Main_layout.class);
		until(() -> Session.SJSON != null); // the version check has answered
		return a;
	}

	private static page_index index(Main_layout a) throws Exception {
		Field f = Main_layout.class.getDeclaredField("page_index");
		f.setAccessible(true);
		return (page_index) f.get(a);
	}

	@Test
	public void tabs() throws Exception {
		Main_layout a = main();
		// Setting up Main_layout starts the Ts_server service.
		assertEquals(Ts_server.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertEquals("首页", text(a, R.id.wc_tit));
		assertEquals(R.drawable.menu1_on, icon(a, 1));
		// The selected tab's label uses 0xffD7A743, and a tab just left uses 0xff878787.
		assertEquals(0xffD7A743, colour(a, 1));
		assertSame(index(a).get_v(), page(a));
		String[] tit = { "", "首页", "找活干", "订单", "客服", "我的" };
		String[] jsp = { "", "", "worker_job", "worker_order", "worker_kf", "worker_my" };
		int[] on = { 0, R.drawable.menu1_on, R.drawable.menu2_on, R.drawable.menu3_on, R.drawable.menu4_on, R.drawable.menu5_on };
		int[] off = { 0, R.drawable.menu1_off, R.drawable.menu2_off, R.drawable.menu3_off, R.drawable.menu4_off, R.drawable.menu5_off };
		// Each step selects the next tab, so tab n-1 is the one just left and must fall back to
		// its off icon and grey label. Each web tab loads worker_<name>.jsp with a double slash
		// after the host and dev=a.
		for (int n = 2; n <= 5; n++) {
			click(a, BTN[n]);
			assertEquals(tit[n], text(a, R.id.wc_tit));
			assertEquals(on[n], icon(a, n));
			assertEquals(off[n - 1], icon(a, n - 1));
			assertEquals(0xffD7A743, colour(a, n));
			assertEquals(0xff878787, colour(a, n - 1));
			WebView w = (WebView) page(a).findViewById(R.id.web);
			assertEquals(Session.HOST + "//lb/" + jsp[n] + ".jsp?dev=a", shadowOf(w).getLastLoadedUrl());
		}
		View shown = page(a);
		click(a, BTN[5]); // the selected tab: nothing happens
		assertSame(shown, page(a));
		// Going back to the first tab shows the same view page_index holds, not a new one.
		click(a, BTN[1]);
		assertEquals("首页", text(a, R.id.wc_tit));
		assertEquals(off[5], icon(a, 5));
		assertSame(index(a).get_v(), page(a));
	}

	@Test
	public void index_page() throws Exception {
		Main_layout a = main();
		page_index p = index(a);
		// w2 shows a bundled asset, while w1 loads the server page while invisible and turns
		// visible only after the bridge's loadend call.
		assertEquals("file:///android_asset/index.html", shadowOf(p.w2).getLastLoadedUrl());
		assertEquals(Session.HOST + "//lb/worker_index.jsp?dev=a", shadowOf(p.w1).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, p.w1.getVisibility());
		js(p.w1, "loadend");
		until(() -> p.w1.getVisibility() == View.VISIBLE);
		js(p.w1, "alert", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// go_to puts the host and one slash before the relative path, appends id and dev=a, and
		// opens web_layout for result with request code 1000. go_to_nb passes an absolute URL
		// through unchanged.
		js(p.w1, "go_to", "lb/o.jsp?a=1", "订单详情", "1");
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1000, r.requestCode);
		assertEquals(web_layout.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(Session.HOST + "/lb/o.jsp?a=1&id=1001&dev=a", r.intent.getStringExtra("http"));
		assertEquals("订单详情", r.intent.getStringExtra("tit"));
		js(p.w2, "go_to_nb", "http://example.com/x", "外部", "1");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(web_layout_nb.class.getName(), i.getComponent().getClassName());
		assertEquals("http://example.com/x", i.getStringExtra("http"));
		// a link to another site goes to the browser, away from the bridge
		assertTrue(shadowOf(p.w1).getWebViewClient().shouldOverrideUrlLoading(p.w1, "http://other.example/a"));
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://other.example/a", i.getDataString());
		// w1 kept its last URL, so the outside link was not loaded inside it, while a link on the
		// same host is loaded in place.
		assertEquals(Session.HOST + "//lb/worker_index.jsp?dev=a", shadowOf(p.w1).getLastLoadedUrl());
		shadowOf(p.w1).getWebViewClient().shouldOverrideUrlLoading(p.w1, Session.HOST + "/lb/b.jsp");
		assertEquals(Session.HOST + "/lb/b.jsp", shadowOf(p.w1).getLastLoadedUrl());
	}

	@Test
	public void page_w_bridge() throws Exception {
		Main_layout a = main();
		click(a, R.id.menu_btn_5);
		WebView w = (WebView) page(a).findViewById(R.id.web);
		// getid returns the user id directly, while getnt answers by loading a javascript: URL
		// that calls setnt with the phone and id.
		assertEquals("1001", js(w, "getid"));
		js(w, "getnt");
		until(() -> "javascript:setnt('13800000001','1001')".equals(shadowOf(w).getLastLoadedUrl()));
		js(w, "to_repass");
		assertEquals(re_pass.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		js(w, "gy");
		assertEquals(gywm.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// opgc2 opens the activity's job-type picker from the page.
		js(w, "opgc2");
		until(() -> shown(a, R.id.wc_gc2));
		js(w, "go_to_nb", "http://example.com/y", "外部", "1");
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(web_layout_nb.class.getName(), r.intent.getComponent().getClassName());
		js(w, "go_to", "lb/o.jsp?b=2", "详情", "1");
		r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Session.HOST + "/lb/o.jsp?b=2&id=1001&dev=a", r.intent.getStringExtra("http"));
		// Any return from a go_to page, even a cancelled one, makes the page reload through
		// loadface().
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null); // back from the page: refresh
		until(() -> "javascript:loadface()".equals(shadowOf(w).getLastLoadedUrl()));
		// a link to another site goes to the browser, away from the bridge
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://other.example/b");
		assertEquals("http://other.example/b", shadowOf(a).getNextStartedActivity().getDataString());
		// The bridge page keeps loadface as its last URL, so the outside link did not replace it.
		assertEquals("javascript:loadface()", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void logout_and_back() throws Exception {
		db().adduser("1001", "13800000001", "张三", "350100", "福州市");
		Main_layout a = main();
		click(a, R.id.menu_btn_5);
		WebView w = (WebView) page(a).findViewById(R.id.web);
		// zx asks before logging out. Cancelling keeps the stored user and leaves the activity's
		// tag at "exit".
		js(w, "zx");
		until(() -> shown(a, R.id.wc_dhk));
		assertEquals("确定要退出系统吗？", ((TextView) ((ViewGroup) a.findViewById(R.id.wc_dhk_v)).getChildAt(0)).getText().toString());
		click(a, R.id.wc_dhk_r); // 取消
		assertFalse(shown(a, R.id.wc_dhk));
		assertNotNull(db().readuserid2());
		assertEquals("exit", a.tag);

		a.onBackPressed(); // back asks to leave the app
		assertTrue(shown(a, R.id.wc_dhk));
		assertEquals("确定要退出吗？", ((TextView) ((ViewGroup) a.findViewById(R.id.wc_dhk_v)).getChildAt(0)).getText().toString());
		assertEquals("确定", text(a, R.id.wc_dhk_l));
		// The right-hand button cancels, which hides the dialog and keeps the activity open.
		click(a, R.id.wc_dhk_r);
		assertFalse(shown(a, R.id.wc_dhk));
		assertFalse(a.isFinishing());

		js(w, "zx");
		until(() -> shown(a, R.id.wc_dhk));
		// Confirming clears the stored user, opens login_layout and finishes Main_layout.
		click(a, R.id.wc_dhk_l); // 确定
		assertNull(db().readuserid2());
		assertEquals(login_layout.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void version_check() throws Exception {
		server.setVersion(1); // the manifest's versionCode: nothing shows
		Main_layout a = main();
		assertFalse(shown(a, R.id.wc_dhk));
		// A server version above the manifest's brings up the update dialog, and confirming opens
		// the update page through ACTION_VIEW.
		server.setVersion(2);
		Main_layout b = main();
		until(() -> shown(b, R.id.wc_dhk));
		assertEquals("发现新版本号，需要立即更新吗？", ((TextView) ((ViewGroup) b.findViewById(R.id.wc_dhk_v)).getChildAt(0)).getText().toString());
		click(b, R.id.wc_dhk_l);
		Intent i = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://update.example/djb/djb_gj.jsp", i.getDataString());
	}

	@Test
	public void errors() throws Exception {
		Main_layout a = main();
		page_index p = index(a);
		p.loadurl(Session.HOST + "/nothing.jsp"); // not 200
		toast("加载失败……");
		server.stop(); // version check fails
		// The version check runs while Main_layout is set up, so a new activity is needed to meet
		// the stopped server.
		Main_layout b = Robolectric.setupActivity(Main_layout.class);
		until(() -> ShadowToast.showedToast("获取版本号失败"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clearing the toasts means the next wait can only match the new message.
		ShadowToast.reset();
		// With no active network, both a page load and a tab switch report it instead of loading.
		index(b).loadurl(Session.HOST + "//lb/worker_index.jsp?dev=a");
		toast("网络未连接");
		click(b, R.id.menu_btn_2);
		toast("网络未连接");
	}

	@Test
	public void screens() throws Exception {
		// web_layout and its two subclasses each show the passed title, load the passed URL and
		// finish on the back button.
		for (Class<? extends web_layout> c : new Class[] { web_layout.class, web_layout_qt.class, web_layout_nb.class }) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("tit", "标题" + c.getSimpleName()).putExtra("http", Session.HOST + "/lb/x.jsp?" + c.getSimpleName());
			web_layout w = Robolectric.buildActivity(c, i).setup().get();
			assertEquals("标题" + c.getSimpleName(), text(w, R.id.wc_tit));
			assertEquals(Session.HOST + "/lb/x.jsp?" + c.getSimpleName(), shadowOf(w.web).getLastLoadedUrl());
			click(w, R.id.wc_black);
			assertTrue(w.isFinishing());
		}
		// The about screen shows a fixed app name and a version text containing 1.0.
		gywm g = Robolectric.setupActivity(gywm.class);
		assertEquals("关于我们", text(g, R.id.wc_tit));
		assertEquals("工匠端", text(g, R.id.gywm_name));
		assertTrue(text(g, R.id.gywm_bb).contains("1.0"));
	}

	@Test
	public void change_password() throws Exception {
		Session.USERID = reg("13800000009", "old");
		re_pass a = Robolectric.setupActivity(re_pass.class);
		assertEquals("修改密码", text(a, R.id.wc_tit));
		// Same step-table form as the registration errors. The wrong old password passes the local
		// checks and is refused only by the server, and success finishes the screen.
		String[][] steps = { { "", "请输入原密码" }, { "re_ymm", "bad" }, { "", "请输入新密码" }, { "re_xmm", "new" },
				{ "", "请输入确认密码" }, { "re_qmm", "neu" }, { "", "两次输入的密码不一致" }, { "re_qmm", "new" }, { "", "原密码错误" },
				{ "re_ymm", "old" }, { "", "修改成功" } };
		for (String[] s : steps) {
			if (s[0].isEmpty()) {
				click(a, R.id.re_sub);
				toast(s[1]);
			} else
				set(a, a.getResources().getIdentifier(s[0], "id", a.getPackageName()), s[1]);
		}
		assertTrue(a.isFinishing());
		// Signing in with the new password succeeds, the reply carrying "r":"0".
		assertTrue(post("/i/workerlogin_mm.jsp", "sphone", "13800000009", "smm", search.web.pub.EncodeString.encodeString("md5of16", "new")).contains("\"r\":\"0\""));
	}
}
