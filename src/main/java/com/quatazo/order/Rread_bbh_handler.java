/*
 * Main-thread handler for Read_bbh_th's messages. It holds the activity weakly and ignores
 * messages once the activity is gone. SHOW_INFO toasts the text. READ_BBH compares the server
 * version in Session.SJSON with the installed one and offers an update dialog when the server's is
 * higher.
 */
package com.quatazo.order;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;

import java.lang.ref.WeakReference;

public class Rread_bbh_handler extends Handler {
	/**
	 * Weak reference so pending messages do not keep a finished activity alive.
	 */
	private final WeakReference<Wc_Activity> activity;
	/**
	 * When true, a READ_BBH showing no newer version produces a "latest version" toast; when
	 * false, that case stays silent.
	 */
	public boolean IFTS=false;
	public Wc_Activity ka;
	public static int SHOW_INFO = 1;
	public static int READ_BBH = 2;
	
	public Rread_bbh_handler(Wc_Activity a)
	{
		super();
		activity = new WeakReference<Wc_Activity>(a);
	}
	
	@Override
    public void handleMessage(Message msg) {
		ka = activity.get();
		if(ka!=null)
		{
			int  tag = msg.what;
			String txt = (String)msg.obj;
			// Every message closes the waiting indicator before it is handled.
			ka.Closs_Wint();
			if(tag == SHOW_INFO)
			{
				Toast.makeText(ka,txt, Toast.LENGTH_SHORT).show();
			}
			else if(tag == READ_BBH)
			{
				// Equal versions count as current, so a server value of 12 with an installed value
				// of 12 shows no dialog.
				if(Session.SJSON.getInt("大匠帮工匠端安卓版本号") <= ka.getVersion())
				{
					if(IFTS)
					{
						Toast.makeText(ka,"当前已是最新版本号", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					TextView v = new TextView(ka);
					v.setText("发现新版本号，需要立即更新吗？");
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					v.setGravity(Gravity.CENTER);
					v.setTextSize(16);
					v.setTextColor(0xff878787);
					v.getPaint().setFakeBoldText(true);
					
					ka.Open_dhk(v,"确定", "取消");
					// Records "update" in ka.tag alongside the dialog it opens.
					ka.tag = "update";
				}
			}
		}
	}
}
