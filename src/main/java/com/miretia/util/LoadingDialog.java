/*
 * A dialog whose content is a spinner followed by the message in a horizontal row, all built in
 * the constructor. The two-argument form passes theme 0, which Dialog resolves to its default
 * theme.
 */
package com.miretia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示框: 转圈与提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		this(context, 0, msg);
	}

	public LoadingDialog(Context context, int theme, String msg) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setText(msg);
		layout.addView(message);
		setContentView(layout);
	}
}
