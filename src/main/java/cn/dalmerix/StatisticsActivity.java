/*
 * Shows a merchant's today, month and total transaction amounts and available balance. Values
 * cached in SharedPreferences are shown first, and each onStart runs an AsyncTask that queries the
 * server again. The task makes two HTTP calls in turn, first the amount history and then the PAY0
 * balance, and merges them into one map carrying respCode, respDesc and the amounts. onPostExecute
 * either shows an error dialog that leads to login or updates the views and writes the new values
 * back to the cache.
 */
package cn.dalmerix;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.Constants;
import cn.dalmerix.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class StatisticsActivity extends BaseActivity implements OnClickListener {
	private TextView tv_yue, tv_z,tv_by,tv_today;
	private Button btn_backyue,  btn_tixian;
	/**
	 * Read from the inherited sp in init and passed to each InitTask as its only parameter.
	 */
	private String merId;
	/**
	 * Self reference used as the Context inside the inner click listeners and the task.
	 */
	private StatisticsActivity statisticsActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		allActivity.add(this);
		statisticsActivity=this;
		init();
		
	}
	private void init() {
		btn_backyue = (Button) this.findViewById(R.id.btn_backyue);
		btn_tixian = (Button) this.findViewById(R.id.btn_tixian);
		btn_backyue.setOnClickListener(this);
		btn_tixian.setOnClickListener(this);
		
		// Missing keys read as empty strings, so the views start with the last cached figures
		// until the refresh ends.
		merId = sp.getString("merId", "");
		tv_today=(TextView)this.findViewById(R.id.tv_today);
		tv_today.setText(sp.getString("dayTransAmt", ""));
		tv_z=(TextView)this.findViewById(R.id.tv_zs);
		tv_by=(TextView)this.findViewById(R.id.tv_by);
		tv_by.setText(sp.getString("monthTransAmt", ""));
		tv_yue=(TextView)this.findViewById(R.id.tv_yue);
		tv_yue.setText(sp.getString("PAY0_avlBal", ""));
		tv_z.setText(sp.getString("totTransAmt", ""));
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, and an AsyncTask can only be executed
		// once, so a new task is created every time.
		InitTask initTask=new InitTask();
		initTask.execute(merId);
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_backyue:
				finish();
				break;
			case R.id.btn_tixian:
				Intent intent=new Intent(statisticsActivity,Liq1Activity.class);
				startActivity(intent);
				break;

			default:
				break;
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class InitTask extends AsyncTask<String, Integer, HashMap<String, String>>{
		@Override
		protected void onPreExecute() {
			dialog.setMessage("加载中...");
			dialog.show();
		}
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			String respCode;
			String respDesc;
			String responseStr;
			HashMap<String, String> returnMap = new HashMap<String, String>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// params[0] is the merId handed to execute.
				map.put("merId", params[0]);
				map.put("payType", "tot");
				String requestUrl = Constants.server_host
						+ Constants.server_queryHisPayAmt_url;
				responseStr = HttpRequest.getResponse(requestUrl, map);
				// The string "999999" from HttpRequest is treated as a network failure; the task
				// returns "999" early and skips the balance query.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				}

				JSONTokener jsonParser = new JSONTokener(responseStr);
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

				respCode = jsonObj.getString("respCode");
				respDesc = jsonObj.getString("respDesc");
				returnMap.put("respCode", respCode);
				returnMap.put("respDesc", respDesc);
				// Any code other than "000" from the first query ends the task before the balance
				// call.
				if (!respCode.equals("000")) {
					return returnMap;
				}
				returnMap.put("totTransAmt", jsonObj.getString("totTransAmt"));
				returnMap.put("dayTransAmt", jsonObj.getString("dayTransAmt"));
				returnMap.put("monthTransAmt",
						jsonObj.getString("monthTransAmt"));

			} catch (Exception e) {
				e.printStackTrace();
				// A parse error or a missing key gives "998" and also skips the second call.
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}
			// The second call's respCode and respDesc overwrite the first's, so the final code
			// reflects the balance query; a 999 or 998 here replaces an earlier "000".
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("acctType", "PAY0");
				responseStr = HttpRequest.getResponse(Constants.server_host
						+ Constants.server_queryMerBal_url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
				} else {

					JSONTokener jsonParser = new JSONTokener(responseStr);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);

					// Balance keys are added only on "000"; the amounts from the first call stay
					// in the map either way.
					if (respCode.equals("000")) {
						returnMap.put("PAY0_acctBal",
								jsonObj.getString("acctBal"));
						returnMap.put("PAY0_frzBal",
								jsonObj.getString("frzBal"));
						returnMap.put("PAY0_avlBal",
								jsonObj.getString("avlBal"));
					}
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
			String respCode = resultMap.get("respCode");
			String respDesc = resultMap.get("respDesc");

			// Any final code other than "000", including 998 and 999, shows the message;
			// confirming opens LoginActivity.
			if (!"000".equals(respCode)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						statisticsActivity); // 确认框
				builder.setMessage(respDesc);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent i = new Intent(statisticsActivity, LoginActivity.class);
								statisticsActivity.startActivity(i);
							}
						});
				builder.create().show();
			} else {
				// A final "000" is only possible when both calls returned "000", so every amount
				// and balance key is present.
				tv_today.setText(resultMap.get("dayTransAmt"));
				tv_by.setText(resultMap.get("monthTransAmt"));
				tv_yue.setText(resultMap.get("PAY0_avlBal"));
				tv_z.setText(resultMap.get("totTransAmt"));
				try {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("PAY0_acctBal",
							resultMap.get("PAY0_acctBal"));
					editor.putString("PAY0_frzBal", resultMap.get("PAY0_frzBal"));
					editor.putString("PAY0_avlBal", resultMap.get("PAY0_avlBal"));
					editor.putString("monthTransAmt",
							resultMap.get("monthTransAmt"));
					editor.putString("dayTransAmt", resultMap.get("dayTransAmt"));
					editor.putString("totTransAmt", resultMap.get("totTransAmt"));
					// commit writes synchronously, so the cache is updated before init next reads
					// it.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
