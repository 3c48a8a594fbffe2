/*
 * Numeric keypad for entering a collection amount and passing it to SelectGateActivity. Key
 * presses append to tempnum and copy it into editText. mTextWatcher then mirrors the text into
 * btn_money, trims it to two decimals or prefixes "0" to a lone ".", and writes any corrected text
 * back to tempnum. Pressing main_t1_skan validates the text, checks the "isAuthentication" value
 * in the "mcpos" preferences, formats the amount with CommUtil and starts the next screen with it
 * as the "showValue" extra.
 */
package cn.dalmerix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dalmerix.util.CommUtil;

/**
 * 收款界面
 */
public class CollectMoneyActivity extends Activity implements View.OnClickListener {
	private Activity mainActivity;

	private EditText editText;
	private Button one, two, three, four, five, six, seven, eight, nine, zero,
			twozero, dian;
	private View delect;// 单词删除
	private View ac;// 全部删除

	private View payee;// 跳转到收款界面
	private Button btn_shoukuanjl ,btn_back;// 收款记录
	private Button btn_money;
	protected ProgressDialog dialog;
	private SharedPreferences sp;
	/**
	 * Amount text read on submit; it is replaced by the CommUtil-formatted value before being sent
	 * as the extra.
	 */
	private String showValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_money);
		mainActivity = this;
		init();
	}

	private void setIsOperationTrue() {
		isOperation = true;
	}

	// 在输入框上显示
	private void setMyShowValue(String value) {
		editText.setText(value);
	}

	// 初始化数据
	private void init() {
		editText = (EditText) findViewById(R.id.ed_number);
		editText.addTextChangedListener(mTextWatcher);
		one = (Button) findViewById(R.id.button_one);
		two = (Button) findViewById(R.id.button_two);
		three = (Button) findViewById(R.id.button_three);
		four = (Button) findViewById(R.id.button_four);
		five = (Button) findViewById(R.id.button_five);
		six = (Button) findViewById(R.id.button_six);
		seven = (Button) findViewById(R.id.button_seven);
		eight = (Button) findViewById(R.id.button_eight);
		nine = (Button) findViewById(R.id.button_nine);
		zero = (Button) findViewById(R.id.button_zero);
		dian = (Button) findViewById(R.id.button_dian);
		twozero = (Button) findViewById(R.id.button_twozero);
		delect = findViewById(R.id.main_delect);
		ac = findViewById(R.id.main_ac);

		payee = findViewById(R.id.main_t1_skan);

		btn_shoukuanjl = (Button) findViewById(R.id.btn_shoukuanjl);
		btn_money = (Button) findViewById(R.id.btn_money);

		btn_shoukuanjl.setOnClickListener(this);
		
		btn_back = (Button) findViewById(R.id.btn_back);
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

		// sp is read only in the submit branch, for the "isAuthentication" value.
		sp = mainActivity.getSharedPreferences("mcpos", Context.MODE_PRIVATE);
	}

	/**
	 * 点击数字之后执行的方法
	 * 
	 * @param num
	 */

	private String tempnum = "";
	private boolean isOperation = false;

	/**
	 * The limit counts every character, dot included. With "123456789", pressing "00" gives 9 + 2
	 * = 11 > 10, so the toast shows and nothing is appended.
	 */
	private void addNum(String num) {

		if(tempnum.length() + num.length() > 10){
			Toast.makeText(mainActivity, "金额不可大于10位！", Toast.LENGTH_SHORT).show();
		}else {
			tempnum += num;
			setMyShowValue(tempnum);
		}

	}

	/**
	 * 清空按钮执行的方法
	 */
	private void clear() {
		// Resets both the buffer and the field so the next key starts a new amount.
		tempnum = "";
		setMyShowValue("");
	}

	/**
	 * 删除按钮执行的方法
	 */
	// 单键删除
	private void singleDelete() {
		try {
			// On an empty buffer the end index is -1, so substring throws and the catch logs it,
			// leaving the buffer and the field as they were.
			tempnum = tempnum.substring(0, (tempnum.length() - 1));
			setMyShowValue(tempnum);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("dddd", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_back:
				mainActivity.finish();
				break;
			case R.id.btn_shoukuanjl:
				intent = new Intent(mainActivity, PayListActivity1.class);
				startActivity(intent);
				break;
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
			case R.id.main_delect:// 删除单个数字
				singleDelete();
				break;
			case R.id.main_ac:
				clear();// 清除

				break;
			case R.id.main_t1_skan:
				// Each failed check shows a toast and breaks out of the switch, so only the first
				// failing rule is reported and the screen stays put.
				showValue = editText.getText().toString();
				if (showValue == null || "".equals(showValue)) {
					Toast.makeText(mainActivity, "请输入收款金额！", Toast.LENGTH_SHORT)
							.show();
					editText.setFocusable(true);
					break;
				} else if (showValue.matches("[0.]+")) {
					Toast.makeText(mainActivity, "输入金额不能为0！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (!CommUtil.isNumberCanWithDot(showValue)) {
					Toast.makeText(mainActivity, "收款金额不是标准的金额格式！",
							Toast.LENGTH_SHORT).show();
					editText.setFocusable(true);
					break;
				}
				// Amounts of five or more characters may not end in "000". "12000" is refused,
				// while "1000" (four characters) and "12000.5" (ends in "0.5") pass.
				if (showValue.length() >= 5
						&& "000".equals(showValue.substring(
								showValue.length() - 3, showValue.length()))) {
					Toast.makeText(mainActivity, "上万金额末三位不允许全部为0！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// "I" gets its own message. Any other value except "S", including an unset flag
				// read as "", is refused by the next check.
				if (sp.getString("isAuthentication", "").equals("I")) {
					Toast.makeText(mainActivity, "实名认证审核中，请在审核通过后使用本功能！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (!sp.getString("isAuthentication", "").equals("S")) {
					Toast.makeText(mainActivity, "请先进行实名认证！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Only an amount that passed every check above, for an account whose flag is "S",
				// reaches the formatting and the next screen.
				showValue = CommUtil.getCurrencyFormt(showValue);
				Intent i = new Intent(mainActivity, SelectGateActivity.class);
				i.putExtra("showValue", showValue);
				startActivity(i);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//软件盘输入框限制使用的方法
	
	TextWatcher mTextWatcher = new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Runs on every change, including the ones made by the setText calls below. Those
	    	// calls re-enter this method with the corrected text, which then passes both checks
	    	// unchanged.
	    	btn_money.setText("￥ "+s);
	        /**删除"."后面超过2位后的数据*/
	        if (s.toString().contains(".")) {
	        	// Counts the characters after the dot. In "12.345" the dot is at index 2, so 6 - 1
	        	// - 2 = 3 > 2 and the text is cut to its first five characters, "12.34". tempnum
	        	// is updated too, so the next key appends to the trimmed value.
	        	if ((s.length() - 1 - s.toString().indexOf(".")) > 2){
	        		
	        		s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
	        		editText.setText(s);
	        		tempnum = s.toString();
	        		editText.setSelection(s.length());
	        		Toast.makeText(mainActivity, "您输入的价格保留两位小数！", Toast.LENGTH_SHORT).show();
	        	
	        	}
	        }
	        /**如果第一个字符是"."追加前缀0*/
	        if (s.toString().trim().substring(0).equals(".")) {
	            // substring(0) is the whole trimmed text, so this fires only when the field is
	            // just "." (for example after pressing the dot key first). The field becomes "0."
	            // with the cursor after the dot.
	            s = "0" + s;
	            editText.setText(s);
	            tempnum = s.toString();
	            editText.setSelection(2);
	        }
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	};

}
