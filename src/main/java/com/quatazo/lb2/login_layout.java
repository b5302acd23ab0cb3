/*
 * Login screen. init_gb first reads lb_db; if a user is saved, it fills Session and goes straight
 * to Main_layout, otherwise it builds the form. Submitting checks both fields, shows the wait
 * layer and starts login_th, which posts the phone number and a 16-hex MD5 of the password.
 * Results return to the UI thread as messages to login_layout_hh, where what 1 toasts a text and
 * 88 opens the main screen; both close the wait layer.
 */
package com.quatazo.lb2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quatazo.bean.Json_bean;
import com.quatazo.db.lb_db;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;
import com.quatazo.web.WebTool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import search.web.pub.EncodeString;

public class login_layout extends Wc_Activity {

	private EditText login_tel, login_pass;
	private login_layout_hh handler;
	private lb_db db;
	/**
	 * Set by the click handler on the UI thread and read later by login_th.
	 */
	private String tel, pass;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.login_sub:
				tel = login_tel.getText().toString();
				pass = login_pass.getText().toString();
				// Validation errors go through the handler like server errors, so one path shows
				// every message.
				if ("".equals(tel)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入您的手机号码"));
					break;
				} else if ("".equals(pass)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入密码"));
					break;
				}
				// The wait layer stays until a message arrives; each branch of login_th sends
				// exactly one.
				Open_Wint();
				new login_th().start();
				break;
			case R.id.login_zc:
				Intent intent = new Intent();
				intent.setClass(login_layout.this, zc_layout.class);
				startActivity(intent);
				// Finishing means leaving registration does not return to this screen.
				finish();
				break;
			}
		}
	};

	@Override
	protected void init_gb() {
		db = new lb_db(this);
		String u = db.readuserid2();
		// Only id and tel are restored from the saved row; USERNAME stays unset on this path.
		if (u != null) {
			// 已登录：直接进主界面
			String[] arr = u.split(",");
			// Relies on the "id,tel" format of readuserid2.
			Session.USERID = arr[0];
			Session.USERTEL = arr[1];
			open_main();
			// Returning here skips the form and the handler, so neither exists for a screen that
			// is already finishing.
			return;
		}
		Set_tit_txt("登录");
		Hidden_black_btn();
		Set_Main_info(R.layout.login_layout);
		// The handler must exist before the listeners can be triggered, since every click result
		// goes through it.
		handler = new login_layout_hh(this);
		login_tel = (EditText) findViewById(R.id.login_tel);
		login_pass = (EditText) findViewById(R.id.login_pass);
		findViewById(R.id.login_sub).setOnClickListener(clickListener);
		findViewById(R.id.login_zc).setOnClickListener(clickListener);
	}

	private void open_main() {
		Intent intent = new Intent();
		intent.setClass(this, Main_layout.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void dhk_l_onc() {

	}

	@Override
	protected void dhk_r_onc() {

	}

	protected class login_th extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) login_layout.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			// With no active network, no request is made and only a hint is shown.
			if (info != null && info.isAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sphone", tel);
				// Sends only the middle 16 hex characters of the password's MD5, as EncodeString
				// gives for "md5of16".
				params.put("smm", EncodeString.encodeString("md5of16", pass));
				params.put("dev", "a");
				WebTool wt = new WebTool();
				try {
					// The blocking POST runs on this worker thread, not on the UI thread.
					String re = wt.inputStream2String(wt.doPost(
							Session.HOST + "//i/workerlogin_mm.jsp", params, null));
					Json_bean json = new Json_bean(re);
					// r equal to "0" means success; any other r value is toasted as the error
					// text.
					if ("0".equals(json.getString("r"))) {
						Session.USERID = json.getString("ID");
						Session.USERNAME = json.getString("NAME");
						Session.USERTEL = tel;
						// Replaces any saved user and stores a fixed city code and name, so the
						// next launch skips this form.
						db.adduser(Session.USERID, tel, Session.USERNAME, "350100", "福州市");
						// Session is filled before the message is sent, so Main_layout finds the
						// user set.
						handler.sendMessage(handler.obtainMessage(88));
					} else {
						handler.sendMessage(handler.obtainMessage(1, json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					// Any failure while posting, reading or parsing shows the same network hint.
					handler.sendMessage(handler.obtainMessage(1, "读取信息失败，请检查网络"));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/**
	 * Static and weakly referenced, so a pending message does not keep a closed activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	protected static class login_layout_hh extends Handler {
		private final WeakReference<login_layout> lp_list;

		public login_layout_hh(login_layout k) {
			lp_list = new WeakReference<login_layout>(k);
		}

		@Override
		public void handleMessage(Message msg) {
			login_layout ka = lp_list.get();
			if (ka != null) {
				ka.Closs_Wint();
				if (msg.what == 1) {
					Toast.makeText(ka, (String) msg.obj, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 88) {
					ka.open_main();
				}
			}
		}
	}
}
