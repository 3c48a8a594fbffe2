/*
 * Shows the cached JF00 score balance and loads score records for a 90-day window ending today, as
 * one request for page 1 with at most 100 rows. The background task parses ordersInfo into rows of
 * the activity's list field and returns only the response code and text. On 000, onPostExecute
 * binds that list to the ListView through a SimpleAdapter; otherwise it toasts respDesc and leaves
 * the list unbound.
 */
package cn.dalmerix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分明细：JF00积分余额与近90天的积分记录
 */
public class ScoreDetailsAcitivty extends BaseActivity implements View.OnClickListener {

	private TextView tvJifen;	//积分余额
	private ListView listView;	//积分记录
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_score_details);
		((Button) findViewById(R.id.btn_backscore)).setOnClickListener(this);
		tvJifen = (TextView) findViewById(R.id.tv_jifen);
		// removeDecimal is applied here and to each record amount, so the balance and the rows
		// share a format.
		tvJifen.setText(CommUtil.removeDecimal(sp.getString("JF00_avlBal", "0")));
		listView = (ListView) findViewById(R.id.listview_jilu);
		// The same endDate is both the upper bound and the base of the shift, so the lower bound
		// is getNextDate(endDate, -90) and the window ends today.
		String endDate = CommUtil.getDate();
		new ScoreTask().execute(sp.getString("merId", ""), CommUtil.getNextDate(endDate, -90), endDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_backscore:
			finish();
			break;
		}
	}

	/**
	 * 查询积分记录
	 */
	class ScoreTask extends AsyncTask<String, Integer, HashMap<String, String>> {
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
				map.put("beginDate", params[1]);
				map.put("endDate", params[2]);
				// Only the first page of up to 100 rows is requested; rows beyond that in the
				// window are not fetched.
				map.put("pageNum", "1");
				map.put("pageSize", "100");
				String responseStr = HttpRequest.getResponse(Constants.server_host + Constants.server_queryscoreInList_url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				}
				JSONObject jsonObj = new JSONObject(responseStr);
				returnMap.put("respCode", jsonObj.getString("respCode"));
				returnMap.put("respDesc", jsonObj.getString("respDesc"));
				// optJSONArray gives null for a missing or non-array field, and the loop condition
				// treats that as zero rows.
				JSONArray array = jsonObj.optJSONArray("ordersInfo");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("transAmt", CommUtil.removeDecimal(o.getString("transAmt")));
					item.put("createDate", o.getString("createDate"));
					item.put("ordRemark", o.getString("ordRemark"));
					// Rows are added from the background thread and reach the adapter only in
					// onPostExecute. An entry missing any of the three keys throws, so the task
					// reports 998 while the earlier rows stay in the list.
					list.add(item);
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
			if (!"000".equals(resultMap.get("respCode"))) {
				showToast(resultMap.get("respDesc"));
				return;
			}
			// The keys map in order to the date, remark and amount views of list_item_list.
			listView.setAdapter(new SimpleAdapter(ScoreDetailsAcitivty.this, list, R.layout.list_item_list,
					new String[] { "createDate", "ordRemark", "transAmt" },
					new int[] { R.id.list_item_trans_date, R.id.list_item_textview, R.id.list_item_trans_amt }));
		}
	}
}
