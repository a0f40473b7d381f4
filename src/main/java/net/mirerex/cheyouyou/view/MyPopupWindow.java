/*
 * Popup holding a list of strings: the constructors inflate the layout and set up the adapter, and
 * setOnItemClickListener wraps the caller's listener so the window closes after each click.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.PopWindowAdapter;

/**
 * 下拉选择弹窗：列出若干文字，点中一条后回调并关闭
 */
public class MyPopupWindow extends PopupWindow {

	private PopWindowAdapter mAdapter;

	public MyPopupWindow(Context context, int width, int height, String[] items) {
		this(context, width, height, Arrays.asList(items));
	}

	public MyPopupWindow(Context context, int width, int height, List<String> items) {
		// The last argument makes the window focusable, so it takes key events such as Back.
		super(View.inflate(context, R.layout.activity_pop, null), width, height, true);
		ListView list = (ListView) getContentView().findViewById(R.id.pop_list);
		mAdapter = new PopWindowAdapter(context, items);
		list.setAdapter(mAdapter);
		// A background is set because older PopupWindow versions only close on outside touches
		// when one is present.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
	}

	public void setOnItemClickListener(final PopWindowAdapter.onItemClickListener listener) {
		mAdapter.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
			@Override
			public void click(int position, View view) {
				listener.click(position, view);
				dismiss();
			}
		});
	}
}
