/*
 * Shows how many direct and indirect merchants there are in three categories, hiding some
 * categories according to the stored merType. "A" hides the second and third blocks, "B" hides the
 * third, and "C" or any other value shows all three. The Merchants task posts merStat "" to the
 * server and copies six counts from a "000" reply into activity fields. onPostExecute then writes
 * those counts into the six labels as "直接N人" and "间接N人". All three blocks open the same
 * MerListActivity.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.Constants;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyMerchantsActivity extends BaseActivity implements View.OnClickListener {
	private MyMerchantsActivity myMerchantsActivity;
	private View viewyg,viewdz,viewlb;
	private TextView tv_yg_zj,tv_yg_jj,
	tv_dz_zj,tv_dz_jj,tv_lb_zj,tv_lb_jj;
	 private Button btn_back;
	 private String merType;

	/**
	 * Written by doInBackground and read by onPostExecute, which AsyncTask runs after it; they
	 * stay null until a "000" reply arrives.
	 */
	private String merTypeA1, merTypeB1, merTypeC1, merTypeA2, merTypeB2, merTypeC2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants);
		myMerchantsActivity = this;
		allActivity.add(myMerchantsActivity);
		init();
	}

	private void init() {
		merType=sp.getString("merType", "");
		btn_back = (Button) findViewById(R.id.btn_back);
		viewyg=findViewById(R.id.viewyg);
		viewdz=findViewById(R.id.viewdz);
		viewlb=findViewById(R.id.viewlb);
		btn_back.setOnClickListener(this);
		viewyg.setOnClickListener(this);
		viewdz.setOnClickListener(this);
		viewlb.setOnClickListener(this);
		tv_yg_zj=(TextView)findViewById(R.id.textView2);
		tv_yg_jj=(TextView)findViewById(R.id.textView3);
		tv_dz_zj=(TextView)findViewById(R.id.textView21);
		tv_dz_jj=(TextView)findViewById(R.id.textView31);
		tv_lb_zj=(TextView)findViewById(R.id.textView22);
		tv_lb_jj=(TextView)findViewById(R.id.textView32);
		// An absent merType reads as "", which matches no branch, so all blocks stay visible.
		// INVISIBLE hides a block but keeps its space in the layout.
		if(merType.equals("A")){
			viewdz.setVisibility(View.INVISIBLE);
			viewlb.setVisibility(View.INVISIBLE);
		}else if(merType.equals("B")){
			viewlb.setVisibility(View.INVISIBLE);
		}else if(merType.equals("C")){
			
		}
		Merchants merchants=new Merchants();
		// The empty string becomes the merStat parameter of the request.
		merchants.execute("");
	}

	@Override
	public void onClick(View v) {
		try {
			Intent i;
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// All three blocks start the same screen without extras, so the list cannot tell which
			// block was tapped.
			case R.id.viewyg:
				i = new Intent(myMerchantsActivity, MerListActivity.class);
				startActivity(i);
				break;
			case R.id.viewdz:
				i = new Intent(myMerchantsActivity, MerListActivity.class);
				startActivity(i);
				break;
			case R.id.viewlb:
				i = new Intent(myMerchantsActivity, MerListActivity.class);
				startActivity(i);
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class Merchants extends AsyncTask<String, Integer, HashMap<String, String>> {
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
				map.put("merStat",params[0]);
				String requestUrl = Constants.server_host+Constants.server_getNextUseNumByRef_url;
				String responseStr = HttpRequest.getResponse(requestUrl, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
				} else {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					// The counts are read only on success. If any of the six keys is missing,
					// getString throws and the catch replaces the map with code 998, even though
					// the server sent "000".
					if(respCode.equals("000")){
						merTypeA1=jsonObj.getString("merTypeA1");
						merTypeB1=jsonObj.getString("merTypeB1");
						merTypeC1=jsonObj.getString("merTypeC1");
						merTypeA2=jsonObj.getString("merTypeA2");
						merTypeB2=jsonObj.getString("merTypeB2");
						merTypeC2=jsonObj.getString("merTypeC2");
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
		protected void onPostExecute(HashMap<String, String> returnMap) {
			super.onPostExecute(returnMap);
			dialog.cancel();
			// On failure the toast shows the description, and the labels keep the text they had in
			// the layout.
			if (!"000".equals(returnMap.get("respCode"))) {
				showToast(returnMap.get("respDesc"));
				return;
			}
			// For example, merTypeA1 "3" is shown as "直接3人".
			tv_yg_zj.setText("直接" +merTypeA1+"人");
			tv_yg_jj.setText("间接" +merTypeA2+"人");
			tv_dz_zj.setText("直接" +merTypeB1+"人");
			tv_dz_jj.setText("间接" +merTypeB2+"人");
			tv_lb_zj.setText("直接" +merTypeC1+"人");
			tv_lb_jj.setText("间接" +merTypeC2+"人");

		}
	}
}
