/*
 * Shows the about layout and fills gywm_bb with the package versionName and the versionCode from
 * getVersion.
 */
package com.quatazo.lb2;

import android.widget.TextView;

import com.quatazo.ui.Wc_Activity;

/** 关于我们：应用名称和版本 */
public class gywm extends Wc_Activity {

	@Override
	protected void init_gb() {
		Set_tit_txt("关于我们");
		Set_Main_info(R.layout.gywm);
		String name = "";
		try {
			// If the lookup throws, the name stays empty and only the code appears.
			name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.gywm_bb)).setText("版本 " + name + "（" + getVersion() + "）");
	}

	@Override
	protected void dhk_l_onc() {

	}

	@Override
	protected void dhk_r_onc() {

	}
}
