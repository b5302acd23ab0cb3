/*
 * Builds the home view from two WebViews: w2 shows the bundled index.html while w1 loads the
 * remote worker index hidden behind it. w1 becomes visible only when its page calls
 * luban.loadend(), which reaches page_index_hh as tag 2. Each loadurl also starts web_th, which
 * checks the network and the URL's HTTP status and posts tag 18, 28 or 1. The handler casts
 * context to Wc_Activity2 and go_to casts it to Activity, so the context passed in must be an
 * activity of that kind.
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
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.utils.Log;
import com.quatazo.lb2.R;
import com.quatazo.lb2.web_layout;
import com.quatazo.lb2.web_layout_nb;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity2;
import com.quatazo.web.Url_jc;

import java.lang.ref.WeakReference;

public class page_index {
	private Context context;  
	private LayoutInflater inflater;
	/**
	 * Created in the constructor with no Looper argument, so the constructor must run on a thread
	 * that has a Looper, normally the UI thread.
	 */
	private page_index_hh webhh;
	public WebView w1;
	public WebView w2;
	private View v;
	/**
	 * URL of the latest loadurl call; web_th reads it to check the status.
	 */
	private String http;
	
	 @SuppressLint("SetJavaScriptEnabled")
	public page_index(Context c)
	{
		context = c;
		 
		 inflater = LayoutInflater.from(context);
		 v= Read_XML(R.layout.index_layout);
		 webhh = new page_index_hh(this);
		 
		 w1 = (WebView) v.findViewById(R.id.w1);
		 w2 = (WebView) v.findViewById(R.id.w2);
		 
		 w1.setBackgroundColor(0xffffffff);
		 w1.getSettings().setJavaScriptEnabled(true);
		 // Exposes webjs to the pages in w1 as the JavaScript object "luban".
		 w1.addJavascriptInterface(new webjs(), "luban");
		 w1.getSettings().setPluginState(WebSettings.PluginState.ON);
		 w1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		 w1.setWebChromeClient(new WebChromeClient());
		 w1.getSettings().setAppCacheEnabled(true);
		 w1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		 
		 // Returning true stops the WebView from navigating by itself: URLs under Session.HOST are
		 // loaded here with the bridge still attached, and all others go to an external app via
		 // ACTION_VIEW.
		 w1.setWebViewClient(new WebViewClient(){
			@Override    
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   //本站的页面在本浏览器中打开；其他网站交给系统浏览器，不能调用luban
				if (url.startsWith(Session.HOST)) view.loadUrl(url);
				else context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			   return true;
			 }
		 });
		 // Kept hidden until its page calls loadend, so w2's local page shows meanwhile.
		 w1.setVisibility(View.INVISIBLE);
		 
		 w2.getSettings().setJavaScriptEnabled(true);
		 // w2 gets its own webjs instance, so its local page can use the same luban calls.
		 w2.addJavascriptInterface(new webjs(), "luban");
		 w2.getSettings().setPluginState(WebSettings.PluginState.ON);
		 w2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		 w2.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		 w2.loadUrl("file:///android_asset/index.html");
		 // Starts the first remote load as soon as the object is built.
		 loadurl(Session.HOST+"//lb/worker_index.jsp?dev=a");
	 }
	
	 public void loadurl(String url)
	 {
		 w1.loadUrl("");
		 http= url;
		 // Hidden again on every reload; only tag 2 from loadend shows it.
		 w1.setVisibility(View.INVISIBLE);
		 w1.loadUrl(http);
		 // Each call starts a new checker thread, and earlier ones are not stopped.
		 new web_th().start();
	 }
	
	 public View get_v(){
		 v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return  v;
	 }
	 
	/**
	 * Inflating with a null parent drops the root's layout params, which is why get_v sets
	 * MATCH_PARENT explicitly.
	 */
	private View Read_XML(int  ID)
	 {
		  View o = inflater.inflate(ID,null);
		  return  o;
	 }
	 
	private static class page_index_hh extends Handler {
			private final WeakReference<page_index> lp_list;
			
			public page_index_hh(page_index k)
			{
				lp_list = new WeakReference<page_index>(k);
			}
			@Override
	        public void handleMessage(Message msg) {
				page_index ka = lp_list.get();
				if(ka!=null)
				{
					int  tag = msg.what;
					String txt = (String)msg.obj;
					
					// Tag 18 means the status check passed, so the waiting indicator stays up
					// until the page's loadend sends tag 2; every other tag closes it right away.
					if(tag != 18)
					{
						((Wc_Activity2)ka.context).Closs_Wint();
					}
					
					if(tag == 1)
					{
						Toast.makeText(ka.context, txt, Toast.LENGTH_SHORT).show();					
					}
					
					else if(tag == 2)
					{
						ka.w1.setVisibility(View.VISIBLE);
					}
					
					else if(tag == 28)
					{
						Toast t = Toast.makeText(ka.context, "加载失败……", Toast.LENGTH_SHORT);
						t.show();
					}
				 }
			}
	}
	 
	protected class web_th extends Thread
	{
		@Override
		public void run() {
			 ConnectivityManager cManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo info=cManager.getActiveNetworkInfo();
			 if (info!=null&&info.isAvailable()) {  
				 // Only status 200 counts as success; a 404 or a redirect status such as 302 posts
				 // tag 28, which shows the load-failed toast.
				 if(Url_jc.getStatusCode(http)==200)
					{
						Log.e(http);
						webhh.sendMessage(webhh.obtainMessage(18));  
					}
					else
					{
						webhh.sendMessage(webhh.obtainMessage(28));  
					}
			 }
			 else
			 {
				String  txt = "网络未连接"; 
				webhh.sendMessage(webhh.obtainMessage(1,txt));  
			 }
		}
	}
	 
	/**
	 * JavaScript bridge shared by both WebViews. Page-driven view changes go through webhh so they
	 * run on the handler's thread.
	 */
	private final class webjs {  //内嵌js类

		        @JavascriptInterface
		        public void alert(String  message) {
		            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		        }
		        
		        @JavascriptInterface
		        public void end()
		        {    	
		        	 
		        }
		        
		        @JavascriptInterface
		        public void loadend()
		        {    	
		        	webhh.sendMessage(webhh.obtainMessage(2));
		        }

		        @JavascriptInterface
		        public void go_to(String url,String tit,String top){
		        	Intent intent = new Intent();
		            // Appends "&id=…&dev=a", so the url is expected to already carry a query:
		            // "a.jsp?x=1" becomes HOST/a.jsp?x=1&id=<USERID>&dev=a.
		            intent.putExtra("http", Session.HOST+"/"+url+"&id="+Session.USERID+"&dev=a");
		            intent.putExtra("tit", tit);
		            intent.putExtra("top", top);
		            intent.setClass(context, web_layout.class);
		            ((Activity) context).startActivityForResult(intent, 1000);
		        }
		        
		        @JavascriptInterface
		        public void go_to_nb(String url,String tit,String top){
		        	Intent intent = new Intent();
		            // Unlike go_to, the url is passed as given, with no host prefix or user id,
		            // and the activity is started without a result request.
		            intent.putExtra("http", url);
		            intent.putExtra("tit", tit);
		            intent.putExtra("top", top);
		            intent.setClass(context, web_layout_nb.class);
		            context.startActivity(intent);
		        }
		    }
}
