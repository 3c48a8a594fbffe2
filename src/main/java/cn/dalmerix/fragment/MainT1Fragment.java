/*
 * Runs the merchant home tab: it reads the device IMEI and GPS once, then init() loads cached
 * merchant fields from the "mcpos" preferences, binds every view and click listener, and starts
 * the background loads. The function grid is fetched with OkHttp, and its callback posts a code to
 * handler, which reads the shared funcJson or result field on the main thread. ShowMessageTask and
 * InitTask are AsyncTasks; InitTask writes server data back into the same preferences, which the
 * next init() call reads. init() must run before onViewCreated and initBanner, because it assigns
 * preferences and sp, which they use. init() runs again on every onResume and whenever an EventBus
 * message "1" arrives, so every request inside it repeats each time.
 */
package cn.dalmerix.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.CollectMoneyActivity;
import cn.dalmerix.CreditCardActivity;
import cn.dalmerix.FrActivity;
import cn.dalmerix.JoinActivity;
import cn.dalmerix.KeFuActivity;
import cn.dalmerix.LoginActivity;
import cn.dalmerix.MainActivity;
import cn.dalmerix.MakeMoneyGuide;
import cn.dalmerix.MyReferrals;
import cn.dalmerix.GuDingCodeActivity;
import cn.dalmerix.PayForHM;
import cn.dalmerix.PushMessageActivity;
import cn.dalmerix.R;
import cn.dalmerix.RebateOutActivity;
import cn.dalmerix.ScoreDetailsAcitivty;
import cn.dalmerix.StatisticsActivity;
import cn.dalmerix.WebViewActivity;
import cn.dalmerix.adapter.FragmentAdapter;
import cn.dalmerix.entity.EvenbusMsg;
import cn.dalmerix.entity.FunctionBean;
import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.AuthenView;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.util.GridViewAdapter;
import cn.dalmerix.view.BannerUtil;
import cn.dalmerix.view.CustomDialog;
import cn.dalmerix.view.ImageCycleViews;
import cn.dalmerix.view.MarqueeView;

import com.alibaba.fastjson.JSON;
import com.baoyz.widget.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment implements the click listener itself, so one onClick dispatches on view id for
 * every header and shortcut view registered in init().
 */
@SuppressLint({ "CommitPrefEdits", "ShowToast", "InflateParams" })
public class MainT1Fragment extends Fragment implements
		View.OnClickListener {

	// Reassigned each time onCreateView runs, so it points to the instance whose view was created
	// most recently.
	public static MainT1Fragment mainT1Fragment;

	private GridView gv_maint1; // 功能区
	private View t1Layout; // 界面

	public int stype = 1;
	// Holds only the entries whose fun_abled is 1, in server order. The grid adapter and the item
	// click listener both index this list by position, so a click position always maps to the
	// entry the grid shows there.
	private List<FunctionBean> data_list = new ArrayList<FunctionBean>(); // 功能区数据集合
	private View kjsy_layout, jifen_layout, fanyong_layout, yue_layout,
			shoukuanma_layout, hm_layout;
	private String sessionId;
	private SharedPreferences preferences;
	private PullRefreshLayout pullRefreshLayout;
	private int pageNum = 1;
	private String pageSize = "10";
	private List<FunctionBean> func_list;
	private TextView textPay0Amt; // PAY0账户
	private TextView textJfAmt; // 积分
	private TextView tv_fanyong; // 返佣账户
	private String merType; // 商户类型
	private String merTypeName; // 商户类型描述
	private String merName; // 商户名称
	private String loginId;
	private String merId; // 商户编号
	// Read from the hosting activity's intent, not from preferences. If the extra is missing, this
	// is null, and the payment check in InitTask.onPostExecute throws inside its try, so the fee
	// dialog is skipped.
	private String isAuthentication; // 认证标示：已认证(S)，提交审核中(I)
	private String isAuthentications; // SharedPreferences存储的认证状况
	private SharedPreferences sp; // SharedPreferences对象
	private TextView main_t3_mer_name;
	protected ProgressDialog dialog; // 加载框
	private String url; // URL地址
	private String funcJson;
	// Parsed from posUseAmt in InitTask.onPostExecute. The fee dialog opens only when this is
	// greater than Constants.DEFAULT_DOUBLE_ERRORS.
	private float mAmount; // 认证金额
	private String posUseAmt; // 会员费金额
	private String isFirstTrans;
	private ImageCycleViews mAdView; // 顶部轮播控件

	// Written on the OkHttp worker thread by the hm_layout request and read only by the handler
	// for message 1, after that message is delivered.
	private String result; // 返回的json
	private Button btn_shoukuanjl;
	private ViewPager vp_pager;
	private ImageView mUserImg,img_card,img_xiaoxis,img_kefu;			//会员头像
	private ImageView img_state;		//会员等级
	private TextView txt_renzheng,tv_merTypeName;						//会员认证
	private TextView show_message;
	private Button img_saoyisao;
	private MarqueeView mv_todayReward;// 滚动控件
	private MainActivity mainActivity;
	private String imei; // 设备IMEI
	// Both coordinates stay 0.0 unless CommUtil.getGPS returns a location. They are sent to the
	// payment task and added to menu URLs.
	private Double longitude = 0.0; // 经度
	private Double latitude = 0.0; // 纬度
	// Filled on a worker thread by QueryMerTotRebateTask, two lines for each successful call.
	// Nothing here clears it, so each run adds to what the marquee already holds.
	private List<String> list_Reward = new ArrayList<String>(); // 奖励信息

	// 头像文件的uri
	private Uri photoUri;
	// Placeholder file for the avatar under upload/<merId>.jpg. init() creates it empty if it is
	// absent.
	File picFile;

	private GridViewAdapter adapter;
	private String showMessage;

	private String eventtx, events;

	private List<Fragment> listFragment = null;

	private int h = 0, hper = 0;

	private TelephonyManager mTelephonyMgr;
	// Set by InitTask to the msgCon of the first message in the list query.
	private String tonghzi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored before anything else so the static reference exists while the view is being
		// built.
		mainT1Fragment = this;

		// Inflated without a parent. The fragment manager attaches the returned view.
		t1Layout = inflater.inflate(R.layout.main_t1_layout, null);
		// onCreateView can run again for the same instance while it is still registered.
		// Registering twice with this EventBus throws, so the check prevents that.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		mainActivity = (MainActivity) getActivity();
		// One progress dialog is shared by the menu request and the hm_layout request. handler
		// cancels it for message codes 0, 1 and 2.
		dialog = new ProgressDialog(mainActivity, android.R.style.Theme_DeviceDefault_Light_Panel); // 加载框
		dialog.setCanceledOnTouchOutside(false);

		// 获取设备的IMEI
		mTelephonyMgr = (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId throws SecurityException without the phone-state permission. imei then stays
		// null, and string concatenation turns it into "null" when setUrl appends it.
		try {
			imei = mTelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();// 无读取手机状态权限时没有IMEI
		}

		// String.valueOf keeps the log call from failing when imei is null.
		Log.i("IMEI", String.valueOf(imei));

		// 获取GPS位置
		Location gps = CommUtil.getGPS(latitude, longitude, getActivity());
		// When no location is returned, latitude and longitude keep their 0.0 defaults.
		if (gps != null) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		}

		// init() must come before initBanner, because it assigns sp, which BannerUtil receives.
		// Without it sp would be null there.
		init();
		initBanner(); // 轮播初始化
		// The rebate marquee is loaded only here, once per view creation, not in init(), so it
		// does not repeat on onResume.
		QueryMerTotRebateTask rebateTask = new QueryMerTotRebateTask();
		rebateTask.execute("");
		return t1Layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The "isFirst" flag in the "czzy" preferences defaults to true, so the tip on kjsy_layout
		// appears once per install. The flag is committed first, so the tip is not shown again
		// even if showing it fails.
		if (preferences.getBoolean("isFirst", true)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();
			AuthenView av = new AuthenView(mainActivity);
			av.showTipForView(kjsy_layout, "");
		}
	}

	// Loads the function grid. It shows the shared dialog and sends a GET with merId and the agent
	// id. The OkHttp callbacks run on a worker thread, so they only store data in fields and post
	// a message code to handler.
	private void getFunctionData() {
		dialog.setMessage("加载中...");
		dialog.show();
		OkHttpClient httpClient = new OkHttpClient();
		String url = "http://api.service-host.example/tools/payapi.ashx?action=appmenus&merid="
				+ merId + "&agentId=" + Constants.server_agent_id;
		Request f_request = new Request.Builder().url(url).build();
		Call f_call = httpClient.newCall(f_request);
		f_call.enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call arg0, final Response response) throws IOException {
				// The body is read before the status is checked, so funcJson also holds error
				// bodies. Only a 2xx status sends code 2, which is the only code that parses it.
				// Any other status sends 0.
				funcJson = response.body().string();
				handler.sendEmptyMessage(response.isSuccessful() ? 2 : 0);
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				// A transport failure posts 0: handler cancels the dialog and shows a network
				// error toast.
				handler.sendEmptyMessage(0);
			}
		});
	}

	// EventBus delivers onEventMainThread on the main thread. Only the message "1" rebuilds the
	// screen through init().
	public void onEventMainThread(EvenbusMsg event) {
		events = event.getMsg();
		if (events.equals("1")) {
			init();
		}

	}

	// Builds a web URL for a grid entry that has no native screen. Each FunctionBean field that is
	// not the empty string adds one query parameter. Apart from extSysId, the value sent comes
	// from this fragment, not from the bean. A null field also counts as non-empty. Example:
	// agentId "1", merId "1" and every other field "" gives fun_url + "?agentId=" +
	// server_agent_id + "&merId=" + merId.
	private void setUrl(int position) {
		Intent i = new Intent(mainActivity, WebViewActivity.class);
		// Overwrites the shared url field, which handler also writes. The value is only used right
		// away in this method.
		url = data_list.get(position).getFun_url();
		if (!"".equals(data_list.get(position).getAgentId())) {
			url = url + "?agentId=" + Constants.server_agent_id;
		}
		if (!"".equals(data_list.get(position).getMerId())) {
			url = url + "&merId=" + merId;
		}
		if (!"".equals(data_list.get(position).getExtSysId())) {
			url = url + "&extSysId=" + data_list.get(position).getExtSysId();
		}
		if (!"".equals(data_list.get(position).getLatitude())) {
			url = url + "&latitude=" + latitude;
		}
		if (!"".equals(data_list.get(position).getLongitude())) {
			url = url + "&longitude=" + longitude;
		}
		if (!"".equals(data_list.get(position).getImei())) {
			url = url + "&imei=" + imei;
		}
		if (!"".equals(data_list.get(position).getAppType())) {
			url = url + "&appType=" + "android";
		}
		if (!"".equals(data_list.get(position).getClientModel())) {
			url = url + "&clientModel=" + Constants.CLIENTMODE;
		}
		if (!"".equals(data_list.get(position).getPackName())) {
			url = url + "&packName=" + "cn.dalmerix";
		}

		// The entry's display name becomes the title extra, which WebViewActivity receives along
		// with the built URL.
		i.putExtra("title", data_list.get(position).getFun_name());
		i.putExtra("url", url);
		startActivity(i);
	}

	// 初始化控件
	private void init() {

		// The "czzy" file holds only the first-run flag. Merchant data lives in the separate
		// "mcpos" file read below.
		preferences = getActivity().getSharedPreferences("czzy",
				Context.MODE_PRIVATE);
		gv_maint1 = (GridView) t1Layout.findViewById(R.id.gv_maint1);

		pullRefreshLayout = (PullRefreshLayout) t1Layout
				.findViewById(R.id.refreshLayout);
		pullRefreshLayout.setRefreshStyle(4);

		// Pull-to-refresh reloads only the function grid. The spinner is stopped by handler when
		// message 2 arrives.
		pullRefreshLayout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {

						getFunctionData();
					}
				});

		// init() runs from onCreateView, onResume and the EventBus event, so the grid is requested
		// at least twice when the tab first appears.
		getFunctionData();

		// Dispatches on the entry's display name: six names open native screens, and every other
		// entry opens a web page through setUrl.
		gv_maint1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (data_list.get(position).getFun_name()) {
				case "信用卡办理":
					Intent i = new Intent(mainActivity, CreditCardActivity.class);
					startActivity(i);
					break;
				case "客服":
					Intent i2 = new Intent(mainActivity, KeFuActivity.class);
					startActivity(i2);
					break;
				case "赚钱攻略":
					Intent i4 = new Intent(mainActivity,
							MakeMoneyGuide.class);
					startActivity(i4);
					break;
				case "合作加盟":
					Intent i5 = new Intent(mainActivity, JoinActivity.class);
					startActivity(i5);
					break;
				case "我的推荐":
					Intent i6 = new Intent(mainActivity,
							MyReferrals.class);
					startActivity(i6);
					break;
				case "我的分润":
					Intent intent = new Intent(mainActivity,
							FrActivity.class);
					startActivity(intent);
					break;
				default:
					setUrl(position);
					break;
				}

			}

		});
		// All cached merchant fields default to the empty string when absent.
		// InitTask.onPostExecute writes them, so they reflect the last successful load.
		sp = mainActivity.getSharedPreferences("mcpos",
				Context.MODE_PRIVATE);
		merId = sp.getString("merId", "");
		loginId = sp.getString("loginId", "");
		sessionId = sp.getString("sessionId", "");
		merType = sp.getString("merType", "");
		merTypeName = sp.getString("merTypeName", "");
		merName = sp.getString("merName", "");
		sp.getString("PAY0_acctBal", "");
		CommUtil.removeDecimal(sp.getString("JF00_avlBal", ""));
		sp.getString("RATE_acctBal", "");
		Intent intent = mainActivity.getIntent();
		// Two sources are kept apart: the fee dialog in InitTask uses this intent value, while the
		// badge below reads the stored "isAuthentication" preference.
		isAuthentication = intent.getStringExtra("isAuthentication"); // 初始的认证
		isAuthentications = sp.getString("isAuthentication", ""); // SharedPreferences存储的认证状况

		kjsy_layout = t1Layout.findViewById(R.id.kjsy_layout);
		shoukuanma_layout = t1Layout.findViewById(R.id.shoukuanma_layout);
		show_message = (TextView) t1Layout.findViewById(R.id.show_message);
		btn_shoukuanjl = (Button) t1Layout.findViewById(R.id.btn_shoukuanjl);
		img_xiaoxis = (ImageView) t1Layout.findViewById(R.id.img_xiaoxis);
		img_kefu = (ImageView) t1Layout.findViewById(R.id.img_kefu);
		vp_pager = (ViewPager) t1Layout.findViewById(R.id.vp_pager);
		img_saoyisao = (Button) t1Layout.findViewById(R.id.img_saoyisao);
		img_state = (ImageView) t1Layout.findViewById(R.id.img_state);
		img_card = (ImageView) t1Layout.findViewById(R.id.img_card);	
		txt_renzheng = (TextView) t1Layout.findViewById(R.id.txt_renzheng);
		tv_merTypeName = (TextView) t1Layout.findViewById(R.id.tv_merTypeName);
		mUserImg=(ImageView) t1Layout.findViewById(R.id.user_head);
		main_t3_mer_name = (TextView) t1Layout
				.findViewById(R.id.main_t3_mer_name);
		tv_fanyong = (TextView) t1Layout.findViewById(R.id.tv_fanyong);
		textPay0Amt = (TextView) t1Layout.findViewById(R.id.main_t1_pay0_amt);
		textJfAmt = (TextView) t1Layout.findViewById(R.id.main_t1_jf_amt);
		fanyong_layout = t1Layout.findViewById(R.id.fanyong_layout);
		yue_layout = t1Layout.findViewById(R.id.yue_layout);
		jifen_layout = t1Layout.findViewById(R.id.jifen_layout);
		hm_layout = t1Layout.findViewById(R.id.hm_layout);

		// 分类点击

		mUserImg.setOnClickListener(this);
		mv_todayReward = (MarqueeView) t1Layout
				.findViewById(R.id.mv_todayReward);
		fanyong_layout.setOnClickListener(this);
		jifen_layout.setOnClickListener(this);
		kjsy_layout.setOnClickListener(this);
		hm_layout.setOnClickListener(this);
		shoukuanma_layout.setOnClickListener(this);
		btn_shoukuanjl.setOnClickListener(this);
		img_xiaoxis.setOnClickListener(this);
		show_message.setOnClickListener(this);
		vp_pager.setOnClickListener(this);
		img_saoyisao.setOnClickListener(this);
		yue_layout.setOnClickListener(this);

		// A new list, both child pages and a new adapter are built on every init() call. The pages
		// are added through getChildFragmentManager so they belong to this fragment.
		listFragment = new ArrayList<Fragment>();
		Fragment_one fragment_one = new Fragment_one();
		Fragment_two fragment_two = new Fragment_two();
		listFragment.add(fragment_one);
		listFragment.add(fragment_two);
		FragmentAdapter fAdapter = new FragmentAdapter(
				getChildFragmentManager(), listFragment);
		vp_pager.setAdapter(fAdapter);
		fAdapter.notifyDataSetChanged();

		// nextDate, from CommUtil.getNextDate with an offset of -90, becomes beginDate, and
		// today's date becomes endDate for both message queries below.
		String date = CommUtil.getDate();
		String nextDate = CommUtil.getNextDate(date, -90);
		// Argument order is sessionId, merId, loginId, beginDate, endDate, pageNum, pageSize.
		// ShowMessageTask reads every index except 2.
		ShowMessageTask showMessageTask = new ShowMessageTask();
		showMessageTask.execute(sessionId, merId, loginId, nextDate, date,
				String.valueOf(pageNum), pageSize);
		// Argument order is merId, loginId, cardType "J", beginDate, endDate, pageNum, pageSize.
		// InitTask reads them by these exact indexes.
		InitTask initTask = new InitTask();
		initTask.execute(merId, loginId, "J", nextDate, date,
				String.valueOf(pageNum), pageSize);
		// 获取用户头像图片，不存在则创建文件夹并创建空文件名为merId+.jpg
		File uploadDir = new File(Environment.getExternalStorageDirectory(),
				"/upload"); // 判断文件夹是否存在
		// mkdirs also creates missing parent directories. Its result is not checked.
		if (!uploadDir.exists()) { // 创建文件夹
			uploadDir.mkdirs();
		}
		// Named by merId, so an empty merId gives the file name ".jpg".
		picFile = new File(uploadDir, merId + ".jpg"); // 设置文件名
		// Creates an empty placeholder. An IOException is only logged, and photoUri is still built
		// from the path.
		if (!picFile.exists()) {
			try {
				picFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// photoUri points into upload/, while the avatar shown below is read from uploadTemp/.
		photoUri = Uri.fromFile(picFile);
		String headImagePath = Environment.getExternalStorageDirectory()
				+ "/uploadTemp/" + merId + ".jpg"; 
		// 头像存储路径
		if (!new File(headImagePath).exists()) { 
			// 如果未获取本地图片，设置默认头像
			mUserImg.setImageResource(R.drawable.touxiang); 
		} else { // 获取头像并设置
			// decodeFile returns null for a file it cannot decode, and setImageBitmap(null) then
			// leaves the avatar empty instead of showing the default.
			Bitmap bm = BitmapFactory.decodeFile(headImagePath);
			mUserImg.setImageBitmap(bm);
		}
		// 设置会员等级
		if(sp.getString("merType", "").equals("A")){
			//普通商户
			img_state.setImageResource(R.drawable.icon_putongs);
		}
		else if(sp.getString("merType", "").equals("B")){
			//会员商户
			img_state.setImageResource(R.drawable.icon_jinpais);
		}else if(sp.getString("merType", "").equals("C")){
			//合伙人
			img_state.setImageResource(R.drawable.icon_hhrs);
		}
		// 设置会员认证信息
		if (sp.getString("isAuthentication", "").equals("S")) {
			// 信息审核成功，实名认证成功
			txt_renzheng.setText("已认证");
			// Merchant types other than A, B or C leave img_state as the layout or an earlier call
			// set it.
			img_card.setImageResource(R.drawable.icon_renzheng_yes);
		} else if (sp.getString("isAuthentication", "").equals("I")) {
			// 提交审核信息，还未进行审核
			txt_renzheng.setText("审核中");
			// The second setImageResource replaces the first, so only icon_renzheng_no is shown
			// for status I.
			img_card.setImageResource(R.drawable.icon_duihao_no);
			img_card.setImageResource(R.drawable.icon_renzheng_no);
		} else {
			// 未认证
			txt_renzheng.setText("未认证");
			// Any status other than S or I, including an empty one, is treated as not verified.
			img_card.setImageResource(R.drawable.icon_duihao_no);
			img_card.setImageResource(R.drawable.icon_renzheng_no);
		}
		
		// 设置商户名称
		main_t3_mer_name.setText(merName);
		
		
		
	}

	// 点击事件
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		// Any exception thrown while starting a screen or the request is only logged, so a failed
		// click does nothing visible.
		try {
			switch (v.getId()) {
			case R.id.fanyong_layout:
				Intent i7 = new Intent(mainActivity, RebateOutActivity.class);
				startActivity(i7);
				break;
			case R.id.img_xiaoxis:
				Intent i = new Intent(mainActivity, PushMessageActivity.class);
				startActivity(i);
				break;
			case R.id.yue_layout:
				Intent i6 = new Intent(mainActivity, StatisticsActivity.class);
				startActivity(i6);
				break;
			case R.id.jifen_layout:
				Intent i4 = new Intent(mainActivity,
						ScoreDetailsAcitivty.class);
				startActivity(i4);
				break;

			case R.id.kjsy_layout:
				Intent i3 = new Intent(mainActivity, CollectMoneyActivity.class);
				startActivity(i3);
				break;

			// 点击还码
			case R.id.hm_layout:
				// Asks the server whether this merchant may use the hm feature. The merId is read
				// straight from sp rather than from the field.
				dialog.setMessage("加载中...");
				dialog.show();
				OkHttpClient httpClient = new OkHttpClient();
				String url = "http://api.service-host.example/tools/payapi.ashx?action=isusedHuanma&merId="
						+ sp.getString("merId", "");
				Log.i("tag", url);
				Request f_request = new Request.Builder().url(url).build();
				Call f_call = httpClient.newCall(f_request);
				f_call.enqueue(new okhttp3.Callback() {

					@Override
					public void onResponse(Call arg0, final Response response) throws IOException {

						result = response.body().string();
						// Every HTTP status posts 1, so handler inspects the raw body even for
						// error responses. Only a transport failure posts 0.
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onFailure(Call arg0, IOException arg1) {
						handler.sendEmptyMessage(0);
					}
				});
				break;

			// 收款码
			case R.id.shoukuanma_layout:

				Intent i2 = new Intent(mainActivity,GuDingCodeActivity.class);
				startActivity(i2);

				break;
			// 顶部通知
			case R.id.show_message:
				Intent iIntent = new Intent(mainActivity,PushMessageActivity.class);
				startActivity(iIntent);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 轮播初始化
	private void initBanner() {
		// Must run after init(), because it passes sp, which init() assigns.
		mAdView = (ImageCycleViews) t1Layout.findViewById(R.id.ad_view); // 获取控件对象
		// Four fixed image names are handed to BannerUtil together with sp and the activity.
		List<String> list = new ArrayList<String>();
		list.add("0001.png");
		list.add("0002.png");
		list.add("0003.png");
		list.add("0004.png");
		BannerUtil util = new BannerUtil(list, mAdView, sp, mainActivity,
				mainActivity);
		// 获取单例bannerUtil对象并初始化
		util.getInstance();
	}

	// 启动图片轮播
	@Override
	public void onResume() {
		// 开始图片轮播
		super.onResume();
		// Starts the banner, then reruns init(), which rereads the cached fields and sends the
		// menu, message and InitTask requests again on every resume.
		mAdView.startImageCycle();
		init();
	}

	// 停止图片轮播
	@Override
	public void onPause() {
		// 停止图片轮播
		super.onPause();
		// mAdView is assigned in initBanner from onCreateView, which runs before any pause.
		mAdView.pushImageCycle();
	}

	// 结束轮播
	@Override
	public void onDestroy() {
		// 停止图片轮播并注销EventBus
		super.onDestroy();
		mAdView.pushImageCycle();
	    // Pairs with the guarded register in onCreateView.
	    EventBus.getDefault().unregister(this);
	}

	// 会员费支付异步
	class BindingPaymentTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(String... param) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			String merId = sp.getString("merId", "");
			String loginId = sp.getString("loginId", "");
			String sessionId = sp.getString("sessionId", "");
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("merId", merId);
				params.put("loginId", loginId);
				// The third-party order number comes from CommUtil.getTime, so two orders created
				// with the same value get the same credNo.
				params.put("credNo", CommUtil.getTime()); // 第三方订单号
				params.put("sessionId", sessionId);
				params.put("transAmt", param[0]);
				params.put("ordRemark", param[1]);
				params.put("liqType", param[2]);
				params.put("cardType", param[3]);
				params.put("longitude", param[4]);
				params.put("latitude", param[5]);
				params.put("gateId", param[6]);
				params.put("clientModel", Build.MODEL);

				String requestUrl = Constants.server_host
						+ Constants.server_createpay_url;
				String responseStr = HttpRequest.getResponse(requestUrl, params);
				// HttpRequest.getResponse returns "999999" when the request fails. That becomes
				// 999, while parse errors become 998 in the catch.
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
					// Order fields are read only on success, so a non-000 response needs none of
					// them.
					if (respCode.equals("000")) {
						returnMap.put("transSeqId",
								jsonObj.getString("transSeqId"));
						returnMap.put("credNo", jsonObj.getString("credNo"));
						returnMap.put("transAmt", jsonObj.getString("transAmt"));
						returnMap.put("transFee", jsonObj.getString("transFee"));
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
			String respCode = resultMap.get("respCode");
			// Every code other than 000, including 999 and 998, shows a failure toast.
			if (!"000".equals(respCode)) {
				Toast.makeText(mainActivity, "认证失败", Toast.LENGTH_LONG).show();
			} else {
				String merId = sp.getString("merId", "");
				String transSeqId = resultMap.get("transSeqId");
				String credNo = resultMap.get("credNo");
				try {
					// Opens the pay page for the created order, using the transSeqId and credNo
					// from the server and paySrc "nor".
					String url = Constants.server_host
							+ Constants.server_dopay_url + "?merId=" + merId
							+ "&transSeqId=" + transSeqId + "&credNo=" + credNo
							+ "&paySrc=" + "nor";
					Intent intent = new Intent(mainActivity,
							WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "会员费");
					intent.putExtra("back", "back");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 还码及功能区数据回调
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				dialog.cancel();
				Toast.makeText(mainActivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 1) {
				dialog.cancel();
				Log.e("还码返回的json", result);
				// A plain substring test on the raw body: any response containing the letters "no"
				// anywhere opens the payment prompt.
				if (result.contains("no")) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							mainActivity);
					builder.setMessage("使用还码前需要支付99元");
					builder.setNegativeButton("去支付",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// The fixed amount matches the 99 in the prompt text. It is
									// passed both in the URL and as showValue.
									String transAmt = "99.00";
									// The upgrade URL is built into the shared url field and
									// handed to PayForHM together with the amount and merId.
									url = Constants.server_host
											+ Constants.server_doMerUpgrade_url
											+ "?merId=" + merId + "&transAmt="
											+ transAmt + "&gateId="
											+ "reapalx" + "&upgradeRemark="
											+ "mc_no" + "&appId="
											+ Constants.appId;

									Intent intent = new Intent(mainActivity,
											PayForHM.class);
									intent.putExtra("title", "开通还码");
									intent.putExtra("showValue", transAmt);
									intent.putExtra("merId", merId);
									intent.putExtra("url", url);
									startActivity(intent);
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// Any response without "no" opens the external-system login page in a web
					// view, with extSysId "0042".
					Intent i = new Intent(mainActivity, WebViewActivity.class);
					url = Constants.server_host
							+ Constants.server_extSysLogin_url + "?agentId="
							+ Constants.server_agent_id + "&merId=" + merId
							+ "&extSysId=" + "0042";
					i.putExtra("url", url);
					i.putExtra("title", "还码");
					startActivity(i);
				}

			} else if(msg.what==2){
				dialog.cancel();
				// Runs on the main thread without a try, so JSON that fastjson cannot parse throws
				// here.
				func_list = JSON.parseArray(funcJson, FunctionBean.class);
				data_list.clear();
				for(FunctionBean f : func_list){
					// Example: entries with fun_abled 1, 0, 1, 1, 0 give three grid cells, and
					// cell positions 0 to 2 map to entries 0, 2 and 3.
					if(f.getFun_abled()==1){
						data_list.add(f);
					}
				}
				adapter = new GridViewAdapter(mainActivity, data_list);
				gv_maint1.setAdapter(adapter);
				// The spinner is stopped only on this success path.
				pullRefreshLayout.setRefreshing(false);
			}
		}
	};

	// 初始化信息任务类
	class InitTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			String url = "";
			String responseStr = "";
			JSONTokener jsonParser;
			JSONObject jsonObj;
			String respCode = "";
			String respDesc = "";
			try {
				// 查询所设置的银行卡的绑定数量
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("cardType", params[2]);
				url = Constants.server_host
						+ Constants.server_queryLiqCard_url;
				responseStr = HttpRequest.getResponse(url, map);
				// Example: if this first query answers respCode "008", the map returned holds 008,
				// and onPostExecute opens the login screen.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				} else {
					jsonParser = new JSONTokener(responseStr);
					jsonObj = (JSONObject) jsonParser.nextValue();
					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					if (!respCode.equals("000")) {
						return returnMap;
					}
					// Stored so onPostExecute can save it as "totalNum".
					returnMap.put("totalNum", jsonObj.getString("totalNum"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}
			// 查询商户信息
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("loginId", params[1]);
				url = Constants.server_host
						+ Constants.server_queryMerInfo_url;
				responseStr = HttpRequest.getResponse(url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				} else {
					jsonParser = new JSONTokener(responseStr);
					jsonObj = (JSONObject) jsonParser.nextValue();
					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					if (!respCode.equals("000")) {
						return returnMap;
					}
					returnMap.put("certId", jsonObj.getString("certId"));
					returnMap.put("chnlId", jsonObj.getString("chnlId"));
					returnMap.put("chnlName", jsonObj.getString("chnlName"));
					returnMap.put("highMerId", jsonObj.getString("highMerId"));
					returnMap.put("highMerName",
							jsonObj.getString("highMerName"));
					returnMap.put("tgSmSum", jsonObj.getString("tgSmSum"));
					returnMap.put("tgBalSum", jsonObj.getString("tgBalSum"));
					returnMap.put("tgRecordSum",
							jsonObj.getString("tgRecordSum"));
					returnMap.put("faceImgUrl", jsonObj.getString("faceImgUrl"));
					returnMap.put("feeRateLiq1",
							jsonObj.getString("feeRateLiq1"));
					returnMap.put("feeRateLiq2",
							jsonObj.getString("feeRateLiq2"));
					returnMap.put("feeRateLiq3",
							jsonObj.getString("feeRateLiq3"));
					returnMap.put("merName", jsonObj.getString("merName"));
					returnMap.put("totAmtT1", jsonObj.getString("totAmtT1"));
					returnMap.put("openDate", jsonObj.getString("openDate"));
					returnMap.put("isAuthentication",
							jsonObj.getString("isAuthentication"));
					returnMap.put("posUseAmt", jsonObj.getString("posUseAmt"));
					returnMap.put("isFirstTrans",
							jsonObj.getString("isFirstTrans"));
					returnMap.put("highMerId", jsonObj.getString("highMerId"));
					returnMap.put("liqStat", jsonObj.getString("liqStat"));
					returnMap.put("merType", jsonObj.getString("merType"));
					returnMap.put("tgRecordSumLev1",
							jsonObj.getString("tgRecordSumLev1"));
					returnMap.put("tgRecordSumLev2",
							jsonObj.getString("tgRecordSumLev2"));
					returnMap.put("minLiqAmt",
							jsonObj.getString("minLiqAmt"));
					returnMap.put("merTypeName",
							jsonObj.getString("merTypeName"));
					returnMap.put("corpName", jsonObj.getString("corpName"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}
			// 查询PAY0账户余额
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("acctType", "PAY0");
				url = Constants.server_host
						+ Constants.server_queryMerBal_url;
				responseStr = HttpRequest.getResponse(url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				} else {
					jsonParser = new JSONTokener(responseStr);
					jsonObj = (JSONObject) jsonParser.nextValue();
					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					if (!respCode.equals("000")) {
						return returnMap;
					}
					// Each balance type gets its own key prefix (PAY0_, RATE_, JF00_), because all
					// three queries return the same acctBal, frzBal and avlBal names.
					returnMap.put("PAY0_acctBal", jsonObj.getString("acctBal"));
					returnMap.put("PAY0_frzBal", jsonObj.getString("frzBal"));
					returnMap.put("PAY0_avlBal", jsonObj.getString("avlBal"));
				}
			} catch (Exception e) {
				e.printStackTrace();

				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}
			// 查询返佣账户余额
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("acctType", "RATE");
				url = Constants.server_host
						+ Constants.server_queryMerBal_url;
				responseStr = HttpRequest.getResponse(url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				} else {
					jsonParser = new JSONTokener(responseStr);
					jsonObj = (JSONObject) jsonParser.nextValue();
					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					if (!respCode.equals("000")) {
						return returnMap;
					}
					returnMap.put("RATE_acctBal", jsonObj.getString("acctBal"));
					returnMap.put("RATE_frzBal", jsonObj.getString("frzBal"));
					returnMap.put("RATE_avlBal", jsonObj.getString("avlBal"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}

			// 查询积分账户余额
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("acctType", "JF00");
				url = Constants.server_host
						+ Constants.server_queryMerBal_url;
				responseStr = HttpRequest.getResponse(url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				} else {
					jsonParser = new JSONTokener(responseStr);
					jsonObj = (JSONObject) jsonParser.nextValue();
					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					if (!respCode.equals("000")) {
						return returnMap;
					}
					returnMap.put("JF00_acctBal", jsonObj.getString("acctBal"));
					returnMap.put("JF00_frzBal", jsonObj.getString("frzBal"));
					returnMap.put("JF00_avlBal", jsonObj.getString("avlBal"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}

			// 查询首页头部的后台推送的信息
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("loginId", params[1]);
				map.put("beginDate", params[3]);
				map.put("endDate", params[4]);
				map.put("pageNum", params[5]);
				map.put("pageSize", params[6]);
				map.put("clientModel", Build.MODEL);
				// 请求接口数据
				url = Constants.server_host
						+ Constants.server_queryMsgList_url;
				responseStr = HttpRequest.getResponse(url, map);
				// Unlike the earlier steps, a failed request here does not return at once. It
				// records 999 with the sentinel itself as respDesc.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", responseStr);
				} else {
					jsonParser = new JSONTokener(responseStr);
					jsonObj = (JSONObject) jsonParser.nextValue();
					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");

					if (respCode.equals("000")) {
						int total = Integer
								.parseInt(jsonObj.getString("totalNum"));
						if (total > 0) {
							JSONArray tempArray = jsonObj
									.getJSONArray("ordersInfo");
							for (int i = 0; i < tempArray.length(); i++) {
								JSONObject tempObj = tempArray.getJSONObject(i);
								// Only the first message's text is kept, even though the loop
								// walks the whole array.
								if (i == 0) {
									tonghzi = tempObj.getString("msgCon");
								}
							}
						}
					}
					// Overwrites the 000 left by the balance queries, so a failing message query
					// blocks the save in onPostExecute.
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Any parse error here also ends in 999, discarding the earlier successes from
				// onPostExecute's point of view.
				returnMap.put("respCode", "999");
				returnMap.put("respDesc", "");
			}
			return returnMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			// 008 sends the user to the login screen, and 000 saves and shows the data. Any other
			// code changes nothing, so the screen keeps its earlier values.
			String respCode = resultMap.get("respCode");
			if ("008".equals(respCode)) {// 如果是008,代表未登录，直接登出到登录界面
				Intent i = new Intent(mainActivity, LoginActivity.class);
				mainActivity.startActivity(i);
			} else if ("000".equals(respCode)) {// 查询失败时保留已存的商户信息
				try {

					isFirstTrans = resultMap.get("isFirstTrans");
					posUseAmt = resultMap.get("posUseAmt");// 获取信息
					// Float.parseFloat throws for a null or non-numeric posUseAmt. The catch then
					// skips the fee check and the data is saved as usual. Example: "99.00" gives
					// 99.0, and the prompt reads 请缴纳会员费99.0元整.
					mAmount = Float.parseFloat(posUseAmt);
					// 判断是否认证
					if (isAuthentication.equals("I")
							&& "N".equals(isFirstTrans)
							&& mAmount > Constants.DEFAULT_DOUBLE_ERRORS) {
						// 弹出缴纳会员费对话框
						CustomDialog.Builder builders = new CustomDialog.Builder(
								mainActivity);
						builders.setMessage("请缴纳会员费" + mAmount + "元整");
						builders.setPositiveButton("确认",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Arguments follow BindingPaymentTask's order: amount,
										// remark, liqType T0, cardType X, longitude, latitude,
										// gateId.
										BindingPaymentTask kjTask = new BindingPaymentTask();
										kjTask.execute(posUseAmt,
												"verifiedFee", "T0", "X", ""
														+ String.valueOf(longitude),
												"" + String.valueOf(latitude),
												"eposyeepay");
										dialog.dismiss();
									}
								});
						builders.create().show();
						// Returning here skips the preference write and the balance TextViews, so
						// while the fee dialog is shown the header keeps its previous values.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Keys never put into the map, such as feeRateT0, feeRateT1, debitFeeRateT1,
				// t0Stat, t1Stat and message, come back null. SharedPreferences treats putString
				// with null as remove, so these keys are cleared.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("certId", resultMap.get("certId"));
				editor.putString("chnlId", resultMap.get("chnlId"));
				editor.putString("chnlName", resultMap.get("chnlName"));
				editor.putString("totalNum", resultMap.get("totalNum"));
				editor.putString("feeRateT0", resultMap.get("feeRateT0"));
				editor.putString("feeRateT1", resultMap.get("feeRateT1"));
				editor.putString("tgSmSum", resultMap.get("tgSmSum"));
				editor.putString("tgRecordSum",
						resultMap.get("tgRecordSum"));
				editor.putString("tgBalSum", resultMap.get("tgBalSum"));
				editor.putString("debitFeeRateT1",
						resultMap.get("debitFeeRateT1"));
				editor.putString("feeRateLiq1",
						resultMap.get("feeRateLiq1"));
				editor.putString("feeRateLiq2",
						resultMap.get("feeRateLiq2"));
				editor.putString("feeRateLiq3",
						resultMap.get("feeRateLiq3"));
				editor.putString("merName", resultMap.get("merName"));
				editor.putString("totAmtT1", resultMap.get("totAmtT1"));
				editor.putString("openDate", resultMap.get("openDate"));
				editor.putString("merType", resultMap.get("merType"));
				editor.putString("isAuthentication",
						resultMap.get("isAuthentication"));
				editor.putString("isFirstTrans",
						resultMap.get("isFirstTrans"));
				editor.putString("t0Stat", resultMap.get("t0Stat"));
				editor.putString("t1Stat", resultMap.get("t1Stat"));
				editor.putString("liqStat", resultMap.get("liqStat"));
				editor.putString("tgRecordSumLev1",
						resultMap.get("tgRecordSumLev1"));
				editor.putString("tgRecordSumLev2",
						resultMap.get("tgRecordSumLev2"));
				editor.putString("PAY0_acctBal",
						resultMap.get("PAY0_acctBal"));
				editor.putString("PAY0_frzBal",
						resultMap.get("PAY0_frzBal"));
				editor.putString("PAY0_avlBal",
						resultMap.get("PAY0_avlBal"));
				editor.putString("RATE_acctBal",
						resultMap.get("RATE_acctBal"));
				editor
						.putString("RATE_frzBal", resultMap.get("RATE_frzBal"));
				editor
						.putString("RATE_avlBal", resultMap.get("RATE_avlBal"));
				editor.putString("JF00_acctBal",
						resultMap.get("JF00_acctBal"));
				editor.putString("JF00_frzBal",
						resultMap.get("JF00_frzBal"));
				editor.putString("JF00_avlBal",
						resultMap.get("JF00_avlBal"));
				editor.putString("message", resultMap.get("message"));
				editor.putString("posUseAmt", resultMap.get("posUseAmt"));
				editor.putString("minLiqAmt", resultMap.get("minLiqAmt"));
				editor.putString("merTypeName",
						resultMap.get("merTypeName"));
				editor.putString("corpName", resultMap.get("corpName"));
				// commit writes synchronously on the main thread. The next init() reads merName,
				// merType and isAuthentication from these values.
				editor.commit();

				tv_merTypeName.setText(resultMap.get("merTypeName")); // 会员等级
				textPay0Amt.setText(resultMap.get("PAY0_acctBal")); // PAY0账户余额
				textJfAmt.setText(resultMap.get("JF00_avlBal")); // 积分余额
				tv_fanyong.setText(resultMap.get("RATE_acctBal")); // 分润
			}
		}

	}

	// 顶部广播滚动
	class QueryMerTotRebateTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				String requestUrl = Constants.server_host
						+ Constants.server_queryMerTotRebate_url;
				String responseStr = HttpRequest.getResponse(requestUrl, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", responseStr);
				} else {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					// 此时还是Json格式的。根据Json格式功能得到一对象
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");
					if (respCode.equals("000")) {
						// list_Reward is changed on the worker thread, and onPostExecute reads it
						// on the main thread only after this method returns.
						list_Reward.add("今日奖励:"
								+ jsonObj.getString("nowRebateAmt") + "元");
						list_Reward.add("历史奖励："
								+ jsonObj.getString("totRebateAmt") + "元");
						returnMap.put("totRebateAmt",
								jsonObj.getString("totRebateAmt"));
						returnMap.put("nowRebateAmt",
								jsonObj.getString("nowRebateAmt"));
					}
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "999");
				returnMap.put("respDesc", "");
			}

			return returnMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			super.onPostExecute(resultMap);
			String respCode = resultMap.get("respCode");
			String s = resultMap.get("respDesc");
			// Every path in doInBackground puts a respCode, so this read is never null.
			if (respCode.equals("000")) {
				Log.i("wang", resultMap.get("nowRebateAmt"));
				Log.i("wang", list_Reward.size() + "");
				mv_todayReward.startWithList(list_Reward);
			} else {
				Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	// 首页头部信息
	class ShowMessageTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("sessionId", params[0]);
				map.put("merId", params[1]);
				map.put("beginDate", params[3]);
				map.put("endDate", params[4]);
				map.put("pageNum", params[5]);
				map.put("pageSize", params[6]);
				map.put("clientModel", Build.MODEL);
				map.put("appId", Constants.appId);
				returnMap.put("pageNum", params[5]);
				// 请求接口数据
				String requestUrl = Constants.server_host
						+ Constants.server_queryMsgList_url;
				Log.e("通知请求地址", requestUrl);
				String responseStr = HttpRequest.getResponse(requestUrl, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", responseStr);
				} else {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					// 此时还是Json格式的。根据Json格式功能得到一对象
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");
					int recordSum = 0;
					if (respCode.equals("000")) {
						int totalNum = Integer.parseInt(jsonObj
								.getString("totalNum"));
						if (totalNum > 0) {
							JSONArray tempArray = jsonObj
									.getJSONArray("ordersInfo");
							for (int i = 0; i < tempArray.length(); i++) {
								JSONObject tempObj = tempArray.getJSONObject(i);
								// Reassigned on each pass, so it ends as the array length, or 0
								// when there are no records.
								recordSum = tempArray.length();
								if (i == 0) {
									// The first record's text is kept in a field that
									// onPostExecute reads on the main thread.
									showMessage = tempObj.getString("msgCon");
								}
							}
						}
					}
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

		@Override
		protected void onPostExecute(HashMap<String, String> map) {
			super.onPostExecute(map);
			String respCode = map.get("respCode");

			String respDesc = map.get("respDesc");
			// On failure the toast shows respDesc, which is "999999" for a failed request and
			// empty after an exception.
			if (!"000".equals(respCode)) {
				Toast.makeText(mainActivity, respDesc, Toast.LENGTH_LONG)
						.show();
			} else {
				// showMessage stays null when no records came back. TextView shows null as empty
				// text.
				show_message.setText(showMessage);
			}
		}
	}

	/**
	 * 根据编号返回对应的视图
	 * @param count
	 *            视图编号
	 * @return View 对应的视图
	 **/
	public View setHightView(int count) {
		View v;
		// Only 2 selects hm_layout. Any other value, for example 3 or 7, returns
		// shoukuanma_layout. Both are null until init() has run.
		switch (count) {
		case 2:
			v = hm_layout;
			break;
		case 3:
			v = shoukuanma_layout;
			break;
		default:
			v = shoukuanma_layout;
			break;
		}
		return v;
	}

}
