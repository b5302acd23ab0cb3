/*
 * Password change screen. The click handler checks the old, new and confirm fields in that order
 * and then whether new equals confirm, reporting the first problem through re_pass_hh. When all
 * checks pass it shows the wait layer, and sub_th posts the user id with 16-hex MD5s of the old
 * and new passwords. Replies return as messages: 1 toasts a text, and 88 toasts success and closes
 * the screen.
 */
package com.quatazo.lb2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quatazo.bean.Json_bean;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;
import com.quatazo.web.WebTool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import search.web.pub.EncodeString;

public class re_pass extends Wc_Activity {

	private EditText re_ymm, re_xmm, re_qmm;
	private re_pass_hh handler;
	private String ymm, xmm, qmm;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Copied into fields so that sub_th posts the values of this click.
			ymm = re_ymm.getText().toString();
			xmm = re_xmm.getText().toString();
			qmm = re_qmm.getText().toString();
			if ("".equals(ymm)) {
				handler.sendMessage(handler.obtainMessage(1, "请输入原密码"));
			} else if ("".equals(xmm)) {
				handler.sendMessage(handler.obtainMessage(1, "请输入新密码"));
			} else if ("".equals(qmm)) {
				handler.sendMessage(handler.obtainMessage(1, "请输入确认密码"));
			} else if (!xmm.equals(qmm)) {
				handler.sendMessage(handler.obtainMessage(1, "两次输入的密码不一致"));
			} else {
				Open_Wint();
				new sub_th().start();
			}
		}
	};

	@Override
	protected void init_gb() {
		Set_tit_txt("修改密码");
		Set_Main_info(R.layout.re_pass);
		handler = new re_pass_hh(this);
		re_ymm = (EditText) findViewById(R.id.re_ymm);
		re_xmm = (EditText) findViewById(R.id.re_xmm);
		re_qmm = (EditText) findViewById(R.id.re_qmm);
		findViewById(R.id.re_sub).setOnClickListener(clickListener);
	}

	@Override
	protected void dhk_l_onc() {

	}

	@Override
	protected void dhk_r_onc() {

	}

	protected class sub_th extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) re_pass.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				// The id comes from the login; if no one has logged in, USERID is null and is put
				// as is.
				params.put("id", Session.USERID);
				params.put("ymm", EncodeString.encodeString("md5of16", ymm));
				// Only old and new are sent; the confirm copy is checked on the device alone.
				params.put("xmm", EncodeString.encodeString("md5of16", xmm));
				params.put("dev", "a");
				WebTool wt = new WebTool();
				try {
					String re = wt.inputStream2String(wt.doPost(
							Session.HOST + "//i/workerrepass_mm.jsp", params, null));
					Json_bean json = new Json_bean(re);
					// As in login, r equal to "0" is success and any other value is shown as the
					// error.
					if ("0".equals(json.getString("r"))) {
						handler.sendMessage(handler.obtainMessage(88));
					} else {
						handler.sendMessage(handler.obtainMessage(1, json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					// A failure while posting, reading or parsing shows the network hint.
					handler.sendMessage(handler.obtainMessage(1, "读取信息失败，请检查网络"));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/**
	 * Same pattern as the login handler: it holds a weak reference, drops messages once the
	 * activity is gone, and closes the wait layer on every message.
	 */
	protected static class re_pass_hh extends Handler {
		private final WeakReference<re_pass> lp_list;

		public re_pass_hh(re_pass k) {
			lp_list = new WeakReference<re_pass>(k);
		}

		@Override
		public void handleMessage(Message msg) {
			re_pass ka = lp_list.get();
			if (ka != null) {
				ka.Closs_Wint();
				if (msg.what == 1) {
					Toast.makeText(ka, (String) msg.obj, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 88) {
					Toast.makeText(ka, "修改成功", Toast.LENGTH_SHORT).show();
					// Closing returns to the screen that opened this one.
					ka.finish();
				}
			}
		}
	}
}
