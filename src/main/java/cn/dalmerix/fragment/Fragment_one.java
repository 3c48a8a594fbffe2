/*
 * Builds a home-screen tab of eight tappable panels and sends each tap to a screen chosen by the
 * panel's view id. Four panels open native activities. The other four open WebViewActivity with a
 * "url" extra and a "title" extra. That URL joins the server host, the external-system login path,
 * the agent id, the merchant id and a per-service extSysId. The merchant id is read from the
 * "mcpos" preferences only once, when the view is created, so later changes to it are not seen
 * until the view is rebuilt.
 */
package cn.dalmerix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.dalmerix.CreditCardActivity;
import cn.dalmerix.MainActivity;
import cn.dalmerix.MyToZhuanZhangActivity;
import cn.dalmerix.R;
import cn.dalmerix.RebateOutActivity;
import cn.dalmerix.StatisticsActivity;
import cn.dalmerix.WebViewActivity;
import cn.dalmerix.util.Constants;

public class Fragment_one extends Fragment implements OnClickListener {

	private View t1Layout;
	private View yue_layout,fanyong_layout,xykbl_layout,
			xykhk_layout,qianbaohz_layout,caipiao_layout,
			glj_layout,rnd_layout;
	/**
	 * Shared scratch field; each web case overwrites it before use, so no value carries over
	 * between taps.
	 */
	private String url;
	private SharedPreferences sp;
	private String merId;
	private Activity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		t1Layout = inflater.inflate(R.layout.mian_fg_one, container, false);
		// The cast throws ClassCastException if this fragment is hosted by any activity other than
		// MainActivity.
		mainActivity = (MainActivity) getActivity();
		init(t1Layout);
		return t1Layout;
	}

	private void init(View t1Layout) {
		// A missing "merId" key yields "", and the web URLs then carry an empty merId parameter.
		sp = getActivity().getSharedPreferences("mcpos", Context.MODE_PRIVATE);
		merId = sp.getString("merId", "");
		yue_layout = t1Layout.findViewById(R.id.yue_layout);
		fanyong_layout = t1Layout.findViewById(R.id.fanyong_layout);
		xykbl_layout = t1Layout.findViewById(R.id.xykbl_layout);
		xykhk_layout = t1Layout.findViewById(R.id.xykhk_layout);
		qianbaohz_layout = t1Layout.findViewById(R.id.qianbaohz_layout);
		caipiao_layout = t1Layout.findViewById(R.id.caipiao_layout);
		glj_layout = t1Layout.findViewById(R.id.glj_layout);
		rnd_layout = t1Layout.findViewById(R.id.rnd_layout);

		// All eight panels share this one listener; onClick tells them apart by view id.
		yue_layout.setOnClickListener(this);
		fanyong_layout.setOnClickListener(this);
		xykbl_layout.setOnClickListener(this);
		xykhk_layout.setOnClickListener(this);
		qianbaohz_layout.setOnClickListener(this);
		caipiao_layout.setOnClickListener(this);
		glj_layout.setOnClickListener(this);
		rnd_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any exception thrown while building or starting an intent, such as
		// ActivityNotFoundException, is printed and the tap does nothing.
		try {
			switch (v.getId()) {
			case R.id.fanyong_layout:
				// 用户返佣
				Intent i2 = new Intent(mainActivity, RebateOutActivity.class);
				// Launched through the activity rather than the fragment; for a plain start with
				// no result requested, both open the same screen.
				mainActivity.startActivity(i2);
				break;
			case R.id.yue_layout:
				// 统计
				Intent i = new Intent(mainActivity, StatisticsActivity.class);
				startActivity(i);
				break;
			case R.id.rnd_layout:
				// 任你贷
				Intent i3 = new Intent(mainActivity, WebViewActivity.class);
				// For extSysId "0007" the result is host + login path + "?agentId=<agent
				// id>&merId=<merId>&extSysId=0007". The values are appended exactly as held, with
				// no encoding applied.
				url = Constants.server_host
						+ Constants.server_extSysLogin_url + "?agentId="
						+ Constants.server_agent_id + "&merId=" + merId
						+ "&extSysId=" + "0007";
				i3.putExtra("url", url);
				i3.putExtra("title", "任你贷");
				startActivity(i3);
				break;
			case R.id.xykhk_layout:
				// 信用卡还款
				Intent i1 = new Intent(mainActivity, WebViewActivity.class);
				url = Constants.server_host
						+ Constants.server_extSysLogin_url + "?agentId="
						+ Constants.server_agent_id + "&merId=" + merId
						+ "&extSysId=" + "0012";
				i1.putExtra("url", url);
				i1.putExtra("title", "信用卡还款");
				startActivity(i1);
				break;
			case R.id.glj_layout:
				// 鼓励金
				Intent i4 = new Intent(mainActivity, WebViewActivity.class);
				url = Constants.server_host
						+ Constants.server_extSysLogin_url + "?agentId="
						+ Constants.server_agent_id + "&merId=" + merId
						+ "&extSysId=" + "0040";
				i4.putExtra("url", url);
				i4.putExtra("title", "鼓励金");
				startActivity(i4);
				break;
			case R.id.qianbaohz_layout:
				// 钱包转账
				Intent i5 = new Intent(mainActivity,
						MyToZhuanZhangActivity.class);
				startActivity(i5);
				break;
			case R.id.xykbl_layout:
				// 信用卡办理
				Intent i6 = new Intent(mainActivity, CreditCardActivity.class);
				startActivity(i6);
				break;
			case R.id.caipiao_layout:
				// 彩票
				Intent i7 = new Intent(mainActivity, WebViewActivity.class);

				// Unlike the other web entries, this one also sends appType=android, the client
				// mode constant and a fixed package name.
				url = Constants.server_host
						+ Constants.server_extSysLogin_url + "?agentId="
						+ Constants.server_agent_id + "&merId=" + merId
						+ "&extSysId=" + "0032" + "&appType=" + "android"
						+ "&clientModel=" + Constants.CLIENTMODE
						+ "&packName=" + "cn.mcpos";
				i7.putExtra("title", "彩票");
				i7.putExtra("url", url);
				startActivity(i7);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
