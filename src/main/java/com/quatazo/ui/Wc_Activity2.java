/*
 * Abstract activity base that adds a five-button bottom menu and a swappable content area on top
 * of Wc_Activity. init_gb inflates the menu layout, wires every button to one shared listener,
 * lets the subclass build its screen through init_main, and then starts a background network-check
 * thread. A button tap goes through Set_meun_index, which restyles the old and new buttons, sets
 * the title and hands the index to the subclass's set_page. The inherited tag field decides what
 * the dialog's confirm button does: exit the process, clear stored data and return to login, or
 * open an update page; it then goes back to "exit".
 */
package com.quatazo.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.db.lb_db;
import com.quatazo.lb2.R;
import com.quatazo.lb2.login_layout;
import com.quatazo.order.Read_bbh_th;
import com.quatazo.order.Rread_bbh_handler;

public abstract class Wc_Activity2 extends Wc_Activity{
	/**
	 * Created in init_gb and used only by the "zx" confirm branch, which calls del() before
	 * returning to the login screen.
	 */
	private lb_db db;

	private LinearLayout menu_main_l,menu_btn_1,menu_btn_2,
							menu_btn_3,menu_btn_4,menu_btn_5;
							
	private ImageView img;
	private TextView txt;
	/**
	 * Selected menu item, 1 to 5; 0 means nothing is selected yet, so Set_meun_index has no old
	 * button to restyle.
	 */
	protected int nowindex= 0;
	@Override
	protected void init_gb() {
		db = new lb_db(this);
		Set_Main_info( R.layout.meun_layout);
		menu_main_l = (LinearLayout)findViewById(R.id.menu_main_l);
		menu_btn_1 = (LinearLayout)findViewById(R.id.menu_btn_1);
		menu_btn_2 = (LinearLayout)findViewById(R.id.menu_btn_2);
		menu_btn_3 = (LinearLayout)findViewById(R.id.menu_btn_3);
		menu_btn_4 = (LinearLayout)findViewById(R.id.menu_btn_4);
		menu_btn_5 = (LinearLayout)findViewById(R.id.menu_btn_5);
		
	
		menu_btn_5.setOnClickListener(_wc2_click);
		menu_btn_1.setOnClickListener(_wc2_click);
		menu_btn_2.setOnClickListener(_wc2_click);
		menu_btn_3.setOnClickListener(_wc2_click);
		menu_btn_4.setOnClickListener(_wc2_click);
		Hidden_black_btn();
		init_main();
		
		update();
	}

	/**
	 * The thread's work comes from Read_bbh_th; this class supplies only the network-availability
	 * check and a handler bound to this activity.
	 */
	private void update() {
		Rread_bbh_handler lh = new Rread_bbh_handler(this);
		NetCheckThread t =new NetCheckThread(lh);
		t.start();

	}
	@Override
	protected void black() {
		if("exit".equals(tag)){//判断返回用户是退出|注销|检查更新
			TextView v = new TextView(this);
			v.setText("确定要退出吗？");
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			v.setGravity(Gravity.CENTER);
			v.setTextSize(16);
			Open_dhk(v,"确定","取消");	
		}
	}

	
	protected abstract void init_main();

	@Override
	protected void dhk_l_onc() {//对话框确定按钮
		if("exit".equals(tag)){
			System.exit(0);
		}else if("zx".equals(tag)){
			db.del();
			Intent intent = new Intent();
			intent.setClass(this, login_layout.class);
			startActivity(intent);
			finish();
		}else if("update".equals(tag)){
			Uri uri = Uri.parse("http://update.example/djb/djb_gj.jsp");
			Intent it = new Intent(Intent.ACTION_VIEW,uri); 
			startActivity(it);
		}		
		tag="exit";
	}
	
	@Override
	protected void dhk_r_onc() {//对话框取消按钮
		tag="exit";
		Close_dhk();
	}
	
	/**
	 * Maps each button id to index 1 to 5; tapping the item that is already selected does nothing,
	 * so set_page is not run again for the same page.
	 */
	protected View.OnClickListener _wc2_click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.menu_btn_1:
				if(1!=nowindex){
					Set_meun_index(1);
				}
			break;
			case R.id.menu_btn_2:
				if(2!=nowindex){
					Set_meun_index(2);
				}
			break;
			case R.id.menu_btn_3:
				if(3!=nowindex){
					Set_meun_index(3);
				}
			break;
			case R.id.menu_btn_4:
				if(4!=nowindex){
					Set_meun_index(4);
				}
			break;
			case R.id.menu_btn_5:
				if(5!=nowindex){
					Set_meun_index(5);
				}
			break;
			}
		}	
	};
	
	/**
	 * in must be 1 to 5; each button must hold an ImageView at child 0 and a TextView at child 1.
	 * Example: nowindex 2, in 4 gives menu_btn_2 menu2_off and grey text, sets nowindex to 4,
	 * gives menu_btn_4 menu4_on and gold text, sets its title, then calls set_page(4).
	 */
	public void Set_meun_index(int in){//切换底部菜单选中项
		if(nowindex!=0){
			switch (nowindex) {
			case 1:
				img = (ImageView)menu_btn_1.getChildAt(0);
				txt = (TextView)menu_btn_1.getChildAt(1);
				img.setImageResource(R.drawable.menu1_off);
				break;
			case 2:
				img = (ImageView)menu_btn_2.getChildAt(0);
				txt = (TextView)menu_btn_2.getChildAt(1);
				img.setImageResource(R.drawable.menu2_off);
				break;
			case 3:
				img = (ImageView)menu_btn_3.getChildAt(0);
				txt = (TextView)menu_btn_3.getChildAt(1);
				img.setImageResource(R.drawable.menu3_off);
				break;
			case 4:
				img = (ImageView)menu_btn_4.getChildAt(0);
				txt = (TextView)menu_btn_4.getChildAt(1);
				img.setImageResource(R.drawable.menu4_off);
				break;
			case 5:
				img = (ImageView)menu_btn_5.getChildAt(0);
				txt = (TextView)menu_btn_5.getChildAt(1);
				img.setImageResource(R.drawable.menu5_off);
				break;
			}
			// Applies to the text view that the switch above picked for the previous item.
			txt.setTextColor(0xff878787);
		}		
		// Updated before set_page runs, so the subclass already sees the new index.
		nowindex = in;
		switch (in) {
		case 1:
			img = (ImageView)menu_btn_1.getChildAt(0);
			txt = (TextView)menu_btn_1.getChildAt(1);
			img.setImageResource(R.drawable.menu1_on);
			Set_tit_txt("首页");
			break;
		case 2:
			img = (ImageView)menu_btn_2.getChildAt(0);
			txt = (TextView)menu_btn_2.getChildAt(1);
			img.setImageResource(R.drawable.menu2_on);
			Set_tit_txt("找活干");
			break;
		case 3:
			img = (ImageView)menu_btn_3.getChildAt(0);
			txt = (TextView)menu_btn_3.getChildAt(1);
			img.setImageResource(R.drawable.menu3_on);
			Set_tit_txt("订单");
			break;
		case 4:
			img = (ImageView)menu_btn_4.getChildAt(0);
			txt = (TextView)menu_btn_4.getChildAt(1);
			img.setImageResource(R.drawable.menu4_on);
			Set_tit_txt("客服");
			break;
		case 5:
			img = (ImageView)menu_btn_5.getChildAt(0);
			txt = (TextView)menu_btn_5.getChildAt(1);
			img.setImageResource(R.drawable.menu5_on);
			Set_tit_txt("我的");
			break;
		}
		txt.setTextColor(0xffD7A743);
		
		set_page(in);
	}
	protected abstract void set_page(int in);
	
	/**
	 * Adds the inflated view to whatever is already in the content area; the View overload below
	 * clears the area first.
	 */
	protected void Set_main_layout_menu(int id) {
		View v = Read_XML(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		v.setLayoutParams(params);
		menu_main_l.addView(v);		
	}
	protected void Set_main_layout_menu(View v) {
		menu_main_l.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		v.setLayoutParams(params);
		menu_main_l.addView(v);		
	}
	
	
	private class  NetCheckThread extends Read_bbh_th{
		public NetCheckThread(Rread_bbh_handler handler) {
			// lh is a field of Read_bbh_th; the thread reports through this handler.
			lh =handler;
		}
		@Override
		protected boolean read_net_type(){
			// getActiveNetworkInfo gives null when no network is active, so true needs a present
			// and available network.
			ConnectivityManager cManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info=cManager.getActiveNetworkInfo();
			if(info!=null&&info.isAvailable()){
				return true;
			}
			return false;
		}
	}
}
