/*
 * Shows a paged list of posts fetched by HTTP POST from a url given through the constructor or the
 * fragment arguments. Pull-down refresh resets to page 1 and pull-up load advances pageNum; both
 * go through initData. Its callback parses the JSON reply with Gson into FriendBean, turns each
 * article into a NineGridTestModel with its image URLs, title, count and date parts, and appends
 * it to mList. The adapter is built over mList for page 1 and only notified for later pages, so
 * mList is state shared by the refresh handlers, the callback and the adapter.
 */
package cn.dalmerix.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.R;
import cn.dalmerix.adapter.NineGridTestAdapter;
import cn.dalmerix.entity.FriendBean;
import cn.dalmerix.entity.NineGridTestModel;
import cn.dalmerix.refresh.PullToRefreshLayout;
import cn.dalmerix.refresh.PullableListView;
import cn.dalmerix.util.CommUtil;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 营销圈碎片
 * 
 * @ClassName: FriendsFragment
 * 
 */
@SuppressLint("ValidFragment")
public class FriendsFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private PullableListView mListView;
	private TextView tv_title_name;
	private Button back;
	/**
	 * Holds every loaded item across pages; the adapter is handed this same list, so adding here
	 * and notifying the adapter is how new pages appear.
	 */
	private List<NineGridTestModel> mList = new ArrayList<NineGridTestModel>();
	/**
	 * Page requested most recently; sent as the pageNum parameter and rolled back by one when a
	 * later-page request fails.
	 */
	private int pageNum = 1;
	private String pageSize = "10";
	private NineGridTestAdapter mAdapter;
	private static final String ARG_LIST = "list";
	private String title = "营销圈";// 默认值
	private String url;
	private String agentId;
	private FriendBean friendBean;
	private int barColor;
	private int textColor;
	private boolean flag;
	private View top;
	// 图片下载存放路径
	private String file_path;

	public FriendsFragment() {

	}

	/**
	 * The values the page reads are also kept in the arguments, so a fragment the system recreates
	 * through the no-arg constructor gets them back in onCreateView.
	 */
	public FriendsFragment(String url, String agentId, String filepath, String title, int color, int textColor, boolean flag) {
		this.url = url;
		this.agentId = agentId;
		this.file_path = filepath;
		this.title = title;
		this.barColor = color;
		this.flag = flag;
		this.textColor = textColor;
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("agentId", agentId);
		args.putString("file_path", filepath);
		args.putString("title", title);
		args.putBoolean("flag", flag);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments take precedence over the constructor fields, so a recreated fragment gets url,
		// agentId, file_path, title and flag back; barColor and textColor are not in the bundle
		// and stay 0 after recreation.
		if (getArguments() != null) {
			url = getArguments().getString("url");
			agentId = getArguments().getString("agentId");
			file_path = getArguments().getString("file_path");
			title = getArguments().getString("title");
			flag = getArguments().getBoolean("flag");
		}
		View friendsView = inflater.inflate(R.layout.activity_recycler_view_example, null);
		initView(friendsView);
		// Each new view starts a load of the current pageNum, which is 1 unless a refresh or
		// load-more has changed it.
		initData(pageNum);
		return friendsView;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		pageNum = 1;
		initData(pageNum);
		// The list is emptied right after the request is issued; the reply arrives later through
		// the asynchronous callback, so page 1 is appended to an empty list.
		mList.clear();
		// The refresh indicator is closed at once with code 0, without waiting for the reply.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// pageNum moves forward before any response; a failed request moves it back.
		pageNum += 1;
		initData(pageNum);
		// 加载操作
		pullToRefreshLayout.loadmoreFinish(0);
	}

	private void initView(View view) {
		back = (Button) view.findViewById(R.id.btn_back);
		top = view.findViewById(R.id.top);
		top.setBackgroundColor(Color.parseColor("#F99D3A"));

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		back.setVisibility(View.INVISIBLE);
		// When flag is false the back button is GONE; otherwise it stays INVISIBLE and keeps its
		// space in the title bar.
		if (!flag) {
			back.setVisibility(View.GONE);
		}
		tv_title_name = (TextView) view.findViewById(R.id.tv_title);
		tv_title_name.setText(title);
		tv_title_name.setTextColor(Color.parseColor("#FFFFFF"));
		// 实现下拉刷新，上拉加载
		((PullToRefreshLayout) view.findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		mListView = (PullableListView) view.findViewById(R.id.lv_bbs);
		// A toast is shown; initData then requests nothing without a url.
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(agentId)) {
			Toast.makeText(getActivity(), "参数错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts agentId, pageNum and pageSize to url and does nothing when url is empty. The page
	 * argument is captured by the callback, so its error path knows which page was asked for.
	 */
	private void initData(int pageNum) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		OkHttpUtils.post().url(url).addParams("agentId", agentId).addParams("pageNum", String.valueOf(pageNum)).addParams("pageSize", pageSize).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				// Only later pages roll back: a failed page 3 sets the field to 2, so the next
				// load-more asks for 3 again; a failed page 1 leaves it at 1.
				if (pageNum > 1) {
					FriendsFragment.this.pageNum = pageNum - 1;
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onResponse(String response) {
				// The reply can arrive after the fragment is detached; getActivity() is then null
				// and nothing is touched.
				if (getActivity() == null) {
					return;// 页面已离开
				}
				Gson gson = new Gson();
				// data固定格式
				friendBean = gson.fromJson(response, FriendBean.class);
				// Any code other than "000" counts as a failure, and the server's respDesc becomes
				// the toast text.
				if (!friendBean.getRespCode().equals("000")) {
					Toast.makeText(getActivity(), friendBean.getRespDesc(), Toast.LENGTH_LONG).show();
				} else if (friendBean.getArtiInfo().size() == 0) {
					// 返回的没有数据
					Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_LONG).show();
				} else {
					if (friendBean.getRespCode().equals("000")) {
						for (int i = 0; i < friendBean.getArtiInfo().size(); i++) {
							NineGridTestModel gridTestModel = new NineGridTestModel();
							int index = 0;
							// Non-empty image URLs 1 to 9 are kept in order and counted; with only
							// 1 and 3 set, urlList is [url1, url3] and the count is 2.
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl1())) {
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl1());
								index++;
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl2())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl2());
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl3())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl3());
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl4())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl4());
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl5())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl5());
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl6())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl6());
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl7())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl7());
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl8())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl8());
							}
							if (!TextUtils.isEmpty(friendBean.getArtiInfo().get(i).getArtiImgUrl9())) {
								index++;
								gridTestModel.urlList.add(friendBean.getArtiInfo().get(i).getArtiImgUrl9());
							}
							gridTestModel.setUrListCount(index);
							gridTestModel.setUrlContent(friendBean.getArtiInfo().get(i).getArtiTitle());
							gridTestModel.setArtiCount(friendBean.getArtiInfo().get(i).getArtiCount());
							String sDate = friendBean.getArtiInfo().get(i).getOpenDate();
							String stime = friendBean.getArtiInfo().get(i).getOpenTime();
							// openDate is read as yyyyMMdd, with characters 4-5 as the month and
							// 6-7 as the day. The first four characters of openTime are hhmm, so
							// "143005" gives "1430" before the colon is added. The strings must be
							// at least 8 and 4 characters long, or substring throws.
							String month = sDate.substring(4, 6);
							String day = sDate.substring(6, 8);
							String hourMinute = stime.substring(0, 4);
							gridTestModel.setMonth(month);
							gridTestModel.setDay(day);
							gridTestModel.setTimes(CommUtil.addColonToTimeStrings(hourMinute));
							gridTestModel.file_path = file_path;

							mList.add(gridTestModel);
						}

					}
					try {
						// A reply for page 1, or the first reply to arrive, builds a new adapter over
						// the shared mList. Later pages reuse the adapter.
						if (friendBean.getPageNum().equals("1") || mAdapter == null) {
							// 返回的第一页数据
							mAdapter = new NineGridTestAdapter(getActivity());
							// setList receives mList itself, so later appends reach this adapter.
							mAdapter.setList(mList);
							mListView.setAdapter(mAdapter);
						} else {
							// 返回下一页数据
							if (friendBean.getArtiInfo().size() == 0) {
								Toast.makeText(getActivity(), "没有数据了~", Toast.LENGTH_LONG).show();
							} else {
								// The same list is set again, and the view is then told the data
								// grew.
								mAdapter.setList(mList);
								mAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						// Failures while binding the adapter are only printed; the appended items
						// stay in mList.
						e.printStackTrace();
					}
				}
			}
		});
	}

}
