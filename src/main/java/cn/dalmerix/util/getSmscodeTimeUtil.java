/*
 * Runs a countdown on a button after a verification code is sent. The button stays unclickable and
 * shows the seconds left, then is restored when the timer ends. The countdown begins only when
 * start() is called on the instance.
 */
package cn.dalmerix.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class getSmscodeTimeUtil extends CountDownTimer {
    private Button mTextView;
 
    public getSmscodeTimeUtil(Button textview,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textview;
    }
 
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 9500 ms shows 9.
        mTextView.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        mTextView.setBackgroundColor(9011);
        // The text is read back so its first two characters, the seconds when there are two
        // digits, can be colored red.
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());   //获取按钮上的文字
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }
 
    @Override
    public void onFinish() {
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
        mTextView.setBackgroundColor(9011);
    }
}
