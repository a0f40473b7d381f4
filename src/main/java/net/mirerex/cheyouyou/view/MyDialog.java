/*
 * A Dialog whose only addition is a constructor taking the theme to apply.
 */
package net.mirerex.cheyouyou.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义样式的对话框（如 R.style.dialog）
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
