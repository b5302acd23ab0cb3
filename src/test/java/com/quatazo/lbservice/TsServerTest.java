/*
 * Runs Ts_server against pushes queued on the local server and checks the notifications it posts.
 * The static flag Ts_server.run is set before the service starts. After each test it is cleared
 * and ts_thread is interrupted, so a polling thread does not outlive its test. In the first test,
 * the stored user's three pushes become notifications 1000 to 1002 in queue order, each opening a
 * web screen with the host-prefixed page and the push title. With no stored user, the thread logs
 * under its error tag and keeps running.
 */
package com.quatazo.lbservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quatazo.AppCase;
import com.quatazo.lb2.R;
import com.quatazo.lb2.web_layout;
import com.quatazo.lb2.web_layout_qt;
import com.quatazo.session.Session;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Ts_server's first pass: the pushes queued for the stored user become notifications. */
public class TsServerTest extends AppCase {
	private Ts_server ts;

	private ShadowNotificationManager nm() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static void check(Notification n, String tit, String txt, Class<?> c, String http) {
		// Title and text come from the notification extras, and the content intent's saved Intent
		// shows which screen opens and with what extras.
		assertEquals(tit, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(txt, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ico_n, n.icon);
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(http, i.getStringExtra("http"));
		assertEquals(tit, i.getStringExtra("tit"));
	}

	@After
	public void end() {
		Ts_server.run = false;
		if (ts != null)
			ts.ts_thread.interrupt();
	}

	@Test
	public void posts_the_queued_pushes() throws Exception {
		db().adduser("1001", "13800000001", "张三", "350100", "福州市");
		server.push("1001", "lb/O_qiatan.jsp?id=5", "洽谈", "师傅请来洽谈");
		server.push("1001", "lb/worker_order.jsp?id=6", "新订单", "有新的订单");
		server.push("1001", "lb/worker_order.jsp?id=8", "又一单", "又有新的订单");
		// This push is for another user id and must not be shown.
		server.push("1002", "lb/worker_order.jsp?id=7", "别人的", "不该收到");
		Ts_server.run = true;
		ts = Robolectric.setupService(Ts_server.class);
		// Three, not four, because only the stored user's pushes are fetched.
		until(() -> nm().size() == 3);
		// The O_qiatan page opens web_layout_qt and the order pages open web_layout; the host goes
		// before the path with a single slash.
		check(nm().getNotification(1000), "洽谈", "师傅请来洽谈", web_layout_qt.class, Session.HOST + "/lb/O_qiatan.jsp?id=5");
		check(nm().getNotification(1001), "新订单", "有新的订单", web_layout.class, Session.HOST + "/lb/worker_order.jsp?id=6");
		check(nm().getNotification(1002), "又一单", "又有新的订单", web_layout.class, Session.HOST + "/lb/worker_order.jsp?id=8");
	}

	@Test
	public void without_user_posts_none_and_goes_on() throws Exception {
		server.push("1001", "lb/worker_order.jsp?id=6", "新订单", "有新的订单");
		Ts_server.run = true;
		ts = Robolectric.setupService(Ts_server.class);
		until(() -> !ShadowLog.getLogsForTag("推送错误").isEmpty()); // the first pass found no user
		// The pause leaves time for any notification to be posted before the count is checked.
		Thread.sleep(300);
		assertEquals(0, nm().size());
		assertTrue(ts.ts_thread.isAlive());
	}
}
