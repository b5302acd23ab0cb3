/*
 * init_main builds the home page, selects menu 1 and starts Ts_server. set_page shows the home
 * view for index 1; any other index builds a fresh page_w on the server page listed in PAGES.
 */
package com.quatazo.lb2;

import android.content.Intent;

import com.quatazo.lbservice.Ts_server;
import com.quatazo.page.page_index;
import com.quatazo.page.page_w;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity2;

/**
 * 主界面：1 首页（page_index），2-5 服务器上的工匠页面（page_w）。
 */
public class Main_layout extends Wc_Activity2 {
	private page_index page_index;
	private page_w page_w;
	// 2-5 号菜单的工匠页面
	private static final String[] PAGES = { "", "", "worker_job", "worker_order", "worker_kf", "worker_my" };

	@Override
	protected void init_main() {
		page_index = new page_index(this);
		Set_meun_index(1);
		startService(new Intent(this, Ts_server.class));
	}

	@Override
	protected void set_page(int in) {
		if (in == 1) {
			Set_main_layout_menu(page_index.get_v());
			return;
		}
		// For in = 3 the URL is HOST + "//lb/worker_order.jsp?dev=a". An index above 5 throws
		// ArrayIndexOutOfBoundsException.
		page_w = new page_w(this, Session.HOST + "//lb/" + PAGES[in] + ".jsp?dev=a");
		Set_main_layout_menu(page_w.get_v());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从打开的页面返回后刷新当前显示的页面
		if (requestCode == 1000 && nowindex != 1 && page_w != null) {
			// Reloads only when request code 1000 returns while a menu other than 1 is shown and a
			// worker page has been built.
			page_w.readface();
		}
	}
}
