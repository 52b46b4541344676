/*
 * Builds a platform AlertDialog from the builder's title, body and button texts. After showing it,
 * show() colours both buttons and replaces their click handlers: a listener that is set runs
 * instead of closing the dialog and must dismiss it itself, and a missing one just dismisses.
 */
package com.geniusforapp.fancydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the fancydialog library's alert, written from its callers: a title, a body and two
 * coloured buttons whose listeners get the button and the dialog and decide on dismissing.
 */
public class FancyAlertDialog {

    public interface OnNegativeClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnPositiveClicked {
        void OnClick(View view, Dialog dialog);
    }

    private final Builder builder;
    private final AlertDialog dialog;

    private FancyAlertDialog(Builder builder) {
        this.builder = builder;
        dialog = new AlertDialog.Builder(builder.context).setTitle(builder.title).setMessage(builder.body)
                .setPositiveButton(builder.positiveText, null).setNegativeButton(builder.negativeText, null).create();
    }

    public void show() {
        dialog.show();
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        colour(positive, builder.positiveColor);
        colour(negative, builder.negativeColor);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.positiveListener != null) builder.positiveListener.OnClick(view, dialog);
                else dialog.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.negativeListener != null) builder.negativeListener.OnClick(view, dialog);
                else dialog.dismiss();
            }
        });
    }

    private void colour(Button button, int colorRes) {
        button.setBackgroundColor(builder.context.getResources().getColor(colorRes));
        button.setTextColor(Color.WHITE);
    }

    public static class Builder {
        private final Context context;
        private String title, body, positiveText, negativeText;
        private int positiveColor, negativeColor;
        private OnPositiveClicked positiveListener;
        private OnNegativeClicked negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTextTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setPositiveButtonText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setPositiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        public Builder setOnPositiveClicked(OnPositiveClicked positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public FancyAlertDialog build() {
            return new FancyAlertDialog(this);
        }
    }
}
