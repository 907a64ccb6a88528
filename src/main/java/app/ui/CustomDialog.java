/*
 * Builds a dialog from a fixed layout. Builder holds the title, an HTML message or custom view,
 * button texts and listeners, and an optional number field. create() inflates the layout, fills it
 * and wires the buttons to the listeners. The buttons never dismiss the dialog themselves, so each
 * listener must call dismiss. When the dialog starts, adjustHeight is queued on the main executor
 * and caps the content area at 60% of the screen height once the area has a measured size.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiawaninstall.tool.R;

import e.a.a.executor.AppExecutors;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        public Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public View customView;

        /**
         * The click handlers built in create() read these fields when clicked, not when built, so
         * reassigning them later changes what a click does.
         */
        public OnClickListener positiveListener;
        public OnClickListener negativeListener;
        public boolean showEditText = false;
        /**
         * Written into the number field as its starting text when showEditText is set; the default
         * -1 shows as "-1".
         */
        public int inputNumber = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // R.style.Dialog supplies the window theme, and the layout is added with full width
            // and wrapped height.
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // Looked up even when hidden, because the positive click handler reads it.
            final EditText numberEditText = layout.findViewById(R.id.edit_number);
            if (showEditText) {
                numberEditText.setVisibility(View.VISIBLE);
                numberEditText.setText("" + inputNumber);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // With text but no listener, the button shows but does nothing on click.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // In number mode the listener's second argument carries the
                                    // typed value instead of BUTTON_POSITIVE, e.g. typing 42 calls
                                    // onClick(dialog, 42).
                                    if (!showEditText) {
                                        positiveListener.onClick(dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    } else {
                                        String numberText = numberEditText.getText().toString();
                                        // An empty field makes the click do nothing and leaves the
                                        // dialog open.
                                        if (!numberText.equals("")) {
                                            positiveListener.onClick(dialog, Integer.valueOf(numberText));
                                        }
                                    }
                                }
                            });
                }

            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }

            // The close image is wired only when a negative text is set, and it reports
            // BUTTON_NEGATIVE just like the negative button.
            if (negativeText != null) {
                ((ImageView) layout
                        .findViewById(R.id.img_close))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        });
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (Builder.this.message != null) {
                // A message wins over a custom view, which is used only when message is null. The
                // text is parsed as HTML, so line breaks must be given as <br/> tags.
                Spanned msg = Html.fromHtml(Builder.this.message);
                TextView txt = layout.findViewById(R.id.message);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // In landscape the message is limited to a third of the display height, e.g. 1080
                // px high gives a 360 px maximum. The scrolling movement method lets longer text
                // scroll inside it.
                if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
                    txt.setMaxHeight(display.getHeight() / 3);
                }
                txt.setMovementMethod(ScrollingMovementMethod.getInstance());
                txt.setText(msg);
            } else if (Builder.this.customView != null) {
                // display the custom view
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(Builder.this.customView);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String negative,
                                         OnClickListener onClickListener) {
            this.negativeText = negative;
            this.negativeListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(String positive,
                                         OnClickListener onClickListener) {
            this.positiveText = positive;
            this.positiveListener = onClickListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Reads the measured height of the content area and, if it is above 60% of the screen height,
     * fixes it at that cap, e.g. 1500 px of content on a 2000 px screen becomes 1200 px. Before
     * layout the height is 0, so nothing changes.
     */
    private void adjustHeight() {
        // 调整控件的高度
        LinearLayout contentLayout;
        final DisplayMetrics metrics = new DisplayMetrics();
        final Window window = getWindow();
        if (window != null) {
            // 获取Dialog的content view
            contentLayout = (LinearLayout) window.getDecorView()
                            .findViewById(android.R.id.content)
                            .findViewById(R.id.content);
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (contentLayout.getHeight() > metrics.heightPixels * 0.6) {
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                params.height = (int) (metrics.heightPixels * 0.6);
                contentLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Queued instead of called inline, so it runs after onStart returns and the window has a
        // chance to lay out its views before their height is read.
        AppExecutors.getInstance().getMainExecutor().execute(this::adjustHeight);
    }
}
