/*
 * Shows payout records for the stored merId. The request is sent with OkHttp in onCreate, and each
 * entry of the returned JSON array becomes a row of tranTime and toAmt in list. handler then binds
 * the list on the main thread. Message codes: 1 means data, 0 means the reply was not an array,
 * and 2 means the request failed.
 */
package cn.dalmerix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.dalmerix.util.FrBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 返款记录
 */
public class FkActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	// 收到数据后更新界面
	private Handler handler = new Handler() {
		// Codes 0 and 2 show different toasts, so "no records" and a network failure can be told
		// apart.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				listView.setAdapter(new SimpleAdapter(FkActivity.this, list, R.layout.item_fk,
						new String[] { "tranTime", "toAmt" }, new int[] { R.id.textView1, R.id.textView2 }));
			} else {
				showToast(msg.what == 0 ? "暂无返款记录" : "请检查网络是否正常");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_fk);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		String strUrl = "http://api.paygate.example/tools/payapi.ashx?action=fkAmt&merid=" + sp.getString("merId", "");
		new OkHttpClient().newCall(new Request.Builder().url(strUrl).build()).enqueue(new Callback() {
			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				String info = arg1.body().string();
				// Any body not starting with "[" is treated as no records, including an error
				// text; Gson is not called then.
				if (!info.startsWith("[")) {
					handler.sendEmptyMessage(0);
					return;
				}
				// list is filled on the background thread before message 1 is sent, and the
				// adapter is created only after that.
				List<FrBean.Data> data = new Gson().fromJson(info, new TypeToken<List<FrBean.Data>>() {}.getType());
				for (FrBean.Data d : data) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("tranTime", d.getTranTime());
					// The amount gets the yuan unit appended for display.
					item.put("toAmt", d.getToAmt() + "元");
					list.add(item);
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
