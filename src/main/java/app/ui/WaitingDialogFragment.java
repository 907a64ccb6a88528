/*
 * Shows a dialog fragment with one line of text over a transparent, full-screen window.
 * newInstance stores the text in the arguments. onCreateView inflates the layout, reads the text
 * back and binds it, and onStart stretches the window to the screen.
 */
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

import androidx.fragment.app.DialogFragment;

import com.xiawaninstall.tool.R;

public class WaitingDialogFragment extends DialogFragment {
    public static final String TAG = WaitingDialogFragment.class.getSimpleName();

    public String text;
    public TextView textView;

    public static WaitingDialogFragment newInstance(String text) {
        Bundle args = new Bundle();
        // The key must match the one readArguments reads; arguments survive fragment re-creation,
        // unlike a field set directly.
        args.putString("BUNDLE_KEY_TEXT", text);

        WaitingDialogFragment fragment = new WaitingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an attached activity there are no screen metrics to size the window by.
        if (getActivity() == null)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = getDialog().getWindow();
        if (window != null) {
            // Sizing to the full screen, e.g. 1080 by 2340 px, with a transparent background
            // leaves the layout to draw any backdrop itself.
            window.setLayout(metrics.widthPixels, metrics.heightPixels);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public final void readArguments() {
        Bundle args = getArguments();
        // With no arguments, text stays null and the label shows empty.
        if (args == null) {
            return;
        }
        text = args.getString("BUNDLE_KEY_TEXT");
    }

    public final void bindViews(View view) {
        textView = view.findViewById(R.id.tv_text);
        textView.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_waiting_progress, container, false);
        // readArguments must run before bindViews, which sets the label from text.
        readArguments();
        bindViews(view);
        return view;
    }
}
