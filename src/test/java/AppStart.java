/*
 * Drives the app under Robolectric from login_layout, keeping its own stack of activities. pause
 * idles the main looper, builds each started activity that names a component, creates each started
 * service, drops finishing activities and echoes new toasts. Steps from app.steps act on the top
 * activity. print walks the visible views of the top activity and lists notifications not yet
 * shown.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quatazo.lb2.login_layout;
import com.quatazo.lbservice.Ts_server;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动 App：在 Robolectric 下打开启动页 login_layout，连 -Dlb.host 指向的服务器，打印屏幕上显示的内容。
 *   mvn -q test -Dtest=AppStart -Dlb.host=http://127.0.0.1:8080 [-Dapp.steps='...']
 * app.steps 以 ; 分隔：set:控件id=文字  click:控件id（或数字id）  wait:秒  back  print
 * 每步之后等 1 秒，处理界面消息；打开的页面、启动的推送服务会跟着打开（主界面退出框的“确定”会结束进程）。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * The last element is the current screen; index 0 starts as the login screen.
	 */
	private final List<Activity> stack = new ArrayList<Activity>();
	/**
	 * Counts of toasts and notifications already printed, so each is echoed once.
	 */
	private int toasts, notes;

	@Test
	public void start() throws Exception {
		stack.add(Robolectric.buildActivity(login_layout.class).setup().get());
		pause(1);
		print();
		String steps = System.getProperty("app.steps", "").trim();
		// An empty property gives no steps, rather than one empty step that would throw.
		for (String s : steps.isEmpty() ? new String[0] : steps.split(";")) {
			Activity a = stack.get(stack.size() - 1);
			System.out.println("> " + (s = s.trim()));
			// The id ends at the first '=' and the rest is the text, so "set:login_tel=a=b" writes
			// "a=b".
			if (s.startsWith("set:"))
				((TextView) view(a, s.substring(4, s.indexOf('=')))).setText(s.substring(s.indexOf('=') + 1));
			else if (s.startsWith("click:"))
				view(a, s.substring(6)).performClick();
			else if (s.startsWith("wait:"))
				pause(Double.parseDouble(s.substring(5)));
			else if (s.equals("back"))
				a.onBackPressed();
			else if (s.equals("print"))
				print();
			else
				throw new IllegalArgumentException("未知步骤: " + s);
			// Each step is followed by one second of looper work, so threads and messages can
			// settle.
			pause(1);
		}
		// Skips a final print when the last step already printed.
		if (!steps.isEmpty() && !steps.endsWith("print"))
			print();
		// Sets Ts_server.run back to false, the flag that pause raises before creating a service.
		Ts_server.run = false;
	}

	private static View view(Activity a, String id) {
		// A resource name is tried first; 0 means not found, and the id is then parsed as a
		// number, so "click:1000" finds view id 1000 and an unknown name that is not numeric
		// throws NumberFormatException.
		int n = a.getResources().getIdentifier(id, "id", a.getPackageName());
		View v = a.findViewById(n != 0 ? n : Integer.parseInt(id));
		if (v == null)
			throw new IllegalArgumentException("屏幕上没有 " + id);
		return v;
	}

	// idles the main looper for s seconds, opening what the app starts
	private void pause(double s) throws Exception {
		// Polls every 50 ms until the deadline; s = 0.5 gives about ten passes over 500 ms.
		for (long end = System.currentTimeMillis() + (long) (s * 1000); System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Iterates over a copy because new activities are appended to stack inside the loop.
			for (Activity a : new ArrayList<Activity>(stack)) {
				Intent i;
				while ((i = shadowOf(a).getNextStartedActivity()) != null) {
					// Intents with no component are only printed, not opened.
					if (i.getComponent() == null) {
						System.out.println("(打开 " + i.getAction() + " " + i.getDataString() + ")");
						continue;
					}
					stack.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get());
				}
				while ((i = shadowOf(a).getNextStartedService()) != null) {
					// The flag is raised before create, so the service starts with run set.
					Ts_server.run = true;
					Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i).create();
				}
			}
			// Finishing activities are dropped, but never when only one remains.
			stack.removeIf(a -> a.isFinishing() && stack.size() > 1);
			// For each toast counted since the last pass it prints the text of the latest toast.
			for (; toasts < ShadowToast.shownToastCount(); toasts = ShadowToast.shownToastCount())
				System.out.println("  提示: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void print() {
		Activity a = stack.get(stack.size() - 1);
		System.out.println("== " + a.getClass().getSimpleName());
		walk(a.getWindow().getDecorView(), "  ");
		List<Notification> n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// notes advances past each printed notification, so later prints list only new ones.
		for (; notes < n.size(); notes++)
			System.out.println("  通知: " + n.get(notes).extras.getString(Notification.EXTRA_TITLE) + " / " + n.get(notes).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static void walk(View v, String pad) {
		// Hidden views and their whole subtree are skipped.
		if (!v.isShown())
			return;
		int n = v.getId();
		// Ids whose top byte is 0x7f are app resources and are labelled by entry name; other
		// positive ids below 0x01000000 are labelled by number, so 1000 gives "[1000] "; all other
		// ids get no label.
		String id = n > 0 && (n >>> 24) == 0x7f ? "[" + v.getResources().getResourceEntryName(n) + "] " : n > 0 && n < 0x01000000 ? "[" + n + "] " : "";
		if (v instanceof EditText)
			System.out.println(pad + id + ((EditText) v).getHint() + "：" + ((EditText) v).getText());
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(pad + id + ((TextView) v).getText());
		else if (v instanceof ViewGroup && v.hasOnClickListeners() && !id.isEmpty())
			System.out.println(pad + id + "（按钮）");
		else if (v instanceof WebView)
			System.out.println(pad + id + "网页 " + shadowOf((WebView) v).getLastLoadedUrl());
		// WebView children are not walked, and pad never grows, so the output stays flat.
		if (v instanceof ViewGroup && !(v instanceof WebView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), pad);
	}
}
