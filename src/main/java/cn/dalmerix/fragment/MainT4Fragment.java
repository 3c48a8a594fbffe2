/*
 * Builds the "me" tab: it inflates the tab's layout, fills in the merchant name and login id from
 * the app's private "mcpos" preferences, and makes each row in rowIds open its own screen.
 * onCreateView registers this fragment as the click listener for every id in rowIds. onClick then
 * maps the clicked view's id to the activity it starts.
 */
package cn.dalmerix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalmerix.CardManagerActivity;
import cn.dalmerix.CreditCardManagerActivity;
import cn.dalmerix.ModifyTransPwdActivity;
import cn.dalmerix.MoreActivity;
import cn.dalmerix.MyCertificationActivity;
import cn.dalmerix.MyMerchantsActivity;
import cn.dalmerix.R;
import cn.dalmerix.UpgradeActivity;

/**
 * 我的
 */
public class MainT4Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Every id here must exist in main_t4_layout, because onCreateView calls setOnClickListener on
	 * each findViewById result; an id with no case in onClick would be clickable but do nothing.
	 */
	private int[] rowIds = { R.id.woderz_layout, R.id.jiesuangl_layout, R.id.xinyongangl_layout, R.id.mimagl_layout,
			R.id.main_t2_tuiguang, R.id.main_tuiguangshengji, R.id.zhuanzhang_layout };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View t4Layout = inflater.inflate(R.layout.main_t4_layout, container, false);
		// A missing key yields the default passed to getString, so the label shows blank rather
		// than failing.
		SharedPreferences sp = getActivity().getSharedPreferences("mcpos", Context.MODE_PRIVATE);
		((TextView) t4Layout.findViewById(R.id.main_t3_mer_name)).setText(sp.getString("merName", ""));
		((TextView) t4Layout.findViewById(R.id.main_t3_login_id)).setText(sp.getString("loginId", ""));
		for (int id : rowIds) {
			t4Layout.findViewById(id).setOnClickListener(this);
		}
		return t4Layout;
	}

	@Override
	public void onClick(View v) {
		// Each case starts a new activity on top of this one with a bare intent; no extras are
		// passed, and the fragment stays.
		switch (v.getId()) {
		case R.id.woderz_layout:
			startActivity(new Intent(getActivity(), MyCertificationActivity.class));
			break;
		case R.id.jiesuangl_layout:
			startActivity(new Intent(getActivity(), CardManagerActivity.class));
			break;
		case R.id.xinyongangl_layout:
			startActivity(new Intent(getActivity(), CreditCardManagerActivity.class));
			break;
		case R.id.mimagl_layout:
			startActivity(new Intent(getActivity(), ModifyTransPwdActivity.class));
			break;
		case R.id.main_t2_tuiguang:
			startActivity(new Intent(getActivity(), MyMerchantsActivity.class));
			break;
		case R.id.main_tuiguangshengji:
			startActivity(new Intent(getActivity(), UpgradeActivity.class));
			break;
		case R.id.zhuanzhang_layout:
			startActivity(new Intent(getActivity(), MoreActivity.class));
			break;
		}
	}
}
