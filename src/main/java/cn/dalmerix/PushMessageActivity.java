/*
 * Shows push messages for the stored merId. The date window runs from a start derived by
 * CommUtil.getNextDate with offset -90 up to today's CommUtil.getDate(). MsgTask fetches one page,
 * fills list on the background thread, then onPostExecute binds the adapter on success or shows
 * the description.
 */
package cn.dalmerix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息：商户的推送消息，最新的在前
 */
public class PushMessageActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;	//消息列表
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_tuisong_list);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.tuisong_list_data_list);
		String endDate = CommUtil.getDate();
		new MsgTask().execute(sp.getString("merId", ""), CommUtil.getNextDate(endDate, -90), endDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * 查询消息列表
	 */
	class MsgTask extends AsyncTask<String, Integer, HashMap<String, String>> {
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
				// Only page 1 with size 100 is requested, and no further pages are fetched.
				map.put("pageNum", "1");
				map.put("pageSize", "100");
				String responseStr = HttpRequest.getResponse(Constants.server_host + Constants.server_queryMsgList_url, map);
				// A returned string equal to "999999" is treated as a network failure.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				}
				JSONObject jsonObj = new JSONObject(responseStr);
				returnMap.put("respCode", jsonObj.getString("respCode"));
				returnMap.put("respDesc", jsonObj.getString("respDesc"));
				JSONArray array = jsonObj.optJSONArray("ordersInfo");
				// Rows are added in server order whatever respCode says, but the adapter is set
				// only on "000".
				for (int i = 0; array != null && i < array.length(); i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("msgCon", array.getJSONObject(i).getString("msgCon"));
					item.put("createDate", array.getJSONObject(i).getString("createDate"));
					list.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception replaces respCode with "998"; rows added before the exception stay
				// in list.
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
			// Binds msgCon and createDate of each row to the message and date views.
			listView.setAdapter(new SimpleAdapter(PushMessageActivity.this, list, R.layout.list_push_message,
					new String[] { "msgCon", "createDate" }, new int[] { R.id.tv_msg, R.id.tv_date }));
		}
	}
}
