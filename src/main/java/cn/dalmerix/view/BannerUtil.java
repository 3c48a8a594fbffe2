/*
 * Runs a banner carousel. The constructor captures the device IMEI, a GPS position and the stored
 * merId and loginId. getInstance shows three placeholders when three cached banner images can be
 * read, then asks the server for the live image list and swaps it in. The shared listener turns a
 * tap into an activity launch chosen by the tapped entry's action path, building query URLs from
 * the captured values. Taps rely on imageList, which only the server response fills, so it must be
 * called after getInstance.
 */
package cn.dalmerix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalmerix.RebateOutActivity;
import cn.dalmerix.ScoreDetailsAcitivty;
import cn.dalmerix.StatisticsActivity;
import cn.dalmerix.WebViewActivity;
import cn.dalmerix.entity.ImageInfo;
import cn.dalmerix.entity.ImageList;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.util.ImageLoaderUtil;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * banner操作的工具类
 * 
 */
public class BannerUtil{

	private ImageCycleViews mImageCycleViews;
	private Context context;
	private List<String> bannerNames;
	private SharedPreferences sp;
	/**
	 * Null until the first server response. The click handler indexes it, so taps only resolve
	 * against the live list.
	 */
	private ImageList imageList;
	
	/**
	 * merId and loginId are read once in the constructor, so later changes in sp are not seen by
	 * URLs built on tap.
	 */
	public String merId;
	public String url;
	public String loginId;
	private TelephonyManager mTelephonyMgr;
	public String imei;
	
	
	/**
	 * These stay 0.0 when no location is found, and go into the "zjd" URL as "0.0".
	 */
	private Double longitude = 0.0;
	private Double latitude = 0.0;

	public BannerUtil(List<String> bannerNames, ImageCycleViews mImageCycleViews,SharedPreferences sp,
			Context context,Activity activity) {
		super();
		this.bannerNames = bannerNames;
		this.mImageCycleViews = mImageCycleViews;
		this.sp = sp;
		this.context = context;
		
		//引入声明TelephonyManager对象
				mTelephonyMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Without phone-state permission getDeviceId throws SecurityException and imei
				// stays null. String.valueOf then logs "null", and the "zjd" URL carries
				// "imei=null".
				try {
					imei = mTelephonyMgr.getDeviceId();
				} catch (SecurityException e) {
					e.printStackTrace();// 无读取手机状态权限时没有IMEI
				}
				Log.i("IMEI", String.valueOf(imei));
				
				Location location = CommUtil.getGPS(latitude,latitude,activity);
				if (location != null) {
           			
           			// Coordinates are overwritten only for a non-null location.
           			latitude = location.getLatitude();
           			longitude = location.getLongitude();
           		}
				
				
				// The "" default means a missing merId still yields a URL with an empty "merId="
				// parameter.
				merId = sp.getString("merId", "");
				loginId = sp.getString("loginId", "");
				
	}

	public void getInstance() {
		// bannerNames must hold at least three names or get throws. readImage fully decodes each
		// file just to test it, and returns null when storage is unmounted or the file is missing.
		if (SDCardUtils.readImage(bannerNames.get(0)) != null
				&& SDCardUtils.readImage(bannerNames.get(1)) != null
				&& SDCardUtils.readImage(bannerNames.get(2)) != null) {
			ArrayList<ImageInfo> notNetInfo = new ArrayList<ImageInfo>();
			// The placeholders are empty ImageInfo objects. displayImage passes their unset
			// imgPath to the image loader.
			for (int i = 0; i < 3; i++) {
				ImageInfo imageInfo = new ImageInfo();
				notNetInfo.add(imageInfo);
			}
			mImageCycleViews.setImageResources(notNetInfo, 3,
					mAdCycleViewListener);

		}

		// Asynchronous: the method returns before either callback runs, so the placeholders stay
		// visible until the response is handled.
		OkHttpUtils.post()
				.url(Constants.server_host + Constants.server_queryClientImg_url).addParams("agentId",Constants.server_agent_id)
				.addParams("appId", Constants.appId).build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(final String response) {
						// Set before parsing. If parsing throws, imageList keeps this empty
						// instance, which is why the click handler also checks getImageInfo for
						// null.
						imageList = new ImageList();
						try {
							imageList = JSON.parseObject(response, ImageList.class);
							SharedPreferences.Editor editor = sp.edit();
							// Aborts the whole update, with no commit and no display, when an
							// entry's stored "imgTime"+i differs from its imgTime and its imgId is
							// null. For example, stored 0 (absent) against 5 with a null imgId
							// returns here. An entry with a non-null imgId never aborts.
							for (int i = 0; i < imageList.getImageInfo().size(); i++) {
								String name = imageList.getImageInfo().get(i)
										.getImgId();
								if (sp.getInt("imgTime" + i, 0) != imageList
										.getImageInfo().get(i).getImgTime()
										&& name == null) {
									return;
								}
							}
							// The editor holds no changes, so this commit writes nothing.
							editor.commit();
							ArrayList<ImageInfo> list = imageList
									.getImageInfo();
							// The live list replaces the placeholders, with the count taken from
							// its size.
							mImageCycleViews.setImageResources(list,
									list.size(), mAdCycleViewListener);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(Call call, Exception e) {
						// A request failure only shows a toast. Placeholders shown earlier remain.
						Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Shared by the placeholder and live lists; clicks index imageList, so a tap before a live list
	 * arrives does nothing.
	 */
	private ImageCycleViews.ImageCycleViewListener mAdCycleViewListener = new ImageCycleViews.ImageCycleViewListener() {

		@Override
		public void onImageClick(ImageInfo info, int position, View imageView) {
			// position indexes imageList, not the list passed in. While imageList is null or its
			// list is null, a tap takes the else branch and shows the network toast.
			if(HttpUtils.isNetWork(context) && imageList != null && imageList.getImageInfo() != null){
			// Any actionsPath containing "http" anywhere is opened as-is in the web view.
			// actionsPath must be non-null.
			if(imageList.getImageInfo().get(position).getActionsPath().contains("http")){
				Intent i = new Intent(context, WebViewActivity.class);
				i.putExtra("url",imageList.getImageInfo().get(position).getActionsPath());
				i.putExtra("title", "星河钱夹");
				context.startActivity(i);
			}else{
				// Exact, case-sensitive match. "remittance" and unknown values launch nothing.
				switch (imageList.getImageInfo().get(position).getActionsPath()) {
				case "instructions":// 操作手册
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", "http://api.paysvc.example/appweb/manual0001.html");
					intent.putExtra("title","操作手册");
					context.startActivity(intent);
					break;

				case "contact":// 关于我们

					Intent intent2 = new Intent(context, WebViewActivity.class);
					intent2.putExtra("url", "http://api.paysvc.example/appweb/contact0001.html");
					intent2.putExtra("title","关于我们");
					// The url field gets a local asset path that is only logged. The intent still
					// carries the remote page set above.
					url = "file:///android_asset/contact"+Constants.server_agent_id+".html";
					Log.i("关于我们", url);
					context.startActivity(intent2);
					break;
				case "agreement": // 用户协议
					Intent intent3 = new Intent(context, WebViewActivity.class);
					intent3.putExtra("url", "http://api.paysvc.example/appweb/agree0001.html");
					intent3.putExtra("title","用户协议");
					context.startActivity(intent3);
					break;
				case "share":
					Intent intent4 = new Intent(context, WebViewActivity.class);
					// loginId is sent as the mobile parameter. The url field is shared and
					// overwritten on every tap that builds one.
					url = "http://api.paysvc.example/MCpay/CreateTgQrCode.aspx?agentId="+ 
							Constants.server_agent_id+"&mobile="+loginId+"&appId="+Constants.appId;
					intent4.putExtra("url", url);
					intent4.putExtra("title", "二维码分享");
					context.startActivity(intent4);
					break;
				case "commission": // 佣金提现
					Intent intent5 = new Intent(context, RebateOutActivity.class);
					context.startActivity(intent5);
					break;
				case "remittance": // 汇款登记
					break;

				case "located": // 门店登记
					Intent intent7 = new Intent(context, WebViewActivity.class);

					// Same pattern as the later cases: host plus login path with agentId, merId
					// and an extSysId code. The cases differ only in code, title and extras.
					url = Constants.server_host+Constants.server_extSysLogin_url+"?agentId="+
							Constants.server_agent_id+"&merId="+merId+"&extSysId="+"0017";
					intent7.putExtra("url", url);
					intent7.putExtra("title", "门店登记");
					context.startActivity(intent7);
					break;

				case "apply": // 信用卡办理
					Intent intent8 = new Intent(context, WebViewActivity.class);
					url = Constants.server_host+Constants.server_extSysLogin_url+"?agentId="+
							Constants.server_agent_id+"&merId="+merId+"&extSysId="+"0035";
					// The key is spelled "falg"; no screen reads it.
					intent8.putExtra("falg", "xyk");
					intent8.putExtra("url", url);
					intent8.putExtra("title", "信用卡办理");
					context.startActivity(intent8);
					break;

				case "accumulate": // 积分明细

					Intent intent10 = new Intent(context, ScoreDetailsAcitivty.class);
					context.startActivity(intent10);
					break;

				case "zjd": // 找借贷
					Intent intent15 = new Intent(context, WebViewActivity.class);
					// Adds position, IMEI and client details. For example, with no location and no
					// permission it ends "latitude=0.0&longitude=0.0&imei=null&appType=android".
					url = Constants.server_host + Constants.server_extSysLogin_url + "?agentId="+ Constants.server_agent_id + "&merId="
								+ merId + "&extSysId="+ "0020" + "&latitude="+ latitude + "&longitude=" + longitude
								+ "&imei="+ imei + "&appType=android" +"&clientModel="+Constants.CLIENTMODE;
					intent15.putExtra("url", url);
					intent15.putExtra("title", "我要贷款");
					context.startActivity(intent15);
					break;

				case "balance": // 统计
					Intent intent1 = new Intent(context, StatisticsActivity.class);
					context.startActivity(intent1);
					break;
				case "cp":// 彩票
					Intent intentcp = new Intent(context, WebViewActivity.class);
					// Also sends appType, clientModel and the package name.
					url = Constants.server_host+Constants.server_extSysLogin_url+"?agentId="+ Constants.server_agent_id + "&merId="
						+ merId + "&extSysId="+ "0032" + "&appType="+ "android" + "&clientModel="+ Constants.CLIENTMODE+ "&packName="+"cn.dalmerix";
					
					intentcp.putExtra("url", url);
					intentcp.putExtra("title", "彩票");
					context.startActivity(intentcp);
					break;
				case "recharge":// 手机充值
					Intent intent18 = new Intent(context, WebViewActivity.class);
					url = Constants.server_host+Constants.server_extSysLogin_url+"?agentId="+ Constants.server_agent_id + "&merId="
						+ merId + "&extSysId="+ "0001";
					intent18.putExtra("url", url);
					intent18.putExtra("title", "手机充值");
					context.startActivity(intent18);
					break;

				case "repayment": // 信用卡还款
					Intent intent19 = new Intent(context, WebViewActivity.class);
					url = Constants.server_host+Constants.server_extSysLogin_url+"?agentId="+ Constants.server_agent_id + "&merId="
						+ merId + "&extSysId="+ "0012";
					intent19.putExtra("url", url);
					intent19.putExtra("title", "信用卡还款");
					context.startActivity(intent19);
					break;
					
				case "reward": // 鼓励金
					Intent intent20 = new Intent(context, WebViewActivity.class);
					url = Constants.server_host + Constants.server_extSysLogin_url+ "?agentId=" + Constants.server_agent_id+ "&merId=" + merId+ "&extSysId=" + "0040";
					intent20.putExtra("url", url);
					intent20.putExtra("title", "鼓励金");
					context.startActivity(intent20);
					break;

				default:
					break;
				}
			}
		
			}else{
				Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}

				
		}

		@Override
		public void displayImage(ArrayList<ImageInfo> infos, int position,
				ImageView imageView) {
			// Uses the list it is given, placeholder or live, so the image shown can come from a
			// different list than the one a tap resolves against.
			ImageLoaderUtil.displayImage(context, imageView,
					infos.get(position).getImgPath(),
					ImageLoaderUtil.getPhotoImageOption());
		}

		

	};

}
