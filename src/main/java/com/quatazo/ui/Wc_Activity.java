/*
 * onCreate inflates the shared frame, looks up its views, wires the clicks, and only then calls
 * init_gb, so subclasses can use every helper there. The back button and the back key both go
 * through black, which finishes by default. The overlays switch by visibility:
 * Open_Wint/Closs_Wint for waiting, Open_dhk/Close_dhk for a dialog whose two buttons call
 * dhk_l_onc and dhk_r_onc, and Open_gc2/Closs_gc2 for a list filled by Add_btn.
 */
package com.quatazo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.lb2.R;

/**
 * 所有页面的基类：标题栏（返回、标题）、内容区，以及三个叠在上面的层：等待、对话框、选择列表。
 */
public abstract class Wc_Activity extends Activity {
	public String tag = "exit";

	private TextView wc_black, wc_tit, wc_dhk_l, wc_dhk_r;
	private LinearLayout wc_main, wc_wint, wc_dhk, wc_dhk_v, wc_gc2, wc_gc2_l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wc_layout);
		wc_black = (TextView) findViewById(R.id.wc_black);
		wc_tit = (TextView) findViewById(R.id.wc_tit);
		wc_main = (LinearLayout) findViewById(R.id.wc_main);
		wc_wint = (LinearLayout) findViewById(R.id.wc_wint);
		wc_dhk = (LinearLayout) findViewById(R.id.wc_dhk);
		wc_dhk_v = (LinearLayout) findViewById(R.id.wc_dhk_v);
		wc_dhk_l = (TextView) findViewById(R.id.wc_dhk_l);
		wc_dhk_r = (TextView) findViewById(R.id.wc_dhk_r);
		wc_gc2 = (LinearLayout) findViewById(R.id.wc_gc2);
		wc_gc2_l = (LinearLayout) findViewById(R.id.wc_gc2_l);
		wc_black.setOnClickListener(_wc_click);
		wc_dhk_l.setOnClickListener(_wc_click);
		wc_dhk_r.setOnClickListener(_wc_click);
		wc_gc2.setOnClickListener(_wc_click);
		// Runs after every view field is assigned; a helper called any earlier would hit null
		// fields.
		init_gb();
	}

	private View.OnClickListener _wc_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wc_black:
				black();
				break;
			case R.id.wc_dhk_l:
				dhk_l_onc();
				break;
			case R.id.wc_dhk_r:
				dhk_r_onc();
				break;
			// Tapping the list layer outside its items closes it.
			case R.id.wc_gc2:
				Closs_gc2();
				break;
			}
		}
	};

	protected abstract void init_gb();

	protected abstract void dhk_l_onc();

	protected abstract void dhk_r_onc();

	/**
	 * Overriding this changes both the back button and the back key.
	 */
	protected void black() {
		finish();
	}

	@Override
	public void onBackPressed() {
		black();
	}

	public void Set_tit_txt(String txt) {
		wc_tit.setText(txt);
	}

	public void Set_Main_info(int layout) {
		// Any earlier content is removed, so each call shows one layout.
		wc_main.removeAllViews();
		View v = Read_XML(layout);
		// Inflating without a parent drops the root's XML layout params, so full size is set here.
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		wc_main.addView(v);
	}

	public View Read_XML(int id) {
		return getLayoutInflater().inflate(id, null);
	}

	public void Add_btn(View v) {
		// Buttons accumulate across calls; nothing here clears the list.
		wc_gc2_l.addView(v);
	}

	public void Open_gc2() {
		wc_gc2.setVisibility(View.VISIBLE);
	}

	public void Closs_gc2() {
		wc_gc2.setVisibility(View.GONE);
	}

	public void Open_Wint() {
		wc_wint.setVisibility(View.VISIBLE);
	}

	public void Closs_Wint() {
		wc_wint.setVisibility(View.GONE);
	}

	public void Open_dhk(View v, String left, String right) {
		// The dialog shows only the view passed last.
		wc_dhk_v.removeAllViews();
		wc_dhk_v.addView(v);
		wc_dhk_l.setText(left);
		wc_dhk_r.setText(right);
		wc_dhk.setVisibility(View.VISIBLE);
	}

	public void Close_dhk() {
		wc_dhk.setVisibility(View.GONE);
	}

	public void Hidden_black_btn() {
		// INVISIBLE keeps the button's space, so the title does not shift.
		wc_black.setVisibility(View.INVISIBLE);
	}

	/** 清单里的 versionCode */
	public int getVersion() {
		try {
			// Gives 0 when the package lookup throws.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
