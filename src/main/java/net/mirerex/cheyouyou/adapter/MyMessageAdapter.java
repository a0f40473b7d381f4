/*
 * Lists messages and can switch every row into a selection mode that shows a checkbox.
 * showCheckBox and hideCheckBox flip a shared flag and redraw the list. While the flag is on, each
 * checkbox reads and writes the isChecked flag of its own MessageInfo, so the selection is stored
 * in the data, not in the views. selectAll marks every message, and getMessageList returns the
 * same list so the caller can read which messages are checked.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.MessageInfo;

/**
 * 我的消息Adapter
 */
public class MyMessageAdapter extends BaseAdapter {
	

	/**
	 * Shared with the caller rather than copied; updateData appends to it.
	 */
	private List<MessageInfo> mMessageList;
	private Context mContext;
	private boolean showChecBox = false;
	/**
	 * Used only inside getView, where it is reassigned to the holder of the row being drawn.
	 */
	private Holder holder = null;

	public MyMessageAdapter(Context context, List<MessageInfo> messageList) {
		this.mContext = context;
		this.mMessageList = messageList;
	}
	@Override
	public int getCount() {
		return mMessageList.size();
	}
	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_message, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		final MessageInfo info = mMessageList.get(position);
		if (showChecBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// 复用的视图仍绑定着上一条消息的监听器，先移除
			holder.checkBox.setOnCheckedChangeListener(null);
			// The state is set while no listener is attached; otherwise setChecked would fire the
			// old listener and write this state into the previous message.
			if (info.isChecked()) {
				holder.checkBox.setChecked(true);
			}else {
				holder.checkBox.setChecked(false);

			}
			// Each new listener captures this row's message, so ticking the box updates exactly
			// that MessageInfo.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (isChecked) {
						info.setIsChecked(true);
					}else {
						info.setIsChecked(false);
					}
				}
			});
		}else {
			// INVISIBLE rather than GONE keeps the space the checkbox occupies in the row.
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		
		//加载信息数据
		holder.messageDate.setText(info.getMessageDate());
		holder.messageTitle.setText(info.getMessageTitle());
			// A null or empty title is shown as an empty string.
			if(TextUtils.isEmpty(info.getMessageTitle())){			
			holder.messageTitle.setText("");
		}else {
			holder.messageTitle.setText(info.getMessageTitle());
		}
		
		holder.mMessageContent.setText(info.getMessageContent());
		
		return convertView;
	}
	
	private class Holder {
		CheckBox checkBox;
		TextView messageDate;
		TextView messageTitle;
		TextView mMessageContent;
		Holder(View view){
			checkBox = (CheckBox)view.findViewById(R.id.check_box);
			messageDate = (TextView)view.findViewById(R.id.message_date);
			messageTitle = (TextView)view.findViewById(R.id.message_title);
			mMessageContent = (TextView)view.findViewById(R.id.message_content);
		}
	}
	/**
	 * 显示复选框
	 */
	
	public void showCheckBox(){
		showChecBox = true;
		notifyDataSetChanged();
	}
	/**
	 * 隐藏复选框
	 */
	public void hideCheckBox(){
		showChecBox = false;
		notifyDataSetChanged();
	}
	
	/**
	 * New items are added after the existing ones, which stay in place.
	 */
	public void updateData(List<MessageInfo> newData) {
		mMessageList.addAll(newData);
		notifyDataSetChanged();
	}
	/**
	 * 得到消息集合
	 * @return 返回消息集合对象
	 */
	public List<MessageInfo> getMessageList(){
		return mMessageList;
	}
	
	/**
	 * 全选事件
	 */
	public void selectAll(){
		// Only sets flags to true; hideCheckBox does not clear them, so selections remain after
		// leaving selection mode.
		for (int i = 0; i < mMessageList.size(); i++) {
			mMessageList.get(i).setIsChecked(true);
		}
		notifyDataSetChanged();//刷新界面
	
	}

	
}
