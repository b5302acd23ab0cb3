/*
 * Drives login_layout and zc_layout against the local server. The launcher shows the form, or with
 * a user stored in lb_db it goes straight to Main_layout and fills Session. Registering or signing
 * in fills Session, stores "id,tel" in the database and opens Main_layout. The error tests step
 * through each validation toast in the order the forms check their fields, then the server's
 * refusals, a stopped server and a missing network.
 */
package com.quatazo.lb2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.quatazo.AppCase;
import com.quatazo.session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher, registering (zc_layout) and signing in (login_layout). */
public class LoginTest extends AppCase {

	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.wc_tit)).getText().toString();
	}

	@Test
	public void launcher_shows_form_or_opens_main() throws Exception {
		login_layout a = Robolectric.setupActivity(login_layout.class);
		assertEquals("登录", title(a));
		assertTrue(shown(a, R.id.login_tel) && shown(a, R.id.login_sub));
		assertNull(shadowOf(a).getNextStartedActivity());

		// With a stored user the launcher finishes itself and starts Main_layout instead of
		// staying on the form.
		db().adduser("1001", "13800000001", "张三", "350100", "福州市");
		a = Robolectric.setupActivity(login_layout.class);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Main_layout.class.getName(), i.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("1001", Session.USERID);
		assertEquals("13800000001", Session.USERTEL);
		Main_layout m = Robolectric.buildActivity(Main_layout.class, i).setup().get();
		assertEquals("首页", title(m));
	}

	@Test
	public void register() throws Exception {
		zc_layout a = Robolectric.setupActivity(zc_layout.class);
		String tel = "13800000002";
		TextView btn = (TextView) a.findViewById(R.id.zc_yzmbtn);
		set(a, R.id.zc_tel, tel);
		click(a, R.id.zc_yzmbtn);
		// The code button turns into a countdown whose text ends in a fixed suffix; until waits
		// for the server's reply to reach the UI.
		until(() -> btn.getText().toString().endsWith("后重试"));
		String code = server.code(tel);
		assertNotNull(code);
		set(a, R.id.zc_tel, tel); // editing the phone ends the countdown
		until(() -> "获取验证码".equals(btn.getText().toString()));

		// Opening the job-type picker shows wc_gc2. Its entries are found by plain numeric ids,
		// and picking one writes its label into gz and hides the picker.
		click(a, R.id.gz);
		assertTrue(shown(a, R.id.wc_gc2));
		a.findViewById(3).performClick();
		assertEquals("木工", ((TextView) a.findViewById(R.id.gz)).getText().toString());
		assertFalse(shown(a, R.id.wc_gc2));

		set(a, R.id.zc_yzm, code);
		set(a, R.id.zc_pass, "abc123");
		set(a, R.id.zc_repass, "abc123");
		set(a, R.id.zc_name, "李四");
		click(a, R.id.zc_sub);
		toast("注册成功");
		assertNotNull(Session.USERID);
		assertEquals("李四", Session.USERNAME);
		assertEquals(tel, Session.USERTEL);
		// readuserid2 returns the stored id and phone joined by a comma.
		assertEquals(Session.USERID + "," + tel, db().readuserid2());
		assertEquals(Main_layout.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// the worker was kept with the password's md5of16 and job type: signing in with it works
		assertTrue(post("/i/workerlogin_mm.jsp", "sphone", tel, "smm", search.web.pub.EncodeString.encodeString("md5of16", "abc123")).contains(Session.USERID));
	}

	@Test
	public void sign_in() throws Exception {
		String id = reg("13800000003", "pw1");
		login_layout a = Robolectric.setupActivity(login_layout.class);
		set(a, R.id.login_tel, "13800000003");
		set(a, R.id.login_pass, "pw1");
		click(a, R.id.login_sub);
		// The activity finishes only after the server has answered, so the test waits on
		// isFinishing.
		until(a::isFinishing);
		assertEquals(Main_layout.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, Session.USERID);
		assertEquals("张三", Session.USERNAME);
		assertEquals(id + ",13800000003", db().readuserid2());

		a = Robolectric.setupActivity(login_layout.class);
		assertTrue(a.isFinishing()); // now stored: straight to Main_layout
		// Once the stored user is cleared the form shows again, and its register link opens
		// zc_layout.
		db().del();
		a = Robolectric.setupActivity(login_layout.class);
		click(a, R.id.login_zc);
		assertEquals(zc_layout.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void register_errors() throws Exception {
		zc_layout a = Robolectric.setupActivity(zc_layout.class);
		// The code button checks for a phone on its own, before any submit.
		click(a, R.id.zc_yzmbtn);
		toast("请输入客户手机");
		// Each pair is either a field name with the text to put in it, or an empty name with the
		// toast expected on submit. The pairs follow the order the form checks its fields, so each
		// submit stops at the next missing or wrong value. A number starting with 2 fails the
		// format check.
		String[][] steps = { { "", "请输入您的手机号码" }, { "zc_tel", "23800000004" }, { "", "手机号码格式有误" },
				{ "zc_tel", "13800000004" }, { "", "请输入验证码" }, { "zc_yzm", "0000" }, { "", "请输入密码" },
				{ "zc_pass", "p1" }, { "", "请输入确认密码" }, { "zc_repass", "p2" }, { "", "两次输入的密码不一致" },
				{ "zc_repass", "p1" }, { "", "请输入您的姓名" }, { "zc_name", "王五" }, { "", "请选择您的工种" } };
		for (String[] s : steps) {
			if (s[0].isEmpty()) {
				click(a, R.id.zc_sub);
				toast(s[1]);
			} else
				set(a, a.getResources().getIdentifier(s[0], "id", a.getPackageName()), s[1]);
		}
		click(a, R.id.gz);
		// With every field valid locally, the code 0000 is refused by the server, since it is not
		// the one issued.
		a.findViewById(1).performClick();
		click(a, R.id.zc_sub);
		toast("验证码错误");

		reg("13800000004", "p0"); // the phone is now taken
		click(a, R.id.zc_yzmbtn);
		TextView btn = (TextView) a.findViewById(R.id.zc_yzmbtn);
		until(() -> btn.getText().toString().endsWith("后重试"));
		// A second press during the countdown is refused with a toast.
		click(a, R.id.zc_yzmbtn);
		toast("请稍后再试……");
		set(a, R.id.zc_yzm, server.code("13800000004"));
		click(a, R.id.zc_sub);
		toast("该手机号已注册");
		// A refused registration stores nothing.
		assertNull(db().readuserid2());
		set(a, R.id.zc_tel, "13800000004");
		until(() -> "获取验证码".equals(btn.getText().toString()));

		click(a, R.id.wc_black); // back opens login_layout
		assertEquals(login_layout.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sign_in_errors() throws Exception {
		reg("13800000005", "right");
		login_layout a = Robolectric.setupActivity(login_layout.class);
		click(a, R.id.login_sub);
		toast("请输入您的手机号码");
		set(a, R.id.login_tel, "13800000005");
		click(a, R.id.login_sub);
		toast("请输入密码");
		set(a, R.id.login_pass, "wrong");
		click(a, R.id.login_sub);
		toast("用户名或密码错误");
		assertNull(db().readuserid2());
		assertFalse(a.isFinishing());

		// With the server stopped the request fails with a read-failure toast. With no active
		// network the app reports that instead.
		server.stop();
		set(a, R.id.login_pass, "right");
		click(a, R.id.login_sub);
		toast("读取信息失败，请检查网络");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.login_sub);
		toast("网络未连接");
		// None of these failures signs anyone in.
		assertNull(Session.USERID);
	}
}
