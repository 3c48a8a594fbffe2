/*
 * Shows a referral summary for the merchant id saved in preferences. init reads the id, wires the
 * tier tabs and starts LoadTask. Its background step makes one statistics request and four
 * member-list requests (merType A to D), filling shared fields that onPostExecute and onClick
 * later read on the UI thread. onPostExecute turns the statistics rows into per-tier direct and
 * indirect counts and shows the ordinary tier first. Each tab click then swaps the labels and
 * builds a new MyAdapter over that tier's list. Each request has its own catch, so one failed tier
 * leaves its list empty and its count at zero.
 */
package cn.dalmerix;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.entity.MemberBean;
import cn.dalmerix.entity.StatisticsBean;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyReferrals extends BaseActivity implements View.OnClickListener {

	protected ProgressDialog dialog;

	private SharedPreferences sp;
	private String merId;
	private TextView tv_amount;// 推广总人数
	private TextView tv_ordinary;// 直推普通
	private TextView tv_gold;// 直推黄金

	private TextView tv_diamond;// 直推钻石

	private TextView tv_crown;// 直推皇冠
	private TextView tv_direct_count;// 直推人数
	private TextView tv_direct_isAuthentication;// 实名认证
	private TextView tv_indirect_count;// 间推人数
	private TextView tv_date;// 当前日期
	private Button btn_back;
	private ListView list_zhitui;
	/**
	 * Count of members in each direct tier list whose trimmed merStat is "S". doInBackground fills
	 * them, and they are shown as the verified count for the selected tab.
	 */
	private int norCount = 0;
	private int goldCount = 0;
	private int deamnCount = 0;
	private int crownCount = 0;
	/**
	 * Per-tier direct (z_) and indirect (j_) headcounts taken from the statistics rows in
	 * onPostExecute. onClick also reads them, so they stay 0 until the load finishes or when no
	 * row matches.
	 */
	private int z_putong = 0;// 直推普通
	private int z_huangjin = 0;
	private int z_zuanshi = 0;
	private int z_huangguan = 0;
	private int j_huangguan = 0;
	private int j_putong = 0;
	private int j_huangjin = 0;
	private int j_zuanshi = 0;
	private String requestUrl = "https://api.payment.example"
			+ "/tools/payapi.ashx?action=Fen_xiang&merid=" + "M0000000000000";
	/**
	 * Replaced by doInBackground and iterated in onPostExecute; if that request or its parsing
	 * throws, the assignment never happens and the list stays empty.
	 */
	private List<StatisticsBean> beans = new ArrayList<StatisticsBean>();
	private List<MemberBean> memberBeans = new ArrayList<MemberBean>();
	/**
	 * One member list per tier, for merType A, B, C and D in that order. Each keeps its initial
	 * empty list when its request throws or its body is exactly "]".
	 */
	private List<MemberBean> DataForNor = new ArrayList<MemberBean>();
	private List<MemberBean> DataForGold = new ArrayList<MemberBean>();
	private List<MemberBean> DataForDeamn = new ArrayList<MemberBean>();
	private List<MemberBean> DataForCrown = new ArrayList<MemberBean>();

	/**
	 * Created during construction on the main thread, so this Handler runs messages there;
	 * doInBackground sends what 1 to get a toast from a worker thread.
	 */
	private Handler hanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				Toast.makeText(MyReferrals.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_referrals);

		dialog = new ProgressDialog(MyReferrals.this,
				android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);
		init();
	}

	// 初始化
	@SuppressLint("SimpleDateFormat")
	private void init() {
		// merId falls back to an empty string when none is saved, and it goes into every request
		// URL as is.
		sp = this.getSharedPreferences("mcpos", MODE_PRIVATE);
		merId = sp.getString("merId", "");
		Log.i("tag", merId);

		tv_amount = (TextView) this.findViewById(R.id.tv_amount);
		tv_ordinary = (TextView) this.findViewById(R.id.tv_ordinary);
		tv_gold = (TextView) this.findViewById(R.id.tv_gold);
		tv_diamond = (TextView) this.findViewById(R.id.tv_diamond);
		tv_crown = (TextView) this.findViewById(R.id.tv_crown);

		tv_direct_count = (TextView) this.findViewById(R.id.tv_direct_count);

		tv_direct_isAuthentication = (TextView) this
				.findViewById(R.id.tv_direct_isAuthentication);
		tv_indirect_count = (TextView) this
				.findViewById(R.id.tv_indirect_count);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		list_zhitui = (ListView) this.findViewById(R.id.list_zhitui);

		// 时间
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
		String date = sfd.format(new Date());
		tv_date.setText(date);

		btn_back.setOnClickListener(this);
		tv_ordinary.setOnClickListener(this);
		// The ordinary tab starts selected because onPostExecute fills the labels and list with
		// ordinary-tier data.
		tv_ordinary.setSelected(true);
		tv_gold.setOnClickListener(this);
		tv_diamond.setOnClickListener(this);
		tv_crown.setOnClickListener(this);

		// Started only after every view is looked up, since onPostExecute and onClick write to
		// them.
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			// Outside touches cannot dismiss this dialog, so it stays until onPostExecute cancels
			// it.
			dialog.setMessage("加载中...");
			dialog.show();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// 统计
			OkHttpClient client = new OkHttpClient();
			try {
				String url = "https://api.payment.example"
						+ "/tools/payapi.ashx?action=Fen_xiang&merid="
						+ merId;
				Request request = new Request.Builder().url(url).build();
				Response response = client.newCall(request).execute();
				String result = response.body().string();
				Log.e("result", result);
				beans = JSON.parseArray(result, StatisticsBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Only this statistics request reports failure to the user; the four tier requests
				// below only log.
				hanlder.sendEmptyMessage(1);
			}

			try {// 直推普通
				Request request2 = new Request.Builder()
						.url("https://api.payment.example"
								+ "/tools/payapi.ashx?action=zhi_tui&merid="
								+ merId + "&merType=A").build();
				Response response2 = client.newCall(request2).execute();
				String result2 = response2.body().string();
				// A body of exactly "]" counts as no members: parsing is skipped, DataForNor keeps
				// its empty list and norCount stays 0.
				if (!"]".equals(result2)) {
					DataForNor = JSON.parseArray(result2, MemberBean.class);
					Iterator<MemberBean> iterator = DataForNor.iterator();
					while (iterator.hasNext()) {
						MemberBean bean = iterator.next();
						// Counts only members whose trimmed status is "S"; for example, statuses
						// S, N, S give norCount 2.
						if ("S".equals(bean.getMerStat().trim())) {
							norCount++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {// 直推黄金
				// Same steps as the merType A block, but for merType B into DataForGold and
				// goldCount.
				Request request2 = new Request.Builder()
						.url("https://api.payment.example"
								+ "/tools/payapi.ashx?action=zhi_tui&merid="
								+ merId + "&merType=B").build();
				Response response2 = client.newCall(request2).execute();
				String result2 = response2.body().string();

				if (!"]".equals(result2)) {
					DataForGold = JSON.parseArray(result2, MemberBean.class);
					Iterator<MemberBean> iterator = DataForGold.iterator();
					while (iterator.hasNext()) {
						MemberBean bean = iterator.next();
						if ("S".equals(bean.getMerStat().trim())) {
							goldCount++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {// 直推钻石
				// Same steps again, for merType C into DataForDeamn and deamnCount.
				Request request2 = new Request.Builder()
						.url("https://api.payment.example"
								+ "/tools/payapi.ashx?action=zhi_tui&merid="
								+ merId + "&merType=C").build();
				Response response2 = client.newCall(request2).execute();
				String result2 = response2.body().string();
				if (!"]".equals(result2)) {
					DataForDeamn = JSON.parseArray(result2, MemberBean.class);
					Iterator<MemberBean> iterator = DataForDeamn.iterator();
					while (iterator.hasNext()) {
						MemberBean bean = iterator.next();
						if ("S".equals(bean.getMerStat().trim())) {
							deamnCount++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {// 直推皇冠
				// Same steps again, for merType D into DataForCrown and crownCount.
				Request request2 = new Request.Builder()
						.url("https://api.payment.example"
								+ "/tools/payapi.ashx?action=zhi_tui&merid="
								+ merId + "&merType=D").build();
				Response response2 = client.newCall(request2).execute();
				String result2 = response2.body().string();
				if (!"]".equals(result2)) {
					DataForCrown = JSON.parseArray(result2, MemberBean.class);
					Iterator<MemberBean> iterator = DataForCrown.iterator();
					while (iterator.hasNext()) {
						MemberBean bean = iterator.next();
						if ("S".equals(bean.getMerStat().trim())) {
							crownCount++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			dialog.cancel();
			// count adds up ucount over rows whose utype is "用户". Rows are also sorted into direct
			// (zhijie) or indirect (jianjie) tier counts by utype. Each tier count is assigned,
			// not added, so a later matching row replaces an earlier one. For example, rows
			// (zhijie, 普通, " 5 ") then (jianjie, 普通, "2") give z_putong 5 and j_putong 2.
			int count = 0;
			for (StatisticsBean bean : beans) {
				if (bean.getUtype().equals("用户")) {
					count += Integer.parseInt(bean.getUcount());
				}
				if (bean.getUclass().equals("zhijie")) {
					if (bean.getUtype().equals("普通")) {
						z_putong = Integer.parseInt(bean.getUcount().trim());
					}
					if (bean.getUtype().equals("黄金")) {
						z_huangjin = Integer.parseInt(bean.getUcount().trim());
					}
					if (bean.getUtype().equals("钻石")) {
						z_zuanshi = Integer.parseInt(bean.getUcount().trim());
					}

					if (bean.getUtype().equals("皇冠")) {
						z_huangguan = Integer.parseInt(bean.getUcount().trim());
					}

				}
				if (bean.getUclass().equals("jianjie")) {
					if (bean.getUtype().equals("普通")) {
						j_putong = Integer.parseInt(bean.getUcount().trim());
					}
					if (bean.getUtype().equals("黄金")) {
						j_huangjin = Integer.parseInt(bean.getUcount().trim());
					}
					if (bean.getUtype().equals("钻石")) {
						j_zuanshi = Integer.parseInt(bean.getUcount().trim());
					}
					if (bean.getUtype().equals("皇冠")) {
						j_huangguan = Integer.parseInt(bean.getUcount().trim());
					}
				}
			}
			tv_amount.setText(count + "");
			// These first labels match the ordinary tab that init marked as selected.
			tv_direct_count.setText("直推人数：" + z_putong);
			tv_indirect_count.setText("间推人数：" + j_putong);
			tv_direct_isAuthentication.setText("直推已实名：" + norCount);
			list_zhitui.setAdapter(new MyAdapter(DataForNor));
		}
	}

	@Override
	public void onClick(View v) {
		// Each tier tab makes itself the only selected tab. It then shows that tier's direct and
		// indirect headcounts and its "S" member count, and sets a new adapter over its list.
		// Clicked before the load finishes, it shows zeros and an empty list.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_ordinary:
			tv_ordinary.setSelected(true);
			tv_gold.setSelected(false);
			tv_diamond.setSelected(false);
			tv_crown.setSelected(false);
			tv_direct_count.setText("直推人数：" + z_putong);
			tv_indirect_count.setText("间推人数：" + j_putong);
			tv_direct_isAuthentication.setText("直推已实名：" + norCount);
			list_zhitui.setAdapter(new MyAdapter(DataForNor));
			break;
		case R.id.tv_gold:
			tv_ordinary.setSelected(false);
			tv_gold.setSelected(true);
			tv_diamond.setSelected(false);
			tv_crown.setSelected(false);
			tv_direct_count.setText("直推人数：" + z_huangjin);
			tv_indirect_count.setText("间推人数：" + j_huangjin);
			tv_direct_isAuthentication.setText("直推已实名：" + goldCount);
			list_zhitui.setAdapter(new MyAdapter(DataForGold));
			break;
		case R.id.tv_diamond:
			tv_ordinary.setSelected(false);
			tv_gold.setSelected(false);
			tv_diamond.setSelected(true);
			tv_crown.setSelected(false);
			tv_direct_count.setText("直推人数：" + z_zuanshi);
			tv_indirect_count.setText("间推人数：" + j_zuanshi);
			tv_direct_isAuthentication.setText("直推已实名：" + deamnCount);
			list_zhitui.setAdapter(new MyAdapter(DataForDeamn));
			break;
		case R.id.tv_crown:
			tv_ordinary.setSelected(false);
			tv_gold.setSelected(false);
			tv_diamond.setSelected(false);
			tv_crown.setSelected(true);
			tv_direct_count.setText("直推人数：" + z_huangguan);
			tv_indirect_count.setText("间推人数：" + j_huangguan);
			tv_direct_isAuthentication.setText("直推已实名：" + crownCount);
			list_zhitui.setAdapter(new MyAdapter(DataForCrown));
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter over one tier's member list; onClick builds a new one on every tab switch instead of
	 * changing its data.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<MemberBean> list;

		public MyAdapter(List<MemberBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			LayoutInflater inflater = LayoutInflater.from(MyReferrals.this);
			// Inflates a fresh row on every call and ignores the recycled view passed in.
			View view = inflater.inflate(R.layout.list_member_item, null);
			ImageView touxiang = (ImageView) view.findViewById(R.id.touxiang);
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			TextView textView2 = (TextView) view.findViewById(R.id.textView2);
			TextView textView3 = (TextView) view.findViewById(R.id.textView3);

			String MerName = list.get(position).getMerName().trim();
			textView1.setText(MerName);

			String MerMp = list.get(position).getMerMp().trim();
			// Masks the phone number as its first three characters, "****", then its last four.
			// For example, "12345678901" has length 11, so the tail starts at 11 - 1 - 3 = 7,
			// giving "123****8901". The number needs at least four characters.
			textView2.setText(MerMp.subSequence(0, 3) + "****" + MerMp.substring(MerMp.length() - 1 - 3, MerMp.length()));

			String date = list.get(position).getRegDate().trim();
			textView3.setText(date);

			return view;
		}
	}
}
