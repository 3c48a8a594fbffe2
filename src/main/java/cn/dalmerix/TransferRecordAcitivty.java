/*
 * Loads the merchant's transfer history once when the screen opens and lists each transfer with
 * its counterpart, time and signed amount. The background task turns each ordersInfo entry into a
 * display row with info, date and amt keys. An inOut of out gives a 转给 prefix and a minus sign;
 * any other value gives 来自 and a plus sign. The adapter is set on every outcome.
 */
package cn.dalmerix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转账记录
 */
public class TransferRecordAcitivty extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.acitivty_transfer_record);
		findViewById(R.id.btn_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.turn_Into_out_list);
		new QueryTransferListTask().execute(sp.getString("merId", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 异步任务查询转账记录
	 */
	class QueryTransferListTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			dialog.setMessage("加载中...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				String responseStr = HttpRequest.getResponse(Constants.server_host + Constants.server_queryTransferList_url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "请检查网络是否正常");
					return returnMap;
				}
				JSONObject jsonObj = new JSONObject(responseStr);
				returnMap.put("respCode", jsonObj.getString("respCode"));
				returnMap.put("respDesc", jsonObj.getString("respDesc"));
				JSONArray array = jsonObj.optJSONArray("ordersInfo");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					String d = o.getString("createDate");
					// Only the exact string out counts as outgoing; any other value, including an
					// unexpected one, is shown as incoming.
					boolean out = "out".equals(o.getString("inOut"));
					Map<String, String> row = new HashMap<String, String>();
					row.put("info", (out ? "转给 " : "来自 ") + o.getString("merName") + " " + o.getString("mobile") + " " + o.getString("ordRemark"));
					// createDate is cut by position: characters 0-3, 4-5 and 6-7 become
					// year-month-day, and 8-9 and 10-11 become hour:minute. Anything after index
					// 12 is dropped. A value shorter than 12 characters throws, and the catch
					// reports it as 998.
					row.put("date", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " " + d.substring(8, 10) + ":" + d.substring(10, 12));
					// The sign is placed in front of the server's amount text unchanged; no number
					// parsing is done.
					row.put("amt", (out ? "-" : "+") + o.getString("transAmt"));
					list.add(row);
				}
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
			// An error toast takes priority, so the empty-list toast shows only on 000 with no
			// rows.
			if (!"000".equals(resultMap.get("respCode"))) {
				showToast(resultMap.get("respDesc"));
			} else if (list.isEmpty()) {
				showToast("暂无转账记录");
			}
			// Because this runs on every outcome, rows parsed before a failing entry still appear.
			listView.setAdapter(new SimpleAdapter(TransferRecordAcitivty.this, list, R.layout.list_item_turn_out,
					new String[] { "info", "date", "amt" },
					new int[] { R.id.list_item_mer_info, R.id.list_turn_date, R.id.list_transamt }));
		}
	}
}
