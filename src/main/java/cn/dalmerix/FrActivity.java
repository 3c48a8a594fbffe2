/*
 * Shows a merchant's paged list of records together with a day total and an overall total fetched
 * over HTTP. init reads the merchant id from the "mcpos" preferences and requests page 1.
 * Pull-to-refresh resets the page to 1 and refetches after two seconds, while load-more advances
 * the page. getData runs an OkHttp call off the main thread, parses the JSON with Gson and posts
 * the list update to the main-thread handler, which then refreshes the totals and the adapter.
 */
package cn.dalmerix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.util.FrBean;
import cn.dalmerix.view.XListView;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 商户分润记录
 */
public class FrActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	protected SharedPreferences sp;
	private Button btn_back;
	private TextView tv_fkjl, textView1, textView2;
	private XListView xListView;
	private MyAdapter myAdapter;
	/**
	 * One-based page number sent as indexpage; reset to 1 by onRefresh and incremented by
	 * onLoadMore.
	 */
	private int index = 1;
	private String merId;
	/**
	 * Replaced when page 1 arrives and appended for later pages, always on the main thread, so the
	 * adapter never reads it mid-change.
	 */
	private List<FrBean.Data> list;

	// 收到数据后更新界面
	private Handler handler = new Handler() {
		// Message codes: 1 means new data is in list and the totals, 0 means the response lacked
		// "merid", and 2 means the request failed.
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				textView1.setText(dayTotal + "");
				textView2.setText(total + "");
				// The adapter is created only after the first successful page, because getCount
				// reads list, which is null before then.
				if (myAdapter == null) {
					myAdapter = new MyAdapter();
					xListView.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}

				// 停止刷新
				xListView.stopRefresh();
				// 停止加载更多
				xListView.stopLoadMore();
				xListView.setRefreshTime(getTime());
			}
			if(msg.what==0){
				Toast.makeText(FrActivity.this, "没有更多了！", Toast.LENGTH_SHORT).show();
				xListView.stopRefresh();
			}
			if(msg.what==2){
				Toast.makeText(FrActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				xListView.stopRefresh();
			}
		};
	};
	private double dayTotal;
	private double total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fr);
		// Must be set before init, since init reads merId from it.
		sp = getSharedPreferences("mcpos", MODE_PRIVATE);
		init();
	}

	private void init() {
		// Falls back to an empty string, so the request is then sent with an empty merid value.
		merId = sp.getString("merId", "");
		Log.e("分润页的merId", merId);
		/** findId */
		btn_back = ((Button) this.findViewById(R.id.btn_back));
		tv_fkjl = (TextView) findViewById(R.id.tv_fkjl);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setDivider(null);
		/** monitor */
		tv_fkjl.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(getTime());
		// 获取数据
		getData(index);
	}

	private String getTime() {
		// The pattern yields month-day hour:minute, shown as the list's last refresh time.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// 刷新时页索引从1开始
		index = 1;
		// Posting through the same handler runs getData on the main thread after 2000 ms, reading
		// index when it fires.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(index);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request, e.g. from 1 to 2, so indexpage=2 is sent and its
		// rows are appended.
		index++;
		getData(index);
		// 停止刷新
		xListView.stopRefresh();
		// 停止加载更多
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	// 刷新分润页面
	private void getData(int i) {
		OkHttpClient client = new OkHttpClient();
		String strUrl = "http://api.paygate.example/tools/payapi.ashx?action=proAmt&merid=" + merId + "&indexpage=" + i;
		Log.e("分润请求链接", strUrl);
		Request request = new Request.Builder().url(strUrl).build();
		Call call = client.newCall(request);
		// enqueue returns at once and the callbacks run on an OkHttp background thread, which is
		// why every UI change goes through handler.
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {

				String info = arg1.body().string();
				Log.i("tag", info);
				Gson gson = new Gson();
				// 商户存在的话
				if (info.contains("merid")) {
					final FrBean bean = gson.fromJson(info, FrBean.class);
					// 在主线程更新列表数据，适配器同时在读
					handler.post(new Runnable() {
						@Override
						public void run() {
							dayTotal = bean.getDaytotal();
							total = bean.getTotal();
							// Page 1 replaces the whole list, so a refresh drops any pages loaded
							// earlier.
							if (i == 1) {
								list = bean.getData();
							} else {
								list.addAll(bean.getData());
							}

							// Sent from inside the posted runnable, so the message is handled only
							// after list and the totals are updated.
							handler.sendEmptyMessage(1);
						}
					});
				}else{
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				// Any transport failure maps to message 2, the network error toast.
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			FrActivity.this.finish();
			break;
		case R.id.tv_fkjl:

			// Opens FkActivity on top; this activity stays on the back stack.
			Intent intent = new Intent(FrActivity.this, FkActivity.class);
			startActivity(intent);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(FrActivity.this).inflate(R.layout.item_fr, null);
				viewHolder = new ViewHolder();

				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				viewHolder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				viewHolder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				viewHolder.textView4 = (TextView) convertView.findViewById(R.id.textView4);

				// The holder is stored as the tag so recycled rows skip the findViewById lookups.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Log.e("名字", list.get(position).getUmername());
			Log.e("金额", list.get(position).getTransAmt() + ("sdf"));
			// Name and amount are trimmed before display; the second amount gets the "元" suffix
			// without trimming.
			viewHolder.textView1.setText(list.get(position).getUmername().trim());
			viewHolder.textView2.setText(list.get(position).getTranTime());
			viewHolder.textView3.setText(list.get(position).getTransAmt().trim() + "元");
			viewHolder.textView4.setText(list.get(position).getToAmt() + "元");

			return convertView;
		}

		private class ViewHolder {
			TextView textView1;
			TextView textView2;
			TextView textView3; 
			TextView textView4;
		}

	}
}
