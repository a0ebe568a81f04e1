/*
 * Builds a dialog entirely in code: a vertical layout holding a message TextView and up to two
 * buttons, each added only when its label was set. The Builder setters only store values and
 * return the builder for chaining. Nothing is built until create(), which reads whatever the
 * setters left, so any field may still be null there. The views reuse the platform message and
 * button ids, so callers and tests can look them up through android.R.id.
 */
package com.miretia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义提示框: 标题、内容、确定与(可选)取消按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			dialog.setTitle(title);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView text = new TextView(context);
			// This is the same id the platform alert uses, so a lookup of android.R.id.message
			// finds the text.
			text.setId(android.R.id.message);
			text.setText(message);
			layout.addView(text);
			// The positive button is added first, so when both buttons exist it sits above the
			// negative one. BUTTON_POSITIVE is the which value its listener receives.
			addButton(dialog, layout, android.R.id.button1, positiveButtonText, positiveButtonClickListener, BUTTON_POSITIVE);
			addButton(dialog, layout, android.R.id.button2, negativeButtonText, negativeButtonClickListener, BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		// 未设置文字的按钮不显示
		private void addButton(final CustomDialog dialog, LinearLayout layout, int id, String label,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null label skips the button; an empty string still adds a blank button.
			if (label == null) {
				return;
			}
			Button button = new Button(context);
			button.setId(id);
			button.setText(label);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The click only forwards this dialog and which to the listener and never
					// dismisses the dialog, so closing it is up to the listener.
					listener.onClick(dialog, which);
				}
			});
			layout.addView(button);
		}
	}
}
