/*
 * Shows the merchant's verification details. The name and ID number are read directly from shared
 * preferences. The bank name and card number come from a server lookup that CardSearch runs with
 * the stored merId and card type "J". The four bank fields are filled only when the reply code is
 * "000"; otherwise a toast shows its description. onDestroy dismisses the progress dialog and
 * cancels the lookup.
 */
package cn.dalmerix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalmerix.entity.CardInfo;
import cn.dalmerix.entity.CardInfoList;
import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

/**
 * 我的认证
 * 
 */
public class MyCertificationActivity extends BaseActivity  implements View.OnClickListener{
	/**
	 * An AsyncTask instance can be executed only once, so initViewsForData must run at most once
	 * for each activity instance.
	 */
	CardSearch cardSearch=new CardSearch();
	private TextView tv_renzheng_name,tv_renzheng_cardnum,tv_kaihu_name,
	tv_yinhang_name,tv_yinhangkahao,tv_jiaocha_name,tv_jiaocha_cardnum,
	tv_jiaocha_kaihuren,tv_jiaocha_kaihuhang,tv_jiaocha_kahao;
	private Button btn_back;
	private MyCertificationActivity myCertificationActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myCertificationActivity=this;
		allActivity.add(myCertificationActivity);
		setContentView(R.layout.activity_mycertification);
		// The views must be looked up before initViewsForData writes text into them.
		initViewsForFind();
		initViewsForData();

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
		// cancel(true) interrupts a request that is still running. A cancelled task gets
		// onCancelled instead of onPostExecute, so its null result never reaches the code that
		// reads respCode.
		cardSearch.cancel(true);
	}
	/**
	 * 初始化数据数据
	 */
	private void initViewsForData() {
			tv_renzheng_name.setText(sp.getString("merName", ""));
			tv_kaihu_name.setText(sp.getString("merName", ""));
			tv_jiaocha_name.setText(sp.getString("merName", ""));
			tv_jiaocha_kaihuren.setText(sp.getString("merName", ""));
			// The certId is formatted once and the same text is shown in both ID fields.
			String cerId=CommUtil.addBarToBankCardNo(sp.getString("certId", ""));
			tv_renzheng_cardnum.setText(cerId);
			tv_jiaocha_cardnum.setText(cerId);
			cardSearch.execute(sp.getString("merId", ""),"J");
	}

	/**
	 * 初始化所有控件
	 */
	private void initViewsForFind() {
		tv_renzheng_name=(TextView)findViewById(R.id.tv_renzheng_name);
		tv_renzheng_cardnum=(TextView)findViewById(R.id.tv_renzheng_cardnum);
		tv_kaihu_name=(TextView)findViewById(R.id.tv_kaihu_name);
		tv_yinhang_name=(TextView)findViewById(R.id.tv_yinhang_name);
		tv_yinhangkahao=(TextView)findViewById(R.id.tv_yinhangkahao);
		tv_jiaocha_name=(TextView)findViewById(R.id.tv_jiaocha_name);
		tv_jiaocha_cardnum=(TextView)findViewById(R.id.tv_jiaocha_cardnum);
		tv_jiaocha_kaihuren=(TextView)findViewById(R.id.tv_jiaocha_kaihuren);
		tv_jiaocha_kaihuhang=(TextView)findViewById(R.id.tv_jiaocha_kaihuhang);
		tv_jiaocha_kahao=(TextView)findViewById(R.id.tv_jiaocha_kahao);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		
	}

	
	
	class CardSearch extends AsyncTask<String, Integer, CardInfoList> {
		@Override
		protected void onPreExecute() {
			dialog.setMessage("加载中...");
			dialog.show();
		}

		@Override
		protected CardInfoList doInBackground(String... params) {
			// Cancellation is checked only on entry; a task cancelled before it starts returns
			// null without making any request.
			if(!isCancelled()){
			CardInfoList cardInfoList = new CardInfoList();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("cardType", params[1]);
				String requestUrl = Constants.server_host
						+ Constants.server_queryMerLiqCard_url;
				String responseStr = HttpRequest.getResponse(requestUrl, map);
				if ("999999".equals(responseStr)) {
					cardInfoList.setRespCode("999");
					cardInfoList.setRespDesc("网络异常");
				} else {
					// fastjson maps the reply onto CardInfoList. If parsing throws, cardInfoList
					// is still the empty instance created above, so the catch can set code 998 on
					// it.
					cardInfoList = JSON.parseObject(responseStr,CardInfoList.class);

				}
			} catch (Exception e) {
				e.printStackTrace();
				cardInfoList.setRespCode("998");
				cardInfoList.setRespDesc("网络异常");
			}
			return cardInfoList;
			}
			else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(CardInfoList cardInfoList) {
			String respCode = cardInfoList.getRespCode();
			String respDesc = cardInfoList.getRespDesc();
			dialog.cancel();
			if (!"000".equals(respCode)) {
				showToast(respDesc);
			} else {
				try {
					// Only the first card is used. An empty or null list throws, the exception is
					// caught, and the bank fields stay blank.
					CardInfo cardInfo=cardInfoList.getOrdersInfo().get(0);
					tv_yinhang_name.setText(cardInfo.getOpenBankName());
					tv_yinhangkahao.setText(CommUtil.addBarToBankCardNo(cardInfo.getOpenAcctId()));
					tv_jiaocha_kaihuhang.setText(cardInfo.getOpenBankName());
					tv_jiaocha_kahao.setText(CommUtil.addBarToBankCardNo(cardInfo.getOpenAcctId()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	 

}
