/*
 * Wraps a focusable PopupWindow that lets the user pick a gender code and hands it to a listener.
 * Tapping iv_image_male stores and reports 0, iv_image_remale stores and reports 1, and pop_ok
 * reports the stored code, which starts as the constructor's value. Each of the three taps then
 * dismisses the popup.
 */
package e.a.a.account.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.xiawaninstall.tool.R;

public class GenderPopup implements PopupWindow.OnDismissListener, View.OnClickListener {
    public Context context;
    public OnGenderSelectedListener listener;
    public PopupWindow popupWindow;
    /**
     * Any value given to the constructor is reported unchanged by pop_ok until one of the two
     * images is tapped.
     */
    public int gender = 0;

    public interface OnGenderSelectedListener {
        void onGenderSelected(int gender);
    }

    public GenderPopup(Context context, int gender) {
        this.context = context;
        this.gender = gender;
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_sexpopwindow, null);
        view.findViewById(R.id.pop_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_image_male).setOnClickListener(this);
        view.findViewById(R.id.iv_image_remale).setOnClickListener(this);
        // The popup takes four fifths of the default display width.
        int width = (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 4) / 5;
        // 180 is a height in pixels; the last argument makes the popup focusable so it takes input
        // while shown.
        this.popupWindow = new PopupWindow(view, width, 180, true);
        this.popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setOnDismissListener(this);
    }

    public void dismissPopup() {
        this.popupWindow.dismiss();
    }

    public void setOnGenderSelectedListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pop_ok) {
            // The listener is called without a null check, so setOnGenderSelectedListener must run
            // before any tap.
            this.listener.onGenderSelected(this.gender);
            dismissPopup();
        } else if (id == R.id.iv_image_male) {
            this.gender = 0;
            this.listener.onGenderSelected(0);
            dismissPopup();
        } else if (id == R.id.iv_image_remale) {
            this.gender = 1;
            this.listener.onGenderSelected(1);
            dismissPopup();
        }
    }
}
