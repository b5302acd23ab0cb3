/*
 * Registration screen for a worker account, with the form checked on the UI thread before either
 * of two background threads starts. One thread posts the phone number to request a verification
 * code and then runs the resend countdown. The other posts the full registration form. Both
 * threads report back only by sending numbered messages to the static handler, which updates the
 * views. The fields tel, pass, name, jobType, countdown and codeSent are shared by the click
 * listener, the threads and the handler, and a successful registration fills Session and the local
 * db before opening the main screen.
 */
package com.quatazo.lb2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.bean.Json_bean;
import com.quatazo.db.lb_db;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;
import com.quatazo.web.WebTool;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import search.web.pub.EncodeString;

public class zc_layout extends Wc_Activity {

	private LinearLayout zc_sub;
	private zc_layout_hh handler;
	private EditText zc_tel, zc_pass, zc_repass, zc_yzm, zc_name, jobTypeView;
	private TextView zc_yzmbtn;
	private Json_bean json;
	private lb_db db;

	private String tel, pass, repass, yzm, name, jobType;
	/**
	 * Set true only after the server accepts a code request and cleared by handler message 4 when
	 * the countdown ends; while true, another tap on the code button only shows a retry toast.
	 */
	private boolean codeSent = false;
	/**
	 * Seconds left before another code may be requested; set to 120 by the click listener, to 0 by
	 * the phone TextWatcher and decremented by yzm_th.
	 */
	private int countdown = 0;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.zc_yzmbtn:
				if (codeSent) {
					handler.sendMessage(handler.obtainMessage(1, "请稍后再试……"));
					break;
				}
				tel = zc_tel.getText().toString();
				if (tel == null || "".equals(tel)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入客户手机"));
					break;
				}
				// Starting at 120, yzm_th sends ticks for 120 down to 0, so the button shows 121
				// labels about a second apart before it resets.
				countdown = 120;
				new yzm_th().start();
				break;
			case R.id.zc_sub:
				tel = zc_tel.getText().toString();
				yzm = zc_yzm.getText().toString();
				name = zc_name.getText().toString();
				pass = zc_pass.getText().toString();
				repass = zc_repass.getText().toString();

				if (tel == null || "".equals(tel)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入您的手机号码"));
					break;
				} else if (tel.length() != 11 || tel.indexOf("1") != 0) {
					handler.sendMessage(handler.obtainMessage(1, "手机号码格式有误"));
					break;
				} else if (yzm == null || "".equals(yzm)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入验证码"));
					break;
				} else if (pass == null || "".equals(pass)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入密码"));
					break;
				} else if (repass == null || "".equals(repass)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入确认密码"));
					break;
				} else if (!pass.equals(repass)) {
					handler.sendMessage(handler.obtainMessage(1, "两次输入的密码不一致"));
					break;
				} else if (name == null || "".equals(name)) {
					handler.sendMessage(handler.obtainMessage(1, "请输入您的姓名"));
					break;
				} else if (jobType == null || "".equals(jobType)) {
					handler.sendMessage(handler.obtainMessage(1, "请选择您的工种"));
					break;
				}
				// The wait indicator opened here is closed by the handler on whatever message
				// sub_th sends back, success or failure.
				Open_Wint();
				new sub_th().start();
				break;
			case R.id.gz:
				Open_gc2();
				break;
			// ids 1-4 are the job type items built in Create_btn
			case 1:
				jobType = "1";
				jobTypeView.setText("油工");
				Closs_gc2();
				break;
			case 2:
				jobType = "2";
				jobTypeView.setText("土工");
				Closs_gc2();
				break;
			case 3:
				jobType = "3";
				jobTypeView.setText("木工");
				Closs_gc2();
				break;
			case 4:
				jobType = "4";
				jobTypeView.setText("水电工");
				Closs_gc2();
				break;
			}
		}
	};

	@Override
	protected void init_gb() {
		Set_tit_txt("注册");
		Set_Main_info(R.layout.zc_layout);
		db = new lb_db(this);
		handler = new zc_layout_hh(this);
		zc_tel = (EditText) findViewById(R.id.zc_tel);
		zc_pass = (EditText) findViewById(R.id.zc_pass);
		zc_repass = (EditText) findViewById(R.id.zc_repass);
		zc_yzm = (EditText) findViewById(R.id.zc_yzm);
		zc_name = (EditText) findViewById(R.id.zc_name);
		jobTypeView = (EditText) findViewById(R.id.gz);
		zc_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Zeroing the countdown makes a running yzm_th leave its loop after the current
				// one-second sleep and reset the button, so a code can be requested for the edited
				// number.
				countdown = 0;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		zc_yzmbtn = (TextView) findViewById(R.id.zc_yzmbtn);
		zc_sub = (LinearLayout) findViewById(R.id.zc_sub);
		zc_yzmbtn.setOnClickListener(clickListener);
		zc_sub.setOnClickListener(clickListener);
		jobTypeView.setOnClickListener(clickListener);
		Create_btn();
	}

	/**
	 * Builds the four job-type items from the same layout, giving each the view id 1 to 4 that
	 * onClick switches on and a string tag with the same digit.
	 */
	public void Create_btn() {
		View viw = Read_XML(R.layout.menu_gc_layout);
		TextView TV;
		TV = (TextView) viw.findViewById(R.id.menu_gc_item_txt);
		viw.setId(1);
		TV.setText("油工");
		TV.setTag("1");
		viw.setOnClickListener(clickListener);
		Add_btn(viw);

		viw = Read_XML(R.layout.menu_gc_layout);
		TV = (TextView) viw.findViewById(R.id.menu_gc_item_txt);
		viw.setId(2);
		TV.setText("土工");
		TV.setTag("2");
		viw.setOnClickListener(clickListener);
		Add_btn(viw);

		viw = Read_XML(R.layout.menu_gc_layout);
		TV = (TextView) viw.findViewById(R.id.menu_gc_item_txt);
		viw.setId(3);
		TV.setText("木工");
		TV.setTag("3");
		viw.setOnClickListener(clickListener);
		Add_btn(viw);

		viw = Read_XML(R.layout.menu_gc_layout);
		TV = (TextView) viw.findViewById(R.id.menu_gc_item_txt);
		viw.setId(4);
		TV.setText("水电工");
		TV.setTag("4");
		viw.setOnClickListener(clickListener);
		Add_btn(viw);

	}

	@Override
	protected void dhk_l_onc() {

	}

	@Override
	protected void dhk_r_onc() {

	}

	@Override
	protected void black() {
		// Going back opens login_layout explicitly before the base class handles the back action.
		Intent intent = new Intent();
		intent.setClass(this, login_layout.class);
		startActivity(intent);
		super.black();
	}

	protected class sub_th extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) zc_layout.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				// The pass field itself is overwritten with the EncodeString result for the
				// md5of16 mode, so only that encoded value is sent as smm and kept afterwards.
				pass = EncodeString.encodeString("md5of16", pass);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sname", name);
				params.put("sphone", tel);
				params.put("smm", pass);
				params.put("stype", jobType);
				params.put("yzm", yzm);
				params.put("dev", "a");
				WebTool wt = new WebTool();
				try {
					InputStream in = wt.doPost(
							Session.HOST+"//i/workerreg_mm.jsp",
							params, null);
					String re = wt.inputStream2String(in);
					json = new Json_bean(re);
					// A reply field r of "0" means success; any other r value becomes the toast
					// text shown to the user.
					if ("0".equals(json.getString("r"))) {
						Session.USERID = json.getString("ID");
						Session.USERNAME = name;
						Session.USERTEL = tel;
						// The last two arguments are fixed literals stored with every newly
						// registered user.
						db.adduser(Session.USERID, tel, name, "350100", "福州市");
						handler.sendMessage(handler.obtainMessage(88));
					} else {
						handler.sendMessage(handler.obtainMessage(1,
								json.getString("r")));
					}
				} catch (Exception e) {
					// Any failure in the post, the stream read or the JSON parse ends here with
					// one generic network message.
					Log.e("e", e.toString());
					handler.sendMessage(handler.obtainMessage(1, "读取信息失败，请检查网络"));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(1, "网络未连接"));
			}
		}
	}

	protected class yzm_th extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) zc_layout.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				try {
					WebTool wt = new WebTool();
					Map<String, String> params = new HashMap<String, String>();
					params.put("m", tel);
					InputStream in = wt.doPost(
							Session.HOST+"//i/sendmsg.jsp",
							params, null);
					String re = wt.inputStream2String(in);
					json = new Json_bean(re);
					// codeSent is set only after the server accepts the request, and this same
					// thread then drives the countdown, sleeping one second per tick.
					if ("0".equals(json.getString("r"))) {
						codeSent = true;
						while (countdown >= 0) {
							handler.sendMessage(handler.obtainMessage(3,
									String.valueOf(countdown)));
							Thread.sleep(1000);
							countdown--;
						}
						// Message 4 restores the button label and clears codeSent so a new code
						// can be requested.
						handler.sendMessage(handler.obtainMessage(4));
					} else {
						handler.sendMessage(handler.obtainMessage(1,
								json.getString("r")));
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(1, "操作失败，请检查网络。"));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs it in init_gb; it holds the activity only
	 * weakly so queued messages do not keep a closed screen alive.
	 */
	protected static class zc_layout_hh extends Handler {
		// lp_list弱引用对象
		private final WeakReference<zc_layout> lp_list;

		public zc_layout_hh(zc_layout k) {
			lp_list = new WeakReference<zc_layout>(k);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is silently dropped.
			zc_layout ka = lp_list.get();
			if (ka != null) {
				Toast t;
				int tag = msg.what;
				// Messages 4 and 88 carry no obj, so txt is null for them and not used.
				String txt = (String) msg.obj;
				// Every message, including each countdown tick, closes the wait indicator first.
				ka.Closs_Wint();
				if (tag == 1) {
					t = Toast.makeText(ka, txt, Toast.LENGTH_SHORT);
					t.show();
				} else if (tag == 3) {
					ka.zc_yzmbtn.setText(txt + "后重试");
				} else if (tag == 4) {
					ka.zc_yzmbtn.setText("获取验证码");
					ka.codeSent = false;
				} else if (tag == 88) {
					t = Toast.makeText(ka, "注册成功", Toast.LENGTH_SHORT);
					t.show();
					Intent intent = new Intent();
					intent.setClass(ka, Main_layout.class);
					ka.startActivity(intent);
					// The registration screen is finished after Main_layout is started, so it does
					// not stay beneath the main screen.
					ka.finish();
				}
			}
		}

	}
}
