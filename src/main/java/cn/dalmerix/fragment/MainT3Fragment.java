/*
 * Shows upgrade entries and a sharing flow for the current merchant, with every tap handled by one
 * click handler. On creation it inflates the layout, registers with EventBus, reads merchant
 * details from the "mcpos" preferences and builds a registration link. Main-screen entries open
 * upgrade or share-record activities. "Share now" opens a bottom sheet whose items open a second
 * WeChat sheet, a QR-code web page, an SMS composer or the system chooser. WeChat results come
 * back through the PlatformActionListener callbacks, which post codes to a Handler that shows a
 * toast.
 */
package cn.dalmerix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.dalmerix.MainActivity;
import cn.dalmerix.MerListActivity;
import cn.dalmerix.R;
import cn.dalmerix.UpgradeHGActivity;
import cn.dalmerix.UpgradeHHRActivity;
import cn.dalmerix.UpgradeJPActivity;
import cn.dalmerix.UpgradeZSActivity;
import cn.dalmerix.WebViewActivity;
import cn.dalmerix.entity.EvenbusMsg;
import cn.dalmerix.util.Constants;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

@SuppressLint("InflateParams")
public class MainT3Fragment extends Fragment implements View.OnClickListener,PlatformActionListener{
	/**
	 * Host activity cast to MainActivity in onCreateView; it is the context for preferences,
	 * dialogs and toasts.
	 */
	private Activity mainActivity;
	private View t3Layout;
	/**
	 * Reloaded from preferences on every initView call, with an empty string when a key is absent.
	 */
	private String merName,loginId,merId,merType;
	private TextView tv4,tv5,tv_hg1,tv_hg2;
	private View jp_layout,zs_layout,hhr_layout,hg_layout,share_wechat_layout,share_wxfriend_layout;
	private Button btn_back,btn_fxjl,btn_ljfx;
	/**
	 * Wxdialog is null until weixin_layout is tapped, and shareDialog is null until btn_ljfx is
	 * tapped.
	 */
	private Dialog Wxdialog,shareDialog;
	private String events,regUrl,url,shareUrl;
	/**
	 * Holds whichever sheet layout was inflated last and is overwritten on each inflation.
	 */
	private View view;
	private View weixin_layout,erweima_layout,duanxin_layout,qq_layout;
	/**
	 * Both sheets use the same id for their cancel view, so this field points at the cancel view
	 * of the sheet inflated most recently.
	 */
	private TextView txt_cancel;
	private SharedPreferences sp;
	
	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment attaches the returned view to the container
		// itself.
		t3Layout = inflater.inflate(R.layout.main_t3_layout, container, false);
		// Guards against registering twice, because unregister only runs in onDestroy while this
		// runs each time the view is created.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mainActivity = (MainActivity) getActivity();
		sp = mainActivity.getSharedPreferences("mcpos", Context.MODE_PRIVATE);
		// Initializes ShareSDK before onClick calls ShareSDK.getPlatform.
		ShareSDK.initSDK(mainActivity);
		initView(t3Layout);
		return t3Layout;
	}
	/**
	 * Called on the main thread by EventBus, so it can touch views. Only message "2" rebinds views
	 * and rereads preferences; any other message is just stored in events.
	 */
	public void onEventMainThread(EvenbusMsg event) {
		events= event.getMsg();
		if (events.equals("2")) {
			initView(t3Layout);
		}
	}

	/**
	 * Safe to call more than once: it re-finds the views, re-sets listeners and recomputes regUrl
	 * from the current preferences.
	 */
	private void initView(View t3Layout) {
		jp_layout = t3Layout.findViewById(R.id.jp_layout);
		zs_layout = t3Layout.findViewById(R.id.zs_layout);
		hhr_layout = t3Layout.findViewById(R.id.hhr_layout);
		tv4= (TextView) t3Layout.findViewById(R.id.textView4);
		tv5= (TextView) t3Layout.findViewById(R.id.textView5);
		tv_hg1= (TextView) t3Layout.findViewById(R.id.tv_hg1);
		tv_hg2= (TextView) t3Layout.findViewById(R.id.tv_hg2);
		btn_back= (Button) t3Layout.findViewById(R.id.btn_back);//返回按钮
		btn_fxjl= (Button) t3Layout.findViewById(R.id.btn_fxjl);//分享记录
		btn_ljfx= (Button) t3Layout.findViewById(R.id.btn_ljfx);//立即分享
		hg_layout= t3Layout.findViewById(R.id.hg_layout);
		jp_layout.setOnClickListener(this);
		zs_layout.setOnClickListener(this);
		hg_layout.setOnClickListener(this);
		hhr_layout.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_fxjl.setOnClickListener(this);
		btn_ljfx.setOnClickListener(this);
		// A missing key gives an empty value, e.g. an absent loginId makes regUrl end in
		// "&mobile=".
		merName = sp.getString("merName", "");
		loginId = sp.getString("loginId", "");
		merId = sp.getString("merId", "");
		merType = sp.getString("merType", "");
		/**
		 * 注册地址;
		 */
		regUrl="http://api.payment.example/pay/zhrg.aspx?agentId=" + Constants.server_agent_id + "&mobile=" + loginId;
	}
	@Override
	public void onClick(View v) {
		// Any exception raised in a case, such as dismissing a dialog that was never created, is
		// printed rather than crashing the click.
		try {
			Intent i = null ;
			String appName =  getString(R.string.app_name);
			// Built on every click, though only the SMS and system-share cases use it.
			String shareStr = "来自" + merName +"的分享 "+ appName+"APP 下载注册地址"+regUrl ; //分享内容
			switch (v.getId()) {
			case R.id.jp_layout:
				i = new Intent(mainActivity, UpgradeJPActivity.class);
				startActivity(i);
				break;
			case R.id.zs_layout:
				i = new Intent(mainActivity,UpgradeZSActivity.class);
				startActivity(i);
				break;
			case R.id.hg_layout:
				i = new Intent(mainActivity,UpgradeHGActivity.class);
				startActivity(i);
				break;
			/**
			 * 合伙人
			 */
			case R.id.hhr_layout:
				i = new Intent(mainActivity,UpgradeHHRActivity.class);
				startActivity(i);
				break;
			/**
			 * 立即分享
			 */
			case R.id.btn_ljfx:
					// A new sheet is inflated on each tap with no parent, since the dialog
					// supplies the window.
					view=LayoutInflater.from(mainActivity).inflate(R.layout.share_layout, null); 
					weixin_layout = (RelativeLayout) view.findViewById(R.id.weixin_layout);
					erweima_layout = (RelativeLayout) view.findViewById(R.id.erweima_layout);
					duanxin_layout = (RelativeLayout) view.findViewById(R.id.duanxin_layout);
					qq_layout = (RelativeLayout) view.findViewById(R.id.qq_layout);
					txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);//取消按钮
					// The sheet items use this fragment as their listener, so their taps come back
					// into this same switch.
					weixin_layout.setOnClickListener(this);
					erweima_layout.setOnClickListener(this);
					duanxin_layout.setOnClickListener(this);
					qq_layout.setOnClickListener(this);
					txt_cancel.setOnClickListener(this);
					//创建Dialog并设置样式主题
					shareDialog = new Dialog(mainActivity, R.style.ActionSheetDialogStyle);  
					shareDialog.setContentView(view);
					//窗口左下角并置满宽度
					Window shareWindow = shareDialog.getWindow();  
					// Bottom-left gravity with full width and zero x/y offsets anchors the sheet
					// to the bottom edge across the screen.
					shareWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);  
					WindowManager.LayoutParams lpShare = shareWindow.getAttributes();  
					lpShare.width = WindowManager.LayoutParams.FILL_PARENT;  
					lpShare.x = 0;  
					lpShare.y = 0;  
					shareWindow.setAttributes(lpShare);  
					shareDialog.show();
				break;
			/**
			 * 分享记录
			 */
			case R.id.btn_fxjl:
				i = new Intent(mainActivity,MerListActivity.class);
				startActivity(i);
				break;
			/**
			 * 取消按钮，关闭当前显示的弹窗
			 */
			case R.id.txt_cancel:
				// The WeChat sheet is checked first because it opens on top of the share sheet.
				// The first cancel closes it, and a later cancel closes the share sheet.
				if (Wxdialog != null && Wxdialog.isShowing()) {
					Wxdialog.dismiss();
				} else if (shareDialog != null) {
					shareDialog.dismiss();
				}
				break;
			/**
			 * 微信分享
			 */
			case R.id.share_wechat_layout:
				// Wxdialog is set here because this view only exists inside the sheet created in
				// the weixin_layout case.
				Wxdialog.dismiss();
				Platform.ShareParams spWechat = new Platform.ShareParams();
				spWechat.setShareType(Platform.SHARE_WEBPAGE);	//指定分享的类型为网页
				spWechat.setTitle("hi，我是众汇卡包会员" + merName + "，邀请您下载注册！");
				spWechat.setText("众汇卡包APP专用的信用卡还款通道——让还款更便捷！");
				spWechat.setUrl(regUrl);
				// The launcher icon is decoded again on each share and sent as the page thumbnail.
				spWechat.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)); 
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				// Sets this fragment as the listener so the result arrives in onCancel, onComplete
				// or onError.
				wechat.setPlatformActionListener(this);
				wechat.share(spWechat);
				// Also closes the share sheet underneath, so no sheet stays open after sharing.
				shareDialog.dismiss();
				break;
			/**
			 * 朋友圈
			 */
			case R.id.share_wxfriend_layout:
				Wxdialog.dismiss();
				Platform.ShareParams spWxfriend = new Platform.ShareParams();
				spWxfriend.setShareType(Platform.SHARE_WEBPAGE);	//指定分享的类型为网页
				spWxfriend.setTitle("hi，我是众汇卡包会员" + merName + "，邀请您下载注册！");
				spWxfriend.setText("众汇卡包APP专用的信用卡还款通道——让还款更便捷！");
				spWxfriend.setUrl(regUrl);
				spWxfriend.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)); 
				// Uses the same parameters as a WeChat chat share but targets Moments.
				Platform wxfriend = ShareSDK.getPlatform(WechatMoments.NAME);
				wxfriend.setPlatformActionListener(this);
				wxfriend.share(spWxfriend);
				shareDialog.dismiss();
				break;
				/**
				 * 微信分享选项
				 */
			case R.id.weixin_layout:
				// Opens a second sheet on top of shareDialog, which stays open.
				view=LayoutInflater.from(mainActivity).inflate(R.layout.share, null); 
				share_wechat_layout = (RelativeLayout)view.findViewById(R.id.share_wechat_layout);
				share_wxfriend_layout = (RelativeLayout)view.findViewById(R.id.share_wxfriend_layout);
				txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);//取消按钮
				share_wechat_layout.setOnClickListener(this);
				share_wxfriend_layout.setOnClickListener(this);
				txt_cancel.setOnClickListener(this);
				//创建Dialog并设置样式主题
				Wxdialog = new Dialog(mainActivity, R.style.ActionSheetDialogStyle);  
				Wxdialog.setContentView(view);
				//窗口左下角并置满宽度
				Window dialogWindows = Wxdialog.getWindow();  
				dialogWindows.setGravity(Gravity.BOTTOM | Gravity.LEFT);  
				WindowManager.LayoutParams lps = dialogWindows.getAttributes();  
				lps.width = WindowManager.LayoutParams.FILL_PARENT;  
				lps.x = 0;  
				lps.y = 0;  
				dialogWindows.setAttributes(lps);  
				Wxdialog.show();
				break;
				/**
				 * 推广二维码
				 */
			case R.id.erweima_layout:
				Intent ii = new Intent(getActivity(),WebViewActivity.class);  
				// Same base parameters as regUrl plus appId; the WebViewActivity shows it with the
				// merchant name as its title.
				String url="http://api.payment.example/pay/CreateTgQrCode.aspx?agentId=" + Constants.server_agent_id + "&mobile=" + loginId + "&appId=" + Constants.appId;
				ii.putExtra("title", merName);
				ii.putExtra("url", url);
				getActivity().startActivity(ii);
				shareDialog.dismiss();
				break;
			/**
			 * 短信息分享
			 */
			case R.id.duanxin_layout:
				shareDialog.dismiss();
				// Closes the sheet first, then opens the SMS composer with shareStr filled in.
				sendSms(mainActivity, shareStr);
				break;
			/**
			 * 系统分享
			 */
			case R.id.qq_layout:
				// Hands shareStr to the system chooser so any app that accepts text can send it.
				initShareIntent(appName, shareStr);
				shareDialog.dismiss();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreateView.
		EventBus.getDefault().unregister(this);//解除注册  
	}  
	private void sendSms(Context context, String smsBody) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// "smsto:" with no number opens the composer without a recipient.
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", smsBody);
		context.startActivity(sendIntent);
	}
	private void initShareIntent(String appName, String shareStr) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, shareStr);
		// The chooser title is the app name.
		startActivity(Intent.createChooser(intent, appName));
	}
	@Override
	public void onCancel(Platform platform, int arg1) {
		// Codes map to toasts in handler: 0 cancel, 1 success, 2 error.
		handler.sendEmptyMessage(0);
	}
	@Override
	public void onComplete(Platform platform, int arg1,HashMap<String, Object> arg2) {
		handler.sendEmptyMessage(1);
	}
	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		handler.sendEmptyMessage(2);
	}
	@SuppressLint("ShowToast") 
	Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			// Any code other than 0 or 1, including 2, falls to the last branch, so every share
			// error shows the WeChat-not-installed message.
			if(msg.what == 0)
			{
				Toast.makeText(mainActivity, "取消分享",Toast.LENGTH_SHORT).show();
			}
			else  if(msg.what == 1)
			{
				Toast.makeText(mainActivity, "分享成功",Toast.LENGTH_SHORT).show();
			}

			else {

				Toast.makeText(mainActivity, "您的手机未安装微信，请安装……",Toast.LENGTH_SHORT).show();
			}
		};
	};
}
