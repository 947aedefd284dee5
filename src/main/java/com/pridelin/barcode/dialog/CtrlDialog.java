/*
 * Builds a confirm dialog from the confirmtemplate layout, with a title, an optional message or
 * custom view, and up to two buttons. Callers fill a CtrlDialog.Builder through chained setters,
 * which only store values. They then call create, which inflates the layout, sizes it to the
 * screen and applies each stored value. The dialog class adds only constructors to Dialog, and the
 * Builder always passes R.style.Dialog as the theme.
 */
package com.pridelin.barcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;

public class CtrlDialog extends Dialog {
    public static final String TAG = CtrlDialog.class.getSimpleName();
    public CtrlDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public CtrlDialog(Context context) {
        super(context);
    }
    
    /**
     * Holds the values collected by the setters until create reads them. Each setter returns the
     * same Builder so calls can be chained, and a repeated call to one setter replaces the earlier
     * value.
     */
    public static class Builder {
        public Context context;
        public String title;
        public String message;
        public String positiveButtonText;
        public String negativeButtonText;
        public View contentView;
        public DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resource-id overloads look the text up at call time through the Builder's context and
         * store the resolved string, not the id.
         */
        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String)context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String)context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CtrlDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is final so the button listeners below can hand it to the caller's
            // callback.
            final CtrlDialog dialog = new CtrlDialog(context, R.style.Dialog);
            
            View layout = inflater.inflate(R.layout.confirmtemplate, null);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // The width is the shorter screen side minus padding on both sides, so it fits in
            // portrait and landscape alike. For example, 1080 by 1920 with 40 px padding gives
            // 1080 - 80 = 1000 px, and the height wraps the content.
            int minValue = width > height ? height : width;
            int padding = context.getResources().getDimensionPixelOffset(
                    R.dimen.capture_setting_padding);
            Debugs.e(CtrlDialog.TAG, "sss" + (minValue - 2 * padding));
            // addContentView gives the layout these LayoutParams, which the setContentView call at
            // the end reads back, so this step has to come first.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(minValue - 2 * padding, ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.usrconfirm_title))
                    .setText(this.title);

            // A button with no text is hidden. One with text but no listener is shown and gets no
            // click handler here.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.usrconfirm_confirm))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.usrconfirm_confirm))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The click only forwards to the caller's listener with the
                                    // dialog and BUTTON_POSITIVE. Nothing here dismisses the
                                    // dialog, so the listener must do that if the dialog should
                                    // close.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.usrconfirm_confirm).setVisibility(
                        View.GONE);
            }
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.usrconfirm_cancel))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.usrconfirm_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The negative button forwards the same way, with
                                    // BUTTON_NEGATIVE.
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.usrconfirm_cancel).setVisibility(
                        View.GONE);
            }

            // A message takes priority: contentView is used only when message is null, and it then
            // replaces every child of the content container.
            if (message != null) {
                TextView tv = (TextView) layout
                        .findViewById(R.id.usrconfirm_body);
                tv.setText(message);
                // ScrollingMovementMethod lets a message longer than the body view scroll inside
                // it.
                tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(
                                contentView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

            }

            // Sets the layout as the dialog's whole content again, using the params from
            // addContentView so the computed width is kept.
            dialog.setContentView(layout, layout.getLayoutParams());
            return dialog;
        }

    }
}
