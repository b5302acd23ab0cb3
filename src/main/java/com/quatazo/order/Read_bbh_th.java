/*
 * Background thread that fetches the server version record when the subclass's read_net_type
 * returns true. It stores the parsed reply in Session.SJSON and reports to lh: READ_BBH when field
 * "r" is "0", otherwise SHOW_INFO carrying r. Any failure sends SHOW_INFO with a fixed message. lh
 * must be set before start.
 */
package com.quatazo.order;

import android.util.Log;

import com.quatazo.bean.Json_bean;
import com.quatazo.session.Session;
import com.quatazo.web.WebTool;

public abstract class Read_bbh_th extends Thread{
	public Rread_bbh_handler  lh;
	
	/**
	 * Returning false skips the request entirely, so no message reaches lh.
	 */
	protected abstract boolean read_net_type();
	
	@Override
	public void run() {
		String r;
		if(this.read_net_type())
		{
			WebTool wt = new WebTool();
			
			try{
				r=wt.inputStream2String(wt.doPost(Session.HOST+"/i/read_bbh.jsp", null, null));
				// Session.SJSON keeps the whole reply so the handler can read the version field
				// from it later.
				Session.SJSON = new Json_bean(r);
				r=Session.SJSON.getString("r");
				if("0".equals(r))
				{
					lh.sendMessage(lh.obtainMessage(Rread_bbh_handler.READ_BBH));
				}
				else
				{
					lh.sendMessage(lh.obtainMessage(Rread_bbh_handler.SHOW_INFO,r));
				}
			}catch(Exception e)
			{
				Log.e("e",e.toString());
				lh.sendMessage(lh.obtainMessage(Rread_bbh_handler.SHOW_INFO,"获取版本号失败"));
			} 
		}
	}
}
