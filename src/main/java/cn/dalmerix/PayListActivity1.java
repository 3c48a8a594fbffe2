/*
 * Paged list of collection records for the stored merId and CommUtil.getDate(). Pull-to-refresh
 * loads page 1 and load-more requests page + 1; both run QueryPayListTask, which echoes the
 * requested page back. On success onPostExecute stores that page, clears the list for page 1,
 * appends the rows and refreshes the adapter. Load-more stays enabled while fewer rows than
 * totalNum are shown, and code "008" sends the user to login.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import cn.dalmerix.entity.OrdersInfo;
import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收款记录
 */
public class PayListActivity1 extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView listView;
	private SimpleAdapter adapter;
	/**
	 * Last page loaded successfully; it does not advance on failure, so a retried load-more asks
	 * for the same page.
	 */
	private int page = 1;
	/**
	 * The adapter's backing list, changed in place so notifyDataSetChanged picks up changes.
	 */
	private ArrayList<HashMap<String, String>> itemArr = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_pay_list1);
		findViewById(R.id.pay_list_btn_back).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.pay_list_data_list);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter = new SimpleAdapter(this, itemArr, R.layout.list_item_pay1,
				new String[] { "transSeqId", "transAmt", "createDate", "stat" },
				new int[] { R.id.list_item2_trans_seq_id, R.id.list_item2_trans_amt,
						R.id.list_item2_trans_create_date, R.id.list_item2_trans_stat }));
		// Initial load, the same as a pull-to-refresh.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		new QueryPayListTask().execute(sp.getString("merId", ""), CommUtil.getDate(), "1");
	}

	@Override
	public void onLoadMore() {
		// After page 2 has loaded, this requests "3".
		new QueryPayListTask().execute(sp.getString("merId", ""), CommUtil.getDate(), String.valueOf(page + 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_list_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	class QueryPayListTask extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("查询中...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("merId", params[0]);
			paramsMap.put("dates", params[1]);
			paramsMap.put("page", params[2]);
			String responseStr = HttpRequest.getResponse(Constants.server_host + Constants.server_queryPayList_url, paramsMap);
			HashMap<String, String> returnMap = new HashMap<String, String>();
			// Echoed so onPostExecute knows which page arrived.
			returnMap.put("page", params[2]);
			if ("999999".equals(responseStr)) {
				returnMap.put("respCode", "999");
				returnMap.put("respDesc", "请检查网络是否正常");
				return returnMap;
			}
			try {
				JSONObject jsonObj = JSON.parseObject(responseStr);
				returnMap.put("respCode", jsonObj.getString("respCode"));
				returnMap.put("respDesc", jsonObj.getString("respDesc"));
				returnMap.put("ordersInfo", jsonObj.getString("ordersInfo"));
				returnMap.put("totalNum", jsonObj.getString("totalNum"));
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
			}
			return returnMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			dialog.cancel();
			// Both indicators are stopped whichever action started the task.
			listView.stopRefresh();
			listView.stopLoadMore();
			// Opens login without finishing this screen.
			if ("008".equals(resultMap.get("respCode"))) {
				startActivity(new Intent(PayListActivity1.this, LoginActivity.class));
				return;
			}
			if (!"000".equals(resultMap.get("respCode"))) {
				showToast(resultMap.get("respDesc"));
				return;
			}
			// For "1" the old rows are cleared; for "3" rows are appended to pages 1 and 2.
			page = Integer.parseInt(resultMap.get("page"));
			if (page == 1) {
				itemArr.clear();
			}
			// ordersInfo is null when the reply lacks it, leaving the list as is.
			if (resultMap.get("ordersInfo") != null) {
				for (OrdersInfo info : JSON.parseArray(resultMap.get("ordersInfo"), OrdersInfo.class)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("transSeqId", "订单号：" + info.getTransSeqId());
					map.put("transAmt", "￥" + info.getTransAmt());
					map.put("createDate", info.getCreateDate() + " " + CommUtil.addColonToTimeStrings(info.getCreateTime()));
					map.put("stat", info.getFailRemark());
					itemArr.add(map);
				}
			}
			adapter.notifyDataSetChanged();
			// With totalNum 25 and 20 rows, load-more is enabled; at 25 rows it is disabled.
			// totalNum must parse as an int.
			listView.setPullLoadEnable(itemArr.size() < Integer.parseInt(resultMap.get("totalNum")));
			if (itemArr.isEmpty()) {
				showToast("暂无收款记录");
			}
		}
	}
}
