/*
 * Shows an upgrade screen whose join button pops a dialog for dialing a fixed phone number, plus a
 * share button for the merchant's agent registration link. init loads the merchant fields and
 * builds regUrl, which the SMS text, the system share and both WeChat shares reuse. onClick
 * handles every button on the screen and in two bottom sheets that it inflates on demand. The
 * first sheet offers SMS, system share, a QR-code page and WeChat, and the WeChat choice swaps it
 * for a second sheet with the chat and moments targets. ShareSDK reports each WeChat share through
 * the listener methods, which hand a code to handler for a toast.
 */
package cn.dalmerix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.dalmerix.util.Constants;
import cn.dalmerix.view.CustomDialog;

import java.util.HashMap;

@SuppressLint({ "HandlerLeak", "InflateParams", "RtlHardcoded" })
public class UpgradeHHRActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {
	// Holds this activity from onCreate onward. It is the Context for the toasts, dialogs and
	// intents, so it must be set before init or any click.
	private UpgradeHHRActivity upgradeHHRActivity;
	protected ProgressDialog progressDialog; // 进度条
	private Button btn_back; // 返回按钮
	private ImageView image_fenxiangjl, join;
	private String url;
	private String merName;
	private String loginId;
	private String merId; // 商家ID
	private String merType; // 商家用户的权限类型
	private String merTypeName; // 商家用户类型名称
	private String regUrl;
	// The share-options sheet. It is replaced with a fresh instance each time image_fenxiangjl is
	// tapped, and the option cases act on the latest one.
	private Dialog shareDialog;
	private View weixin_layout, erweima_layout, duanxin_layout, qq_layout,
			yxfa_layout, view;
	private TextView txt_cancel;
	private View share_wechat_layout, share_wxfriend_layout;
	// The WeChat target sheet. It exists only after the WeChat option has been chosen in
	// shareDialog.
	private Dialog Wxdialog;

	@SuppressLint("ShowToast")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 0 and 1 come from onCancel and onComplete. The final branch catches all
			// others, which here means only 2 from onError.
			if (msg.what == 0) {
				Toast.makeText(upgradeHHRActivity, "取消分享", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(upgradeHHRActivity, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(upgradeHHRActivity, "您的手机未安装微信，请安装……", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_hhr_activity);
		allActivity.add(this);
		upgradeHHRActivity = this;
		// Run before init and before any click, so that the platforms fetched in onClick come from
		// an initialised SDK.
		ShareSDK.initSDK(upgradeHHRActivity);
		init();
	}

	// Loads the merchant fields with empty-string defaults, wires the screen buttons, and builds
	// regUrl from the agent id and loginId. join is left visible for every merType here.
	private void init() {
		// 商家用户的所有信息
		merName = sp.getString("merName", "");
		// With the empty default, a missing loginId leaves regUrl ending in "&mobile=".
		loginId = sp.getString("loginId", "");
		merId = sp.getString("merId", "");
		merType = sp.getString("merType", "");
		merTypeName = sp.getString("merTypeName", "");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		join = (ImageView) findViewById(R.id.image_join);
		image_fenxiangjl = (ImageView) findViewById(R.id.image_fenxiangjl);
		image_fenxiangjl.setOnClickListener(this);
		join.setOnClickListener(this);
		// 代理注册地址
		regUrl = "http://api.payhost.example/pay/zhrg.aspx?agentId=" + Constants.server_agent_id + "&mobile=" + loginId;

	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		// Any exception from a case, such as an intent no installed app can handle, is printed and
		// the click has no further effect.
		try {
			String appName = getString(R.string.app_name);
			// Built on every click, even back or join. For example, merName "A" yields "来自A的分享 ",
			// then the app name, "APP 下载注册地址" and regUrl joined with no space.
			String shareStr = "来自" + merName + "的分享 " + appName + "APP 下载注册地址"
					+ regUrl;
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// 弹出电话号码，可拨号
			case R.id.image_join:

				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call. The 拨号 label sits on the negative button and 取消 on the positive
				// one.
				new CustomDialog.Builder(this).setMessage("020-00000000")
						.setNegativeButton("拨号", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse("tel:" + "020-00000000");
								Intent it = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(it);
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

				break;
			case R.id.image_fenxiangjl: // 分享记录
				// Each tap inflates a new layout and a new Dialog, so the option fields and
				// shareDialog always refer to the newest menu. The null parent drops the root's
				// layout params, and the window attributes below set the size.
				view = LayoutInflater.from(upgradeHHRActivity).inflate(
						R.layout.share_layout, null);
				weixin_layout = (RelativeLayout) view
						.findViewById(R.id.weixin_layout);
				erweima_layout = (RelativeLayout) view
						.findViewById(R.id.erweima_layout);
				duanxin_layout = (RelativeLayout) view
						.findViewById(R.id.duanxin_layout);
				qq_layout = (RelativeLayout) view.findViewById(R.id.qq_layout);
				txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
				yxfa_layout = (RelativeLayout) view
						.findViewById(R.id.yxfa_layout);

				weixin_layout.setOnClickListener(this);
				erweima_layout.setOnClickListener(this);
				duanxin_layout.setOnClickListener(this);
				qq_layout.setOnClickListener(this);
				txt_cancel.setOnClickListener(this);
				yxfa_layout.setOnClickListener(this);

				shareDialog = new Dialog(upgradeHHRActivity,
						R.style.ActionSheetDialogStyle);
				shareDialog.setContentView(view);
				Window shareWindow = shareDialog.getWindow();
				// Gravity LEFT|BOTTOM, offsets of 0 and a FILL_PARENT width make the sheet span
				// the screen width along its bottom edge.
				shareWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				WindowManager.LayoutParams lpShare = shareWindow
						.getAttributes();
				lpShare.width = LayoutParams.FILL_PARENT;
				lpShare.x = 0;
				lpShare.y = 0;
				shareWindow.setAttributes(lpShare);
				shareDialog.show();

				break;


			case R.id.weixin_layout:
				// The options sheet is closed first, so only the WeChat sheet remains on screen.
				shareDialog.dismiss();
				view = LayoutInflater.from(upgradeHHRActivity).inflate(
						R.layout.share, null);
				share_wechat_layout = (RelativeLayout) view
						.findViewById(R.id.share_wechat_layout);
				share_wxfriend_layout = (RelativeLayout) view
						.findViewById(R.id.share_wxfriend_layout);
				// txt_cancel now points at this sheet's cancel view. Both layouts share the id, so
				// the one txt_cancel case closes whichever sheet is showing.
				txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
				share_wechat_layout.setOnClickListener(this);
				share_wxfriend_layout.setOnClickListener(this);
				txt_cancel.setOnClickListener(this);

				Wxdialog = new Dialog(upgradeHHRActivity,
						R.style.ActionSheetDialogStyle);
				Wxdialog.setContentView(view);
				Window dialogWindow = Wxdialog.getWindow();
				dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = LayoutParams.FILL_PARENT;
				lp.x = 0;
				lp.y = 0;
				dialogWindow.setAttributes(lp);
				Wxdialog.show();

				break;
		
			case R.id.duanxin_layout:
				// Only reachable from inside shareDialog, so the field is set here. The SMS app is
				// launched before the menu closes.
				sendSms(upgradeHHRActivity, shareStr);
				shareDialog.dismiss();
				break;
			case R.id.erweima_layout: // 二维码
				Intent codeIntent = new Intent(upgradeHHRActivity,
						WebViewActivity.class);
				String codeUrl = "http://api.payhost.example/pay/CreateTgQrCode.aspx?agentId="
						+ Constants.server_agent_id + "&mobile=" + loginId
						+ "&appId=" + Constants.appId;
				// WebViewActivity gets merName as its title and the QR-code page built above as
				// the address to load.
				codeIntent.putExtra("title", merName);
				codeIntent.putExtra("url", codeUrl);
				upgradeHHRActivity.startActivity(codeIntent);
				shareDialog.dismiss();
				break;
			case R.id.qq_layout:
				initShareIntent(appName, shareStr);
				shareDialog.dismiss();
				break;
			case R.id.share_wechat_layout: // 微信

				Wxdialog.dismiss();
				// Webpage share carrying a title with merName, a fixed text, regUrl as the link
				// and the launcher icon as image. The SDK reports back through the listener set
				// below.
				ShareParams spWechat = new ShareParams();
				spWechat.setShareType(Platform.SHARE_WEBPAGE);
				spWechat.setTitle("hi，我是示例钱包会员" + merName + "，邀请您下载注册！");
				spWechat.setText("示例钱包APP专用的信用卡还款通道——让还款更便捷！");
				spWechat.setUrl(regUrl);

				spWechat.setImageData(BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_launcher));
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(this); // 设置分享事件回调
				// 执行图文分享
				wechat.share(spWechat);
				break;

			case R.id.share_wxfriend_layout: // 朋友圈

				Wxdialog.dismiss();
				ShareParams spWxfriend = new ShareParams();
				spWxfriend.setShareType(Platform.SHARE_WEBPAGE);
				spWxfriend.setTitle("hi，我是示例钱包会员" + merName + "，邀请您下载注册！");
				spWxfriend.setText("示例钱包APP专用的信用卡还款通道——让还款更便捷！");
				spWxfriend.setUrl(regUrl);

				// The launcher icon is decoded again on every share.
				spWxfriend.setImageData(BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_launcher));
				// Identical parameters to the chat share; only the platform, WechatMoments,
				// differs.
				Platform wxfriend = ShareSDK.getPlatform(WechatMoments.NAME);
				wxfriend.setPlatformActionListener(this); // 设置分享事件回调
				// 执行图文分享
				wxfriend.share(spWxfriend);

				break;
			case R.id.txt_cancel:
				// 两个分享弹窗共用同一个取消按钮 id
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				if (Wxdialog != null && Wxdialog.isShowing()) {
					Wxdialog.dismiss();
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 短信
	 */
	private void sendSms(Context context, String smsBody) {
		// A bare "smsto:" URI leaves the recipient empty, and sms_body fills in the message text.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", smsBody);
		context.startActivity(sendIntent);
	}

	// 系统分享
	private void initShareIntent(String appName, String shareStr) {
		// The chooser lists every app accepting text/plain, with the app name as its title.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, shareStr);
		startActivity(Intent.createChooser(intent, appName));
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Callbacks only post a code (0 cancel, 1 complete, 2 error); the toast is shown by
		// handler.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		handler.sendEmptyMessage(2);
	}
}
