/*
 * Works the same way as the JP upgrade page, but has its own layout and a narrower rule for hiding
 * the upgrade entry. init reads the stored merchant fields and builds regUrl, and onClick then
 * drives the back button, the upgrade link and two stacked bottom sheets. The channel sheet leads
 * to SMS, the system share chooser, a QR-code web page, or a second sheet for WeChat chat or
 * moments. WeChat results come back through the PlatformActionListener methods and are turned into
 * toasts by handler.
 */
package cn.dalmerix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.dalmerix.util.Constants;

import java.util.HashMap;

@SuppressWarnings("deprecation")
@SuppressLint({ "HandlerLeak", "InflateParams", "RtlHardcoded" })
public class UpgradeZSActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener{
	private Button btn_back;
	private ImageView join,image_fenxiangjl;
	private String url,merName,loginId,merId,merType,merTypeName,regUrl;
	// This self-reference is the Context used by intents, dialogs and the handler's toasts.
	private UpgradeZSActivity upgradeZSActivity;
	private Dialog Wxdialog,shareDialog;
	protected ProgressDialog progressDialog;
	private View view,share_wechat_layout,share_wxfriend_layout,weixin_layout,
			erweima_layout,duanxin_layout,qq_layout,yxfa_layout;
	private TextView txt_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_zs_activity);
		allActivity.add(this);
		upgradeZSActivity = this;
		// Initialises the share library before any platform lookup in onClick.
		ShareSDK.initSDK(upgradeZSActivity);
		init();		
	}
	private void init()
	{
		// Missing keys come back as "", so string comparisons below never meet null.
		merName = sp.getString("merName", "");
		loginId = sp.getString("loginId","");
		merId = sp.getString("merId","");
		merType = sp.getString("merType","");
		merTypeName = sp.getString("merTypeName", "");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		join = (ImageView)findViewById(R.id.image_join);
		image_fenxiangjl = (ImageView)findViewById(R.id.image_fenxiangjl);
		image_fenxiangjl.setOnClickListener(this);
		join.setOnClickListener(this);
		
		// Built once here, so a login change takes effect only when the activity is recreated; an
		// empty loginId leaves the mobile parameter blank.
		regUrl = "http://api.sharehost.example/MCpay/zhrg.aspx?agentId="+Constants.server_agent_id+"&mobile="+loginId;
		// Only types C and D hide the upgrade entry here; type B, unlike on the JP page, still
		// sees it, and so does an empty or unknown type.
		if(merType.equals("C"))
			{
			join.setVisibility(View.GONE);
			}
		else if(merType.equals("D"))
			{
			join.setVisibility(View.GONE);
			}
	}
	@SuppressWarnings("unused")
	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		// A failure in any branch, for example a null lookup, is printed and swallowed, so the
		// activity keeps running.
		try {
		String appName = getString(R.string.app_name);
		String shareStr = "来自"+merName+"的分享 "+appName+"APP 下载注册地址"+regUrl;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.image_join:
			Intent i = new Intent(upgradeZSActivity,UpgradeActivity.class);
			startActivity(i);
			break;
		case R.id.image_fenxiangjl:
			 // Each tap inflates a new sheet and replaces the shared view, row and dialog fields.
			 view = LayoutInflater.from(upgradeZSActivity).inflate(R.layout.share_layout,null);
			 weixin_layout = (RelativeLayout) view.findViewById(R.id.weixin_layout);
		     erweima_layout = (RelativeLayout) view.findViewById(R.id.erweima_layout);
		     duanxin_layout = (RelativeLayout) view.findViewById(R.id.duanxin_layout);
		     qq_layout = (RelativeLayout) view.findViewById(R.id.qq_layout);
		     txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		     yxfa_layout = (RelativeLayout) view.findViewById(R.id.yxfa_layout);
		     
		     weixin_layout.setOnClickListener(this);
		     erweima_layout.setOnClickListener(this);
		     duanxin_layout.setOnClickListener(this);
		     qq_layout.setOnClickListener(this);
		     txt_cancel.setOnClickListener(this);
		     yxfa_layout.setOnClickListener(this);
		     // The sheet uses the action-sheet style and is then resized below to span the width
		     // at the bottom.
		     shareDialog = new Dialog(upgradeZSActivity,R.style.ActionSheetDialogStyle);
		     shareDialog.setContentView(view);
		     Window shareWindow = shareDialog.getWindow();
		     shareWindow.setGravity(Gravity.LEFT|Gravity.BOTTOM);
			 WindowManager.LayoutParams lpShare = shareWindow.getAttributes();
			 lpShare.width = WindowManager.LayoutParams.MATCH_PARENT;
			 lpShare.x = 0;  //新位置X坐标  
             lpShare.y = 0;  //新位置Y坐标
			 shareWindow.setAttributes(lpShare);
			 shareDialog.show();
			 break;

		case R.id.weixin_layout:
			// Closing the channel sheet first means the later cancel handler finds at most the
			// WeChat sheet open.
			shareDialog.dismiss();
			view = LayoutInflater.from(upgradeZSActivity).inflate(R.layout.share,null);
			share_wechat_layout = (RelativeLayout) view.findViewById(R.id.share_wechat_layout);
			share_wxfriend_layout = (RelativeLayout) view.findViewById(R.id.share_wxfriend_layout);
			// The WeChat sheet's cancel button now owns txt_cancel; the case for it closes
			// whichever sheet exists.
			txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		     
			share_wechat_layout.setOnClickListener(this);
			share_wxfriend_layout.setOnClickListener(this);
			txt_cancel.setOnClickListener(this);
		     
			Wxdialog = new Dialog(upgradeZSActivity,R.style.ActionSheetDialogStyle);
			Wxdialog.setContentView(view);
			Window dialogWindow = Wxdialog.getWindow();
			dialogWindow.setGravity(Gravity.LEFT|Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.x = 0;  //新位置X坐标  
            lp.y = 0;  //新位置Y坐标
			dialogWindow.setAttributes(lp);
			// 显示 
			Wxdialog.show();
			break;
			
		case R.id.erweima_layout:
			Intent codeIntent = new Intent(upgradeZSActivity,WebViewActivity.class);
			// Scoped to this case, this address asks the server for a QR page for the stored
			// mobile and app id, and opens it in WebViewActivity under merName.
			String url = "http://api.sharehost.example/MCpay/CreateTgQrCode.aspx?agentId="+Constants.server_agent_id+"&mobile="+loginId+"&appId="+Constants.appId;
			codeIntent.putExtra("title", merName);
			codeIntent.putExtra("url", url);
			upgradeZSActivity.startActivity(codeIntent);
			shareDialog.dismiss();
			break;				 
		case R.id.duanxin_layout:
			// shareStr includes regUrl, so the text message carries the same registration link as
			// the WeChat card.
			sendSms(upgradeZSActivity, shareStr);   // 短信发送
			shareDialog.dismiss();
			break;
		case R.id.qq_layout:
			initShareIntent(appName, shareStr);   // 系统分享
			shareDialog.dismiss();
			break;
		case R.id.share_wechat_layout:
			// Chat and moments build identical share parameters; only the platform name given to
			// ShareSDK.getPlatform differs.
			Wxdialog.dismiss();
			Platform.ShareParams spWechat = new Platform.ShareParams();
			spWechat.setShareType(Platform.SHARE_WEBPAGE);
			spWechat.setTitle("hi，我是众汇卡包会员"+merName+"，邀请您下载注册！");
			spWechat.setText("众汇卡包APP专用的信用卡还款通道——让还款更便捷！");
			spWechat.setUrl(regUrl);
			spWechat.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(this);
			// share returns straight away; the result arrives later through one of the three
			// listener callbacks.
			wechat.share(spWechat);
            break;
		case R.id.share_wxfriend_layout:
			Wxdialog.dismiss();
			Platform.ShareParams spWxfriend = new Platform.ShareParams();
			spWxfriend.setShareType(Platform.SHARE_WEBPAGE);
			spWxfriend.setTitle("hi，我是众汇卡包会员"+merName+"，邀请您下载注册！");
			spWxfriend.setText("众汇卡包APP专用的信用卡还款通道——让还款更便捷！");
			spWxfriend.setUrl(regUrl);
			spWxfriend.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));	

			Platform wxfriend = ShareSDK.getPlatform(WechatMoments.NAME);
			wxfriend.setPlatformActionListener(this);
			wxfriend.share(spWxfriend);
			break;
		case R.id.txt_cancel:
			// 取消按钮在两个弹窗中都有
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			if (Wxdialog != null) {
				Wxdialog.dismiss();
			}
			break;
		
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 @SuppressLint("ShowToast")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				 if(msg.what==0){
	            	 Toast.makeText(upgradeZSActivity, "取消分享", Toast.LENGTH_SHORT).show();
	                }else if(msg.what==1){
	                	Toast.makeText(upgradeZSActivity, "分享成功", Toast.LENGTH_SHORT).show();
	                }else{
	            	Toast.makeText(upgradeZSActivity, "您的手机未安装微信，请安装……", Toast.LENGTH_SHORT).show();
	                }
		};
		};
	private void sendSms(Context context, String smsBody) {
		// The empty smsto: URI leaves the recipient for the user to fill in; sms_body pre-fills
		// the text.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body",smsBody);
		context.startActivity(sendIntent);
	}
	private void initShareIntent(String appName, String shareStr) {
		// The chooser title is the app name, and the subject is a fixed label for apps that read
		// EXTRA_SUBJECT.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT,shareStr);
		startActivity(Intent.createChooser(intent, appName));
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// Sends 0, 1 or 2 so that handler shows the matching toast on its own thread.
		handler.sendEmptyMessage(0);
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		handler.sendEmptyMessage(1);
		
	}
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		handler.sendEmptyMessage(2);
	}
}
