/*
 * Drives a countdown on a TextView: each tick disables it and shows the whole seconds left, and
 * finishing re-enables it with a retry prompt and a different color.
 */
package e.a.a.account.widget;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class VerifyCodeTimer extends CountDownTimer {
    public TextView textView;

    public VerifyCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.textView.setClickable(false);
        // Integer division floors, so 59500 ms left shows 59.
        this.textView.setText((millisUntilFinished / 1000) + "秒");
        this.textView.setTextColor(Color.parseColor("#EDEDED"));
    }

    @Override
    public void onFinish() {
        this.textView.setText("重新获取验证码");
        this.textView.setClickable(true);
        this.textView.setTextColor(Color.parseColor("#ee4141"));
    }
}
