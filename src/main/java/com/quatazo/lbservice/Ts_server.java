/*
 * Background service that, while the static run flag is true, polls the server every 30 seconds
 * for pending messages and shows each one as a system notification. onCreate reads the stored user
 * record and starts ts_thread. Each pass re-reads the record, checks for an active network, posts
 * uid and c_ut to /i/ts.jsp and walks the returned "ar" array. Each entry becomes a notification
 * whose tap opens web_layout_qt or web_layout on the entry's url. onDestroy interrupts the thread,
 * which then ends at its current or next sleep.
 */
package com.quatazo.lbservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.quatazo.bean.Json_bean;
import com.quatazo.db.lb_db;
import com.quatazo.lb2.R;
import com.quatazo.lb2.web_layout;
import com.quatazo.lb2.web_layout_qt;
import com.quatazo.session.Session;
import com.quatazo.web.WebTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Ts_server extends Service {
	
	private ConnectivityManager cManager;
	private lb_db db;
	private NotificationManager nm;
	private NetworkInfo info;
	private String[] strarr;
	private String tmpid;
	private String ut;
	private WebTool wt;
	private Json_bean json;
	private ArrayList<JSONObject> arr;
	private JSONObject js;// 消息对象
	private String url;
	private Map<String, String> params;
	/**
	 * Static, so it is shared by every instance; setting it false ends the loop once the current
	 * pass and its sleep finish.
	 */
	public static boolean run = true;
	
	private  Notification baseNF;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		wt = new WebTool();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		db = new lb_db(this);
		// The record is split on commas as id then type; the type read here holds only until the
		// first poll pass sets ut to "g".
		if (db.readuserid2() != null) {
			strarr = db.readuserid2().split(",");
			tmpid = strarr[0];
			ut = strarr[1];
		}
		ts_thread.start();
	}

	@Override
	public void onDestroy() {
		ts_thread.interrupt();
		super.onDestroy();
	}
	
	public Thread ts_thread = new Thread() {
		public void run() {
			while (run) {
				try {
					cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					info = cManager.getActiveNetworkInfo();
					
					// Read again on every pass so a changed user is picked up; if the record is
					// null, split throws and the catch below skips this pass.
					strarr = db.readuserid2().split(",");
					if(strarr!=null)
					{	
						tmpid = strarr[0];
						ut = "g";
					}
					
					if (info != null && info.isAvailable())
					{
						if(tmpid!=null)
						{
							params = new HashMap<String, String>();
							params.put("uid", tmpid);
							params.put("c_ut", ut);
							
							String re=wt.inputStream2String(wt.doPost(Session.HOST+"/i/ts.jsp", params, null));//获得回调json
							
							json = new Json_bean(re);
							arr = json.Get_Arr("ar");//获取Json数组
							int x = arr.size();
							for (int i = 0; i < x; i++) {
								 js = arr.get(i);
								 url = js.getString("url");
								 
								 Intent intent = null;
								 // Any url containing O_qiatan.jsp opens web_layout_qt, and every
								 // other url opens web_layout; both get the url prefixed with
								 // Session.HOST.
								 if(url.indexOf("O_qiatan.jsp")>=0)
								 {
									 intent = new Intent(Ts_server.this, web_layout_qt.class);   	
								 }
								 else
								 {
									 intent = new Intent(Ts_server.this, web_layout.class);
								 }
								 
								 intent.putExtra("http", Session.HOST+"/"+url);
							     intent.putExtra("tit", js.getString("tit"));
							     intent.putExtra("top", "1");
								 
								 
								 // Request code i+1000 with FLAG_UPDATE_CURRENT means the entry at
								 // index 1 always uses 1001, so a later message at that index
								 // overwrites the extras of the earlier pending intent.
								 PendingIntent pn= PendingIntent.getActivity(Ts_server.this,
								 i + 1000 , intent,PendingIntent.FLAG_UPDATE_CURRENT);
								 
								 baseNF = new Notification.Builder(Ts_server.this)
							        .setAutoCancel(true)
									.setContentTitle(js.getString("tit"))
							    	.setContentText(js.getString("txt"))
							    	.setContentIntent(pn)
							    	.setSmallIcon(R.drawable.ico_n)
							    	.setWhen(System.currentTimeMillis())
							    	.build();
							     baseNF.icon =R.drawable.ico_n;
							     // DEFAULT_ALL adds the default sound, vibration and lights to the
							     // notification.
							     baseNF.defaults |= Notification.DEFAULT_ALL;
							     baseNF.flags |=Notification.FLAG_AUTO_CANCEL;
								 
							     // The notification id equals the request code, so a new message
							     // at index 0 replaces any notification shown earlier with id
							     // 1000.
							     nm.notify(i + 1000, baseNF);
								 
							}
						}
						

					}	
				} catch(Exception e) {
					// Any failure in the pass, whether network, JSON or a missing field, is
					// logged, and the loop goes on to the sleep.
					e.printStackTrace();
					Log.e("推送错误",e.toString());
				}

				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					// An interrupt from onDestroy lands here, whether it arrives during the sleep
					// or before it, and ends the thread.
					return; // 服务已停止
				}
			}
		}
	};
}
