/*
 * Lists merchants directly referred by the stored merId. The request runs with OkHttp in onCreate,
 * and fastjson parses the reply into memberBeans. handler then closes the dialog and sets
 * MerAdapter on the main thread, and the adapter reads memberBeans and masks each phone number.
 */
package cn.dalmerix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmerix.entity.MemberBean;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的直推商户
 */
public class MerListActivity extends BaseActivity implements View.OnClickListener {

	private ListView mer_list_data_list;
	/**
	 * Starts empty, so the adapter shows no rows when the reply is "]".
	 */
	private List<MemberBean> memberBeans = new ArrayList<MemberBean>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.cancel();
			if (msg.what == 1) {
				mer_list_data_list.setAdapter(new MerAdapter());
			} else {
				showToast("网络异常");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mer_list);
		allActivity.add(this);
		findViewById(R.id.mer_list_btn_back).setOnClickListener(this);
		mer_list_data_list = (ListView) findViewById(R.id.mer_list_data_list);
		dialog.setMessage("加载中...");
		dialog.show();
		Request request = new Request.Builder().url("http://api.payment.example"
				+ "/tools/payapi.ashx?action=zhi_tui&merid=" + sp.getString("merId", "")).build();
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				// A bare "]" keeps the empty list, and message 1 is still sent, so an empty list
				// is shown rather than an error.
				if (!"]".equals(result)) {
					// Replaced on the background thread before the message is sent, and the
					// adapter created afterwards reads the new list.
					memberBeans = JSON.parseArray(result, MemberBean.class);
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mer_list_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class MerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return memberBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return memberBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(MerListActivity.this).inflate(R.layout.list_member_item, null);
			MemberBean bean = memberBeans.get(position);
			String merMp = bean.getMerMp().trim();
			((TextView) view.findViewById(R.id.textView1)).setText(bean.getMerName().trim());
			((TextView) view.findViewById(R.id.textView2)).setText(merMp.substring(0, 3) + "****" + merMp.substring(merMp.length() - 4));
			((TextView) view.findViewById(R.id.textView3)).setText(bean.getRegDate().trim());
			return view;
		}
	}
}
