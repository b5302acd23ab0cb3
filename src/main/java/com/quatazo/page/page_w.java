/*
 * Wraps a single WebView that loads the URL given at construction and exposes a "luban" JavaScript
 * bridge. Through the bridge, the page can show toasts, reveal the view, read the user id, request
 * the phone number, open password, about and web screens, and ask to log out. Calls that change
 * the UI are posted as tagged messages to page_w_hh. The handler casts context to Wc_Activity2 for
 * every tag except 18, and to Main_layout for tags 29 and 88, so those tags need a context of both
 * kinds. setnt and readface push calls back into the page by loading javascript: URLs on the
 * WebView's thread.
 */
package com.quatazo.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.lb2.Main_layout;
import com.quatazo.lb2.R;
import com.quatazo.lb2.gywm;
import com.quatazo.lb2.re_pass;
import com.quatazo.lb2.web_layout;
import com.quatazo.lb2.web_layout_nb;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity2;

import java.io.File;
import java.lang.ref.WeakReference;

public class page_w {
	private  Context context;  
	private LayoutInflater inflater;
	private page_w_hh webhh;
	public WebView web;
	private File dirFile;
	private View v;
	private Uri uri;
	private String tmp_url;
	private String http;
	
	@SuppressLint("SetJavaScriptEnabled")
	public page_w(Context c,String h)
	{ 
		http=h;
		context = c;
		inflater = LayoutInflater.from(context);
		v= Read_XML(R.layout.web);
		webhh=new page_w_hh(this);
		web=(WebView)v.findViewById(R.id.web);
		 web.setBackgroundColor(0xffffffff);
		 web.getSettings().setSupportZoom(true);
		 web.getSettings().setJavaScriptEnabled(true);
		 web.addJavascriptInterface(new webjs(), "luban");
		 web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		 web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		 // Called after the white background above, so the view ends up transparent.
		 web.setBackgroundColor(0);
		 web.setWebViewClient(new WebViewClient(){
			@Override    
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   //本站的页面在本浏览器中打开；其他网站交给系统浏览器，不能调用luban
				if (url.startsWith(Session.HOST)) view.loadUrl(url);
				else context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			   return true;
			 }
		 });
		 // Loading starts before the network check, so with no network the page still tries to
		 // load while tag 1 shows the toast and closes the waiting indicator.
		 web.loadUrl(http); 
		 
		 ConnectivityManager cManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info=cManager.getActiveNetworkInfo();
		 if (info==null||info.isAvailable()==false) {  
				String  txt = "网络未连接"; 
				webhh.sendMessage(webhh.obtainMessage(1,txt));  
		 }
	}
	
	 /**
	  * Posted through web.post so the javascript: load runs on the WebView's thread even when it
	  * is called from the bridge thread by getnt. The phone and id are placed between single
	  * quotes exactly as they are.
	  */
	 public void setnt()
	 {
		 web.post(new Runnable()  
		    {  
		        @Override  
		        public void run()  
		        {  
		        		 web.loadUrl("javascript:setnt('" + Session.USERTEL + "','" +   Session.USERID+ "')");  
		        }  
		    });  
	 }
	 
	 /**
	  * Calls the page's own loadface function, using the same post-to-view route as setnt.
	  */
	 public void readface()
	 {
		 web.post(new Runnable()  
		    {  
		        @Override  
		        public void run()  
		        {  
		        		 web.loadUrl("javascript:loadface()");  
		        }  
		    });  
	 }
	
	 public View get_v(){
		 v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return  v;
	 }
	 
	private View Read_XML(int  ID)
	 {
		  View o = inflater.inflate(ID,null);
		  return  o;
	 }
	 
	private static class page_w_hh extends Handler {
			private final WeakReference<page_w> lp_list;
			
			public page_w_hh(page_w k)
			{
				lp_list = new WeakReference<page_w>(k);
			}
			@Override
	        public void handleMessage(Message msg) {
				page_w ka = lp_list.get();
				if(ka!=null)
				{
					int  tag = msg.what;
					String txt = (String)msg.obj;
					
					if(tag != 18)
					{
						((Wc_Activity2)ka.context).Closs_Wint();
					}
					
					// Tags come from the bridge and the constructor: 1 shows the given text, 2
					// from loadend reveals the view, 29 from opgc2 calls Open_gc2, and 88 from zx
					// opens the exit confirmation.
					if(tag == 1)
					{
						Toast.makeText(ka.context, txt, Toast.LENGTH_SHORT).show();					
					}
					
					else if(tag == 2)
					{
						ka.web.setVisibility(View.VISIBLE);
					}
					
					else if(tag == 29)
					{
						((Main_layout)ka.context).Open_gc2();  
					}
					
					else if(tag == 28)
					{
						Toast t = Toast.makeText(ka.context, "加载失败……", Toast.LENGTH_SHORT);
						t.show();
					}
					
					else if(tag == 88)
					{
						// Builds the exit confirmation text, opens it as a dialog on Main_layout
						// and records "zx" in its tag.
						TextView v = new TextView(ka.context);
						v.setText("确定要退出系统吗？");
						v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						v.setGravity(Gravity.CENTER);
						v.setTextSize(16);
						((Main_layout)ka.context).Open_dhk(v,"确定", "取消");
						((Main_layout)ka.context).tag = "zx";
					}
				 }
			}
	}
		
	
	/**
	 * Methods the page reaches as window.luban; UI changes go through webhh rather than touching
	 * views directly.
	 */
	private final class webjs {  //内嵌js类
		  
		        @JavascriptInterface
		        public void alert(String  message) {
		            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		        }
		        
		        @JavascriptInterface
		        public void loadend()
		        {    	
		        	webhh.sendMessage(webhh.obtainMessage(2));
		        }
		        
		        @JavascriptInterface
		        public void opgc2()
		        {
		        	webhh.sendMessage(webhh.obtainMessage(29));
		        }       
		        
		        /**
		         * Returns the id to the page directly as the call's return value, with no message
		         * round trip.
		         */
		        @JavascriptInterface
		        public String  getid()
		        {
		        	return Session.USERID;
		        }
		        
		        @JavascriptInterface
		        public void getnt()
		        {    	
		        	// The page gets the phone number and id back through its own setnt function,
		        	// not as a return value.
		        	setnt();
		        }
		        
		        @JavascriptInterface
		        public void  to_repass()
		        {
		        	Intent intent = new Intent();
		            intent.setClass(context, re_pass.class);
		            context.startActivity(intent);
		        } 
		        
		        @JavascriptInterface
		        public void  gy()
		        {
		        	Intent intent = new Intent();
		            intent.setClass(context, gywm.class);
		            context.startActivity(intent);
		        } 
		        
		        @JavascriptInterface
		        public void go_to(String url,String tit,String top){
		        	Intent intent = new Intent();
		            // As in page_index, the url must already carry a query, because "&id=…&dev=a"
		            // is appended to it.
		            intent.putExtra("http", Session.HOST+"/"+url+"&id="+Session.USERID+"&dev=a");
		            intent.putExtra("tit", tit);
		            intent.putExtra("top", top);
		            intent.setClass(context, web_layout.class);
		            ((Activity) context).startActivityForResult(intent, 1000);
		        }
		        
		        /**
		         * Unlike page_index's go_to_nb, this one starts web_layout_nb for a result with
		         * request code 1000, so the context must be an Activity.
		         */
		        @JavascriptInterface
		        public void go_to_nb(String url,String tit,String top){
		        	Intent intent = new Intent();
		            intent.putExtra("http", url);
		            intent.putExtra("tit", tit);
		            intent.putExtra("top", top);
		            intent.setClass(context, web_layout_nb.class);
		            ((Activity) context).startActivityForResult(intent, 1000);
		        }
		        
		        @JavascriptInterface
		        public void zx()
		        {    	
		        	// Only asks for the confirmation dialog; nothing is logged out here.
		        	webhh.sendMessage(webhh.obtainMessage(88));
		        }
		    }

}
