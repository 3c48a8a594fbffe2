/*
 * Shows the member-upgrade screen and its referral-sharing flows, driven by merchant fields read
 * from the shared preferences `sp` at startup. init reads those fields, fills and hides the
 * upgrade rows by merchant type, builds the registration link used as shareUrl, and starts
 * InitTask to query score records in the background. onClick handles every tap: an upgrade row
 * opens PayForHM with an amount chosen from the tier and merType, and the share buttons open
 * bottom-sheet dialogs, WeChat sharing through ShareSDK, the system share chooser, an SMS draft or
 * a QR-code web page. ShareSDK reports results through the PlatformActionListener methods, which
 * forward a message code to the handler so the toast is shown on the main thread.
 */
package cn.dalmerix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 会员升级
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class UpgradeActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener {
	Intent intent;
	private Button bt_back;
	/** 推广分享升级 */
	private View share_popularize;
	/** 白金版升级 */
	private View platinum;

	private View view;

	/** 加载数据分页 */
	private String pageSize = "10";
	// Sent as the fourth InitTask argument with pageSize "10"; nothing here changes it, so only
	// page one is requested.
	private int pageNum = 1;

	/**
	 * 推广人数显示
	 * */
	private TextView jifen;
	private TextView tv_ad;

	private TextView textView10, textView11;
	private TextView tv_bd;
	/**
	 * 商户等级视图
	 */
	private TextView tv_cd;
	// 大师白银
	private View sjdashi_layout;
	// 总师黄金
	private View sjzongshi_layout;
	// 皇冠钻石
	private View sjhuangguan_layout;
	private String loginId;
	private String url;
	private String beginDate;
	private String endDate;
	private String merId;
	private String merName;
	private String merType;
	// Only set when the promotion sheet is opened, and the main_relace view that dismisses it
	// exists only inside that sheet, so it is never dismissed before being assigned.
	private Dialog Fendialong;

	private View viewShare1;
	private View viewShare2;
	private View viewShare3;
	private View viewShare4;
	private View mianreplce;

	// Set in init before any click can read it, and set again by InitTask.onPostExecute on a "000"
	// response, both times to the same registration link.
	private String shareUrl;
	/** 推广分享页面 */
	private Dialog Wxdialog;
	private View share_wechat;// 展示分享 按钮
	private View share_wxfriend;
	private TextView txt_cancel;// 取消按钮

	// Created while the activity is constructed on the main thread, so messages sent from the
	// ShareSDK callbacks are handled and toasted on that thread.
	@SuppressLint("ShowToast")
	Handler handler = new Handler() {

		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			// Codes match the listener methods: 0 from onCancel, 1 from onComplete, and any other
			// value, which here is only 2 from onError.
			if (msg.what == 0) {
				Toast.makeText(UpgradeActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(UpgradeActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				// Every ShareSDK error lands here, so this message appears whatever the real cause
				// of the failure.
				Toast.makeText(UpgradeActivity.this, "您的手机未安装微信，请安装……",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_activity);
		// ShareSDK is initialised before init so that the platforms used by the WeChat share cases
		// are available when clicked.
		ShareSDK.initSDK(this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Missing keys become empty strings, so the merType checks below and in onClick fall
		// through without matching and nothing fails on null.
		merId = sp.getString("merId", "");
		loginId = sp.getString("loginId", "");
		merName = sp.getString("merName", "");
		merType = sp.getString("merType", "");
		String tgSmSum = sp.getString("tgSmSum", "");
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		/* 推广分享 */
		share_popularize = findViewById(R.id.main_tuiguangshengji);
		/* 白金版升级 */
		platinum = findViewById(R.id.main_shengjibaijin);
		sjdashi_layout = findViewById(R.id.sjdashi_layout);
		sjzongshi_layout = findViewById(R.id.sjzongshi_layout);
		sjhuangguan_layout = findViewById(R.id.sjhuangguan_layout);
		textView10 = (TextView) findViewById(R.id.textView10);
		textView11 = (TextView) findViewById(R.id.textView11);
		tv_ad = (TextView) findViewById(R.id.tv_ad);
		tv_bd = (TextView) findViewById(R.id.tv_bd);
		tv_cd = (TextView) findViewById(R.id.tv_cd);

		textView10.setOnClickListener(this);
		textView11.setOnClickListener(this);
		share_popularize.setOnClickListener(this);
		platinum.setOnClickListener(this);

		sjdashi_layout.setOnClickListener(this);
		sjzongshi_layout.setOnClickListener(this);
		sjhuangguan_layout.setOnClickListener(this);
		/**
		 * 推广人数显示
		 * */
		jifen = (TextView) findViewById(R.id.textView2);
		// An absent tgSmSum shows just "人".
		jifen.setText(tgSmSum + "人");

		endDate = CommUtil.getDate();
		// The query window runs from endDate back by the -90 offset passed to
		// CommUtil.getNextDate.
		beginDate = CommUtil.getNextDate(endDate, -90);
		/**
		 * 推广分享相关的 注册url
		 * */
		String regUrl = "http://api.service.example/portal/zhrg.aspx?"
				+ "agentId=" + Constants.server_agent_id + "&mobile=" + loginId;
		shareUrl = regUrl;

		// The argument order is fixed by doInBackground: merId, beginDate, endDate, pageNum,
		// pageSize, then the link at index 5.
		InitTask initTask = new InitTask();
		initTask.execute(merId, beginDate, endDate, String.valueOf(pageNum),
				pageSize, regUrl);

		// 按商户类型调整可升级项
		if (merType.equals("B")) {
			// Type B loses the silver row and swaps textView10 and tv_ad for textView11 and tv_bd,
			// while type C loses both the silver and gold rows. Any other type, including "A",
			// keeps the layout's default visibility.
			sjdashi_layout.setVisibility(View.GONE);
			textView10.setVisibility(View.GONE);
			textView11.setVisibility(View.VISIBLE);
			tv_ad.setVisibility(View.GONE);
			tv_bd.setVisibility(View.VISIBLE);
		}
		if (merType.equals("C")) {
			sjdashi_layout.setVisibility(View.GONE);
			sjzongshi_layout.setVisibility(View.GONE);
			tv_ad.setVisibility(View.GONE);
			tv_cd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 响应视图点击事件
	 */
	@Override
	public void onClick(View v) {
		// Built on every click, used only by the share cases; it embeds merName and the current
		// shareUrl.
		String appName = getString(R.string.app_name);
		String shareStr = "来自" + merName + "的分享 " + appName + "APP 下载注册地址" + shareUrl;

		switch (v.getId()) {

		/* 微信分享 */
		case R.id.share_wechat_layout: {
			// Wxdialog is set when the WeChat sheet opens, and these buttons live only in that
			// sheet, so it exists here. The local `sp` in these blocks is a ShareParams object
			// that hides the preferences field of the same name.
			Wxdialog.dismiss();

			/* 微信分享　 */
			Platform.ShareParams sp = new Platform.ShareParams();
			// Both WeChat cases send the same web-page share (title, text, link, launcher icon)
			// and differ only in the target platform, WeChat chat or Moments.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(appName);
			sp.setText(shareStr);
			sp.setUrl(shareUrl);
			sp.setImageData(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher));
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(this);
			weixin.share(sp);
			break;
		}
		/* 微信朋友圈分享 */
		case R.id.share_wxfriend_layout: {
			Wxdialog.dismiss();
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(appName);
			sp.setText(shareStr);
			sp.setUrl(shareUrl);
			sp.setImageData(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher));
			Platform weixins = ShareSDK.getPlatform(WechatMoments.NAME);
			weixins.setPlatformActionListener(this);
			weixins.share(sp);
			break;
		}
		/* 分享取消 */
		case R.id.txt_cancel:
			Wxdialog.dismiss();
			break;
		/* 返回上个界面的 */
		case R.id.bt_back:
			finish();
			break;
		/* 推广分享 */
		case R.id.main_tuiguangshengji: {
			// A fresh layout and Dialog are built on each tap, and the field is overwritten, so
			// only the newest sheet can be dismissed through main_relace.
			view = LayoutInflater.from(this).inflate(R.layout.upgrade_share,
					null);
			viewShare1 = view.findViewById(R.id.main_weixinfenxiang);
			viewShare2 = view.findViewById(R.id.main_qq);
			viewShare3 = view.findViewById(R.id.main_erweima);
			viewShare4 = view.findViewById(R.id.main_duanxin);
			mianreplce = view.findViewById(R.id.main_relace);

			viewShare1.setOnClickListener(this);
			viewShare2.setOnClickListener(this);
			viewShare3.setOnClickListener(this);
			viewShare4.setOnClickListener(this);
			mianreplce.setOnClickListener(this);

			// Bottom gravity with MATCH_PARENT width and zero offsets pins the sheet to the bottom
			// edge, full width.
			Fendialong = new Dialog(this, R.style.ActionSheetDialogStyle);
			Fendialong.setContentView(view);
			Window dialogWindows = Fendialong.getWindow();
			dialogWindows.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			WindowManager.LayoutParams lps = dialogWindows.getAttributes();
			lps.width = WindowManager.LayoutParams.MATCH_PARENT;
			lps.x = 0;
			lps.y = 0;

			dialogWindows.setAttributes(lps);
			Fendialong.show();
		}
			break;
		/* 白银升级 */
		case R.id.sjdashi_layout: {
			// Only shown to types that keep the silver row. The amount string is used both in the
			// upgrade URL and as the shown value, so the two always match.
			String transAmt = "88.00";
			url = Constants.server_host + Constants.server_doMerUpgrade_url
					+ "?merId=" + merId + "&transAmt=" + transAmt
					+ "&gateId=reapalx" + "&upgradeRemark=" + "mc_ab"
					+ "&appId=" + Constants.appId;
			Intent intent = new Intent(UpgradeActivity.this, PayForHM.class);
			intent.putExtra("title", "升级");
			// The key is spelled "falg"; no screen reads it.
			intent.putExtra("falg", "3");
			intent.putExtra("showValue", transAmt);
			intent.putExtra("url", url);
			intent.putExtra("merId", merId);
			startActivity(intent);
		}
			break;
		/* 总师升级 */
		case R.id.sjzongshi_layout:
			// Amount and remark depend on the current type: B pays 200.00 with mc_bc and A pays
			// 288.00 with mc_ac. Other types, including empty, start nothing.
			if (merType.equals("B")) {
				String transAmt = "200.00";
				url = Constants.server_host + Constants.server_doMerUpgrade_url
						+ "?merId=" + merId + "&transAmt=" + transAmt
						+ "&gateId=reapalx" + "&upgradeRemark=" + "mc_bc"
						+ "&appId=" + Constants.appId;
				Intent intent = new Intent(UpgradeActivity.this, PayForHM.class);
				intent.putExtra("title", "升级");
				intent.putExtra("falg", "3");
				intent.putExtra("showValue", transAmt);
				intent.putExtra("url", url);
				intent.putExtra("merId", merId);
				startActivity(intent);
			} else if (merType.equals("A")) {
				String transAmt = "288.00";
				url = Constants.server_host + Constants.server_doMerUpgrade_url
						+ "?merId=" + merId + "&transAmt=" + transAmt
						+ "&gateId=reapalx" + "&upgradeRemark=" + "mc_ac"
						+ "&appId=" + Constants.appId;
				Intent intent = new Intent(UpgradeActivity.this, PayForHM.class);
				intent.putExtra("title", "升级");
				intent.putExtra("falg", "3");
				intent.putExtra("showValue", transAmt);
				intent.putExtra("url", url);
				intent.putExtra("merId", merId);
				startActivity(intent);
			}
			break;
		/* 皇冠钻石升级 */
		case R.id.sjhuangguan_layout:
			// Three prices for the crown row: C pays 400.00 (mc_cd), B 600.00 (mc_bd) and A 688.00
			// (mc_ad). Any other type does nothing.
			if (merType.equals("C")) {
				String transAmt = "400.00";

				url = Constants.server_host + Constants.server_doMerUpgrade_url
						+ "?merId=" + merId + "&transAmt=" + transAmt
						+ "&gateId=reapalx" + "&upgradeRemark=" + "mc_cd"
						+ "&appId=" + Constants.appId;
				Intent intent = new Intent(UpgradeActivity.this, PayForHM.class);
				intent.putExtra("title", "升级");
				intent.putExtra("falg", "3");
				intent.putExtra("showValue", transAmt);
				intent.putExtra("url", url);
				intent.putExtra("merId", merId);
				startActivity(intent);
			} else if (merType.equals("B")) {
				// For example, merType "B" builds server_host + doMerUpgrade_url +
				// "?merId=<merId>&transAmt=600.00&gateId=reapalx&upgradeRemark=mc_bd&appId=<appId>"
				// and passes "600.00" as showValue.
				String transAmt = "600.00";
				url = Constants.server_host + Constants.server_doMerUpgrade_url
						+ "?merId=" + merId + "&transAmt=" + transAmt
						+ "&gateId=reapalx" + "&upgradeRemark=" + "mc_bd"
						+ "&appId=" + Constants.appId;
				Intent intent = new Intent(UpgradeActivity.this, PayForHM.class);
				intent.putExtra("title", "升级");
				intent.putExtra("falg", "3");
				intent.putExtra("showValue", transAmt);
				intent.putExtra("url", url);
				intent.putExtra("merId", merId);
				startActivity(intent);
			} else if (merType.equals("A")) {
				String transAmt = "688.00";
				url = Constants.server_host + Constants.server_doMerUpgrade_url
						+ "?merId=" + merId + "&transAmt=" + transAmt
						+ "&gateId=reapalx" + "&upgradeRemark=" + "mc_ad"
						+ "&appId=" + Constants.appId;
				Intent intent = new Intent(UpgradeActivity.this, PayForHM.class);
				intent.putExtra("title", "升级");
				intent.putExtra("falg", "3");
				intent.putExtra("showValue", transAmt);
				intent.putExtra("url", url);
				intent.putExtra("merId", merId);
				startActivity(intent);
			}
			break;
		/* 微信分享 */
		case R.id.main_weixinfenxiang: {
			// Opened from inside the promotion sheet, which stays open underneath. The sheet's
			// buttons route back to the share_wechat_layout, share_wxfriend_layout and txt_cancel
			// cases.
			view = LayoutInflater.from(this).inflate(R.layout.share, null);
			share_wechat = view.findViewById(R.id.share_wechat_layout);
			share_wxfriend = view.findViewById(R.id.share_wxfriend_layout);
			txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);

			share_wechat.setOnClickListener(this);
			share_wxfriend.setOnClickListener(this);
			txt_cancel.setOnClickListener(this);

			Wxdialog = new Dialog(this, R.style.ActionSheetDialogStyle);
			Wxdialog.setContentView(view);
			Window dialogWindow = Wxdialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.x = 0;
			lp.y = 0;
			dialogWindow.setAttributes(lp);
			Wxdialog.show();
		}
			break;
		/* QQ 分享 */
		case R.id.main_qq:

			initShareIntent(appName, shareStr);
			break;
		/* 二维码分享 */
		case R.id.main_erweima:
			// The QR page is built from the agent id, the login mobile and the appId, and shown in
			// WebViewActivity.
			Intent i = new Intent(this, WebViewActivity.class);
			String Url = "http://api.service.example/portal/CreateTgQrCode.aspx?agentId="
					+ Constants.server_agent_id
					+ "&mobile="
					+ loginId
					+ "&appId=" + Constants.appId;
			i.putExtra("url", Url);
			i.putExtra("title", "扫描分享二维码");
			startActivity(i);
			break;
		/* 短信分享 */
		case R.id.main_duanxin:
			sendSms(this, shareStr);

			break;
		/* 空白缝隙 */
		case R.id.main_relace:
			// Tapping the sheet's blank area closes only the promotion sheet.
			Fendialong.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 短信分享
	 */
	private void sendSms(Context context, String smsBody) {
		// 通过Intent发送--短信分享
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// 取分享上下文指定 URI，给短信发送添加Uri
		sendIntent.setData(Uri.parse("smsto:"));
		// The "smsto:" URI has no number, so the messaging app opens with the body filled in and
		// the recipient left for the user.
		sendIntent.putExtra("sms_body", smsBody);
		context.startActivity(sendIntent);
	}

	/**
	 * 调用第三方选择
	 * 
	 * @param appName 选择框标题
	 * @param shareStr 分享内容
	 */
	private void initShareIntent(String appName, String shareStr) {
		// Any app that accepts plain-text ACTION_SEND shows in the chooser, not only the QQ target
		// named in onClick.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "分享");
		share.putExtra(Intent.EXTRA_TEXT, shareStr);
		// The app name is used as the chooser title; the subject is always "分享".
		startActivity(Intent.createChooser(share, appName));
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// ShareSDK calls these listener methods; each only posts a code to the handler.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		handler.sendEmptyMessage(2);
	}

	/**
	 * 查询积分记录异步线程
	 * 
	 */
	class InitTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> returnMap = new HashMap<String, Object>();

			// If fewer than six arguments are passed, the index error is caught and 998 is
			// returned before any network call.
			try {
				// The sixth argument is the registration link built in init, which is also shareUrl;
				// it is passed through unchanged.
				String payUrl = params[5];
				returnMap.put("payUrl", payUrl);
			} catch (Exception e) {
				e.printStackTrace();

				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");

				return returnMap;
			}

			try {
				HashMap<String, String> postDataMap = new HashMap<String, String>();

				// The first five arguments become the POST fields sent to the score-list endpoint.
				postDataMap.put("merId", params[0]);
				postDataMap.put("beginDate", params[1]);
				postDataMap.put("endDate", params[2]);
				postDataMap.put("pageNum", params[3]);
				postDataMap.put("pageSize", params[4]);

				returnMap.put("pageNum", params[3]);

				String requestUrl = Constants.server_host
						+ Constants.server_queryscoreInList_url;
				String responseStr = HttpRequest
						.getResponse(requestUrl, postDataMap);

				// The raw response "999999" is turned into respCode 999, with that string as the
				// description shown in the toast.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", responseStr);
				} else {
					// 创建JSONTokener对象，注意构造函数的参数
					JSONTokener jsonParser = new JSONTokener(responseStr);
					// Missing respCode or respDesc keys, a non-object response or bad JSON throw
					// and fall to the catch below, giving 999 with an empty description.
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");

					int recordSum = 0;

					// Only a "000" response with totalNum above zero yields transAmt, taken from
					// the last element of ordersInfo after CommUtil.removeDecimal. Otherwise the
					// map has no transAmt.
					if (respCode.equals("000")) {
						int totalNum = Integer.parseInt(jsonObj.getString("totalNum"));
						if (totalNum > 0) {

							JSONArray tempArray = jsonObj
									.getJSONArray("ordersInfo");
							JSONObject lastOrder = tempArray
									.getJSONObject(tempArray.length() - 1);

							returnMap.put("transAmt", CommUtil.removeDecimal(lastOrder
									.getString("transAmt")));
						}
					}
					// The server's code and description are passed through unchanged, so
					// onPostExecute decides success by the same "000" code.
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					returnMap.put("recordSum", String.valueOf(recordSum));
				}
			} catch (Exception e) {
				e.printStackTrace();

				returnMap.put("respCode", "999");
				returnMap.put("respDesc", "");
			}

			return returnMap;
		}

		/**
		 * 处理查询结果，保存金额与分享地址
		 * 
		 * @param returnMap
		 */
		@Override
		protected void onPostExecute(HashMap<String, Object> returnMap) {
			super.onPostExecute(returnMap);

			// Both values may come from any of the three failure paths (998, 999 or the server's
			// own code).
			String respCode = (String) returnMap.get("respCode");
			String respDesc = (String) returnMap.get("respDesc");

			dialog.cancel();

			// Any code other than "000" only shows respDesc, which may be empty, and leaves the
			// saved preferences and shareUrl untouched.
			if (!"000".equals(respCode)) {
				showToast(respDesc);
			} else {
				SharedPreferences.Editor editor = sp.edit();
				// When there were no orders the value is null, and SharedPreferences.Editor treats
				// putString with null as removing the "transAmt" key.
				editor.putString("transAmt", (String) returnMap.get("transAmt"));
				editor.commit();
				// shareUrl is already the registration link from init; this sets it again.
				shareUrl = (String) returnMap.get("payUrl");

			}

		}
	}
}
