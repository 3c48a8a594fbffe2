/*
 * Main tabbed screen with five fragments, each added once into main_viewArea and switched by
 * show/hide rather than replacement, so each keeps its state. tabIds, events, tabs and fragments
 * are parallel arrays indexed by tab position. select highlights the chosen tab, shows its
 * fragment and posts an EventBus message when that tab has one. checkVersion offers an update when
 * the launch intent carries "appUrl".
 */
package cn.dalmerix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.dalmerix.entity.EvenbusMsg;
import cn.dalmerix.fragment.FriendsFragment;
import cn.dalmerix.fragment.MainT1Fragment;
import cn.dalmerix.fragment.MainT2Fragment;
import cn.dalmerix.fragment.MainT3Fragment;
import cn.dalmerix.fragment.MainT4Fragment;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.view.CustomDialog;

import de.greenrobot.event.EventBus;

/**
 * 主界面：首页、收款、营销圈、分享、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static MainActivity mActivity;

	private int[] tabIds = { R.id.main_t1_layout, R.id.main_t2_layout, R.id.shequ_layout,
			R.id.main_t3_layout, R.id.main_t4_layout };
	/**
	 * null means no event is posted; selecting index 3, for example, posts "2".
	 */
	private String[] events = { "1", "0", null, "2", null };	//切换时通知页面刷新
	private View[] tabs = new View[5];
	/**
	 * The order must match tabIds, since both are indexed by the same tab position.
	 */
	private Fragment[] fragments = { new MainT1Fragment(), new MainT2Fragment(),
			new FriendsFragment(Constants.server_host + Constants.server_queryArtInfo_url, Constants.server_agent_id,
					CommUtil.getRootFilePath() + "dalmerix/", "营销圈", Color.parseColor("#F99D3A"), Color.WHITE, false),
			new MainT3Fragment(), new MainT4Fragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		mActivity = this;
		setContentView(R.layout.activity_main);
		init();
		checkVersion();
	}

	private void init() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = findViewById(tabIds[i]);
			tabs[i].setOnClickListener(this);
			// All fragments are added in one transaction, and select then hides all but one.
			ft.add(R.id.main_viewArea, fragments[i]);
		}
		ft.commit();
		// Runs after the add is committed; shows tab 0, hides the rest and posts "1".
		select(0);
	}

	//有新版本时提示更新
	private void checkVersion() {
		final String appUrl = getIntent().getStringExtra("appUrl");
		if (appUrl == null) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("发现新版本，是否更新？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
			}
		});
		// When "needUpate" is "Y" no cancel button is added, and setCancelable(false) blocks Back,
		// so update is the only choice.
		if (!"Y".equals(getIntent().getStringExtra("needUpate"))) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		CustomDialog updateDialog = builder.create();
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	private void select(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			((TextView) ((android.view.ViewGroup) tabs[i]).getChildAt(0))
					.setTextColor(i == index ? Color.parseColor("#FF6600") : Color.parseColor("#666666"));
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		if (events[index] != null) {
			EventBus.getDefault().post(new EvenbusMsg(events[index]));
		}
	}

	/**
	 * 新手引导第4至6步所指的底部按钮
	 */
	public View setHightView(int count) {
		switch (count) {
		case 4:
			return tabs[2];
		case 5:
			return tabs[3];
		case 6:
			return tabs[4];
		default:
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				select(i);
			}
		}
	}
}
