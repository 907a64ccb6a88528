package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import c.k.a.c_2;

import com.xiawaninstall.tool.R$id;
import com.xiawaninstall.tool.R$layout;

public class WaitingDialogFragment extends c_2 {
    public static final String TAG = WaitingDialogFragment.class.getSimpleName();

    public String text;
    public TextView textView;

    public static WaitingDialogFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_TEXT", text);

        WaitingDialogFragment fragment = new WaitingDialogFragment();
        fragment.E1(args);
        return fragment;
    }

    @Override
    public void P0() {
        super.P0();
        if (j() == null)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        j().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = a2().getWindow();
        if (window != null) {
            window.setLayout(metrics.widthPixels, metrics.heightPixels);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public final void readArguments() {
        Bundle args = o();
        if (args == null) {
            return;
        }
        text = args.getString("BUNDLE_KEY_TEXT");
    }

    public final void bindViews(View view) {
        textView = view.findViewById(R$id.tv_text);
        textView.setText(text);
    }

    @Override
    public View w0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R$layout.dialog_waiting_progress, container, false);
        readArguments();
        bindViews(view);
        return view;
    }
}
