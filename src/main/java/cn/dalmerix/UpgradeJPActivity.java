/*
 * Shows a page that lets the user open an upgrade screen or share a registration link, and reports
 * how a WeChat share ended. onCreate starts the share library and calls init, which reads the
 * stored merchant fields and builds regUrl once; every later share path reuses regUrl and merName.
 * One onClick handles the page buttons and both bottom sheets: the first sheet chooses a channel,
 * and its WeChat row replaces it with a second sheet that offers chat or moments. The library's
 * result callbacks send message codes to handler, which shows a toast.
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
import android.util.Log;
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
public class UpgradeJPActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener{
	private Button btn_back;
	private ImageView join,image_fenxiangjl;
	private String url,merName,loginId,merId,merType,merTypeName,regUrl;
	// Holds this activity, so it can serve as the Context for intents, dialogs and toasts,
	// including those made inside the anonymous handler.
	private UpgradeJPActivity upgradeJPActivity;
	// These are rebuilt each time their sheet opens. onClick reads them later to dismiss the sheet
	// that is showing.
	private Dialog Wxdialog,shareDialog;
	protected ProgressDialog progressDialog;
	private View view,share_wechat_layout,share_wxfriend_layout,weixin_layout,
			erweima_layout,duanxin_layout,qq_layout,yxfa_layout;
	private TextView txt_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_jp_activity);
		allActivity.add(this);
		upgradeJPActivity = this;
		// The library must be initialised before ShareSDK.getPlatform is called in onClick.
		ShareSDK.initSDK(upgradeJPActivity);
		init();		
	}
	private void init()
	{
		// Each stored value defaults to "", so a missing key yields an empty string rather than
		// null. The merType checks below then see "" and leave join visible.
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
		
		// loginId goes into the mobile query parameter unencoded; with loginId "123" the link ends
		// in "&mobile=123", and an empty loginId ends it in "&mobile=".
		regUrl = "http://api.sharehost.example/MCpay/zhrg.aspx?agentId="+Constants.server_agent_id+"&mobile="+loginId;
		// Merchant types B, C and D hide the upgrade entry; any other value, including "", keeps
		// it visible.
		if(merType.equals("B"))
			{
			join.setVisibility(View.GONE);
			}
		else if(merType.equals("C"))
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
		// Any exception from a branch is printed and the click then does nothing more, so the page
		// stays open.
		try {
		String appName = getString(R.string.app_name);
		// This message is built on every click, even for back, but only the SMS and system-share
		// branches use it.
		String shareStr = "来自"+merName+"的分享 "+appName+"APP 下载注册地址"+regUrl;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.image_join:
			Intent i = new Intent(upgradeJPActivity,UpgradeActivity.class);
			startActivity(i);
			break;
		case R.id.image_fenxiangjl:
			 // A new view and dialog are built on each open, so listeners are attached again to
			 // fresh rows each time.
			 view = LayoutInflater.from(upgradeJPActivity).inflate(R.layout.share_layout,null);
			 weixin_layout = (RelativeLayout) view.findViewById(R.id.weixin_layout);
		     erweima_layout = (RelativeLayout) view.findViewById(R.id.erweima_layout);
		     duanxin_layout = (RelativeLayout) view.findViewById(R.id.duanxin_layout);
		     qq_layout = (RelativeLayout) view.findViewById(R.id.qq_layout);
		     // txt_cancel is shared by both sheets; whichever sheet was inflated last owns the
		     // field, and both cancel buttons route to the same case.
		     txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		     yxfa_layout = (RelativeLayout) view.findViewById(R.id.yxfa_layout);
		     
		     weixin_layout.setOnClickListener(this);
		     erweima_layout.setOnClickListener(this);
		     duanxin_layout.setOnClickListener(this);
		     qq_layout.setOnClickListener(this);
		     txt_cancel.setOnClickListener(this);
		     yxfa_layout.setOnClickListener(this);
		     shareDialog = new Dialog(upgradeJPActivity,R.style.ActionSheetDialogStyle);
		     shareDialog.setContentView(view);
		     Window shareWindow = shareDialog.getWindow();
		     // Left/bottom gravity with MATCH_PARENT width and a zero offset pins the sheet
		     // full-width to the bottom edge.
		     shareWindow.setGravity(Gravity.LEFT|Gravity.BOTTOM);
			 WindowManager.LayoutParams lpShare = shareWindow.getAttributes();
			 lpShare.width = WindowManager.LayoutParams.MATCH_PARENT;
			 lpShare.x = 0;  //新位置X坐标  
             lpShare.y = 0;  //新位置Y坐标
			 shareWindow.setAttributes(lpShare);
			 shareDialog.show();
			 break;

		case R.id.weixin_layout:
			// The channel sheet closes before the WeChat sheet is built, so only one sheet shows
			// at a time.
			shareDialog.dismiss();
			view = LayoutInflater.from(upgradeJPActivity).inflate(R.layout.share,null);
			share_wechat_layout = (RelativeLayout) view.findViewById(R.id.share_wechat_layout);
			share_wxfriend_layout = (RelativeLayout) view.findViewById(R.id.share_wxfriend_layout);
			txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		     
			share_wechat_layout.setOnClickListener(this);
			share_wxfriend_layout.setOnClickListener(this);
			txt_cancel.setOnClickListener(this);
		     
			Wxdialog = new Dialog(upgradeJPActivity,R.style.ActionSheetDialogStyle);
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
			Intent codeIntent = new Intent(upgradeJPActivity,WebViewActivity.class);
			// This local url hides the url field; the QR page address also carries the app id
			// besides the agent and mobile parameters.
			String url = "http://api.sharehost.example/MCpay/CreateTgQrCode.aspx?agentId="+Constants.server_agent_id+"&mobile="+loginId+"&appId="+Constants.appId;
			codeIntent.putExtra("title", merName);
			codeIntent.putExtra("url", url);
			Log.e("二维码的url", url);
			upgradeJPActivity.startActivity(codeIntent);
			// The dialog is dismissed after startActivity, so the channel sheet closes while the
			// web page opens.
			shareDialog.dismiss();
			break;				 
		case R.id.duanxin_layout:
			sendSms(upgradeJPActivity, shareStr);   // 短信发送
			shareDialog.dismiss();
			break;
		case R.id.qq_layout:
			initShareIntent(appName, shareStr);   // 系统分享
			shareDialog.dismiss();
			break;
		case R.id.share_wechat_layout:
			Wxdialog.dismiss();
			Platform.ShareParams spWechat = new Platform.ShareParams();
			// Both WeChat branches send the same webpage card (title with merName, fixed text,
			// regUrl, launcher icon) and differ only in the platform they pick.
			spWechat.setShareType(Platform.SHARE_WEBPAGE);
			spWechat.setTitle("hi，我是众汇卡包会员"+merName+"，邀请您下载注册！");
			spWechat.setText("众汇卡包APP专用的信用卡还款通道——让还款更便捷！");
			spWechat.setUrl(regUrl);
			spWechat.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			// Registering this activity as the listener routes the result to onCancel, onComplete
			// or onError, which in turn post to handler.
			wechat.setPlatformActionListener(this);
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
	            	 Toast.makeText(upgradeJPActivity, "取消分享", Toast.LENGTH_SHORT).show();
	                }else if(msg.what==1){
	                	Toast.makeText(upgradeJPActivity, "分享成功", Toast.LENGTH_SHORT).show();
	                }else{
	            	Toast.makeText(upgradeJPActivity, "您的手机未安装微信，请安装……", Toast.LENGTH_SHORT).show();
	                }
		};
		};
	private void sendSms(Context context, String smsBody) {
		// SENDTO with a bare "smsto:" URI opens an SMS composer with no recipient; the "sms_body"
		// extra fills in the message text.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body",smsBody);
		context.startActivity(sendIntent);
	}
	private void initShareIntent(String appName, String shareStr) {
		// A plain-text SEND intent wrapped in a chooser titled with the app name lets the user
		// choose any app that accepts text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT,shareStr);
		startActivity(Intent.createChooser(intent, appName));
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// Each callback only posts a code, so the toast shows on the handler's thread and not
		// inside the callback.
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
