/*
 * Drives an on-screen numeric keypad for entering a payment amount and hands a validated,
 * formatted amount to SelectGateActivity. Key presses build the string in tempnum through addNum,
 * singleDelete and clear, then copy it into editText. mTextWatcher mirrors the text onto
 * btn_money, trims it to two decimals and prefixes a lone point with zero, writing any change back
 * into tempnum. The collect button rejects empty, all-zero, trailing "000" and malformed amounts
 * before starting the next screen. EventBus registration in onCreateView is paired with
 * unregistration in onDestroy, and a "0" message re-runs init.
 */
package cn.dalmerix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dalmerix.PayListActivity1;
import cn.dalmerix.R;
import cn.dalmerix.SelectGateActivity;
import cn.dalmerix.entity.EvenbusMsg;
import cn.dalmerix.util.CommUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫码界面大的碎片
 * 
 * @ClassName: MainT2Fragment
 */
@SuppressLint({ "ShowToast", "HandlerLeak", "InflateParams" })
public class MainT2Fragment extends Fragment implements View.OnClickListener {

	private EditText editText; // 主界面输入的金额
	private View t2Layout;
	private Button one, two, three, four, five, six, seven, eight, nine, zero, dian, twozero, btn_shoukuanjl;
	// 删除一位 , 全部删除
	private View delect, ac, payee;
	// 用于记录上次输入的值,和前台输入框显示的金额
	private String showValue;
	private boolean isOperation = false; // 判断用户是否操作过
	// The amount as typed so far, starting empty; the keypad extends and shortens this string, not
	// the EditText.
	private String tempnum = "";

	private Activity mainActivity;
	private Button btn_money;

	private SharedPreferences sp;

	private double latitude, longitude;

	private String gateId;

	private Button btn_back;// 返回

	private String events;

	protected ProgressDialog dialog;

	private String liqType;

	private Dialog dialog1;

	private String url;

	private String ordRemark = "货款";
	private String receivablesi = "1";

	private ArrayList<HashMap<String, String>> itemArr = new ArrayList<HashMap<String, String>>();

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		t2Layout = inflater.inflate(R.layout.main_t2_layout, null);
		// 注册eventbus

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mainActivity = getActivity();
		dialog = new ProgressDialog(mainActivity, android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);

		init();
		return t2Layout;

	}

	// 接收eventbus发送过来的消息
	public void onEventMainThread(EvenbusMsg event) {
		events = event.getMsg();
		// A "0" message runs init() again, which finds the same views; mTextWatcher stays added once.
		if (events.equals("0")) {
			init();
		}
	}

	private void setIsOperationTrue() {
		isOperation = true;
	}

	/**
	 * 数字键盘输入控件
	 */
	private void setMyShowValue(String text) {
		editText.setText(text);
	}

	/*
	 * 初始化
	 */

	private void init() {
		editText = (EditText) t2Layout.findViewById(R.id.ed_number);
		// Removing before adding makes init() safe to call again: the watcher is never attached
		// twice, so each edit is handled once.
		editText.removeTextChangedListener(mTextWatcher);
		editText.addTextChangedListener(mTextWatcher);
		// 数字键盘0-9的监听
		one = (Button) t2Layout.findViewById(R.id.button_one);
		two = (Button) t2Layout.findViewById(R.id.button_two);
		three = (Button) t2Layout.findViewById(R.id.button_three);
		four = (Button) t2Layout.findViewById(R.id.button_four);
		five = (Button) t2Layout.findViewById(R.id.button_five);
		six = (Button) t2Layout.findViewById(R.id.button_six);
		seven = (Button) t2Layout.findViewById(R.id.button_seven);
		eight = (Button) t2Layout.findViewById(R.id.button_eight);
		nine = (Button) t2Layout.findViewById(R.id.button_nine);
		zero = (Button) t2Layout.findViewById(R.id.button_zero);
		dian = (Button) t2Layout.findViewById(R.id.button_dian); // 注意，为小数点
		twozero = (Button) t2Layout.findViewById(R.id.button_twozero);
		delect = t2Layout.findViewById(R.id.main_delect); // 删除一位
		ac = t2Layout.findViewById(R.id.main_ac); // 全部删除
		payee = t2Layout.findViewById(R.id.main_t1_skan); // 收款按钮
		btn_shoukuanjl = (Button) t2Layout.findViewById(R.id.btn_shoukuanjl);
		btn_money = (Button) t2Layout.findViewById(R.id.btn_money);

		btn_shoukuanjl.setOnClickListener(this);
		// 返回
		btn_back = (Button) t2Layout.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		zero.setOnClickListener(this);
		dian.setOnClickListener(this);
		twozero.setOnClickListener(this);
		delect.setOnClickListener(this);
		ac.setOnClickListener(this);
		payee.setOnClickListener(this);
		btn_money.setOnClickListener(this);

		sp = mainActivity.getSharedPreferences("mcpos", Activity.MODE_PRIVATE);
		String merchantNo = sp.getString("merId", "");
	}

	/**
	 * 输入数字金额时候，标准金额控制方法
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The amount button first shows the raw text. When the code below rewrites it, setText
			// fires this method again, and the button is updated with the corrected text.
			btn_money.setText("￥ " + s);
			if (s.toString().contains(".")) {
				// Counts the digits after the point: for "12.345" that is 6 - 1 - 2 = 3, so the
				// text is cut to indexOf + 3 characters, "12.34". The rewrite re-enters this
				// method, which then finds two decimals and stops.
				if (s.length() - 1 - s.toString().indexOf(".") > 2) { // 限制小数点几位
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					editText.setText(s);
					tempnum = s.toString();
					editText.setSelection(s.length());
					Toast.makeText(mainActivity, "您输入的价格保留两位小数！", Toast.LENGTH_SHORT).show();

				}
			}

			// A lone "." becomes "0." with the cursor after the point.
			if (s.toString().trim().equals(".")) { // 小数点前补零
				s = "0" + s;
				editText.setText(s);
				// Updating tempnum makes the next key press append to "0." rather than to ".".
				tempnum = s.toString();
				editText.setSelection(2);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * @methodsName: addNum
	 * @description: 实现数字累加
	 * @param num
	 *            操作的数字
	 */

	private void addNum(String num) {
		// The limit counts every character, including "." and the digits from "00"; a "00" that
		// would pass 10 characters is blocked too.
		if (tempnum.length() + num.length() > 10) {
			Toast.makeText(mainActivity, "金额不可大于10位！", Toast.LENGTH_SHORT).show();
		} else {
			// tempnum, not the EditText, is the source of digits. The watcher copies its truncation
			// or zero-prefixing back into tempnum.
			tempnum = tempnum + num;
			setMyShowValue(tempnum);
		}
	}

	/**
	 * 全部清零
	 */
	private void clear() {
		// Setting the empty text also runs the watcher, which leaves the amount button showing "￥
		// " with nothing after it.
		tempnum = "";
		setMyShowValue("");
	}

	/**
	 * 删除一位
	 */
	private void singleDelete() {
		try {
			// On an empty amount substring(0, -1) throws; the exception is caught and logged, and
			// nothing changes.
			tempnum = tempnum.substring(0, tempnum.length() - 1);
			setMyShowValue(tempnum);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("dddd", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// Any exception raised while handling a key is printed and swallowed, so a bad press never
		// leaves this method with an error.
		try {

			switch (v.getId()) {
			case R.id.btn_back: // 返回
				// Back closes the host activity rather than popping the fragment.
				mainActivity.finish();
				break;
			case R.id.btn_shoukuanjl:

				Intent intent = new Intent(mainActivity, PayListActivity1.class);
				startActivity(intent);

				break;
			// Every digit key, the point and the double-zero key append through addNum, which
			// enforces the 10-character limit, and each one sets isOperation.
			case R.id.button_one:
				addNum("1");
				setIsOperationTrue();
				break;

			case R.id.button_four:
				addNum("4");
				setIsOperationTrue();
				break;

			case R.id.button_seven:
				addNum("7");
				setIsOperationTrue();
				break;
			case R.id.button_zero:
				addNum("0");
				setIsOperationTrue();
				break;
			case R.id.button_two:
				addNum("2");
				setIsOperationTrue();
				break;
			case R.id.button_five:
				addNum("5");
				setIsOperationTrue();
				break;
			case R.id.button_eight:
				addNum("8");
				setIsOperationTrue();
				break;
			case R.id.button_dian:

				addNum(".");
				setIsOperationTrue();
				break;
			case R.id.button_three:
				addNum("3");
				setIsOperationTrue();
				break;
			case R.id.button_six:
				addNum("6");
				setIsOperationTrue();
				break;
			case R.id.button_nine:
				addNum("9");
				setIsOperationTrue();
				break;
			case R.id.button_twozero:
				addNum("00");
				setIsOperationTrue();
				break;
			case R.id.main_delect:
				singleDelete();
				break;
			case R.id.main_ac:
				clear();
				break;
			case R.id.main_t1_skan: // 收款按钮
				// The check reads the EditText, which holds tempnum after any correction by the
				// watcher.
				showValue = editText.getText().toString();
				if (showValue == null || "".equals(showValue)) {
					Toast.makeText(mainActivity, "请输入收款金额！", Toast.LENGTH_SHORT).show();
					editText.setFocusable(true);
				} else if (showValue.matches("[0.]+")) {
					Toast.makeText(mainActivity, "输入金额不能为0！", Toast.LENGTH_SHORT).show();
				} else {
					Log.e("showValue", showValue);
					// Amounts of five or more characters ending in "000" are refused: "12000" is
					// rejected, while "1000" passes this length test.
					if (showValue.length() >= 5 && "000".equals(showValue.substring(showValue.length() - 3, showValue.length()))) {
						Toast.makeText(mainActivity, "金额末三位不允许全部位0！", Toast.LENGTH_SHORT).show();
						break;
					}

					// CommUtil decides whether the text is an acceptable number with an optional
					// point; on failure the handler stops here with a toast.
					boolean flag = CommUtil.isNumberCanWithDot(showValue);
					if (!flag) {
						Toast.makeText(mainActivity, "收款金额不是标准的金额格式！", Toast.LENGTH_SHORT).show();
						editText.setFocusable(true);
						break;
					}
					// The formatted value replaces showValue and travels to SelectGateActivity
					// under the extra key "showValue".
					showValue = CommUtil.getCurrencyFormt(showValue);

					Intent i = new Intent(getActivity(), SelectGateActivity.class);
					i.putExtra("showValue", showValue);
					startActivity(i);
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// 注销eventbus
		super.onDestroy();
		// Unregistering matches the register in onCreateView, so the destroyed fragment stops
		// receiving onEventMainThread calls.
		EventBus.getDefault().unregister(this);
	}
}
