/*
 * Binds a list of station maps to Android list rows. Each map holds an index, a frequency and a
 * name under the three key constants. getView inflates a row only once, caches its three text
 * views in an AppItem stored as the row's tag, and refills them whenever the row is reused.
 */
package com.android.fm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class FmAdapter extends BaseAdapter {
	private Context mContext;
	// fm参数
	private List<Map<String, Object>> mList;
	/**
	 * Every station map must use these keys; a missing key shows as the text "null" because each
	 * value goes through String.valueOf.
	 */
	public final static String KEY_FM_INDEX = "fm_index";
	public final static String KEY_FM_MHZ = "fm_mhz";
	public final static String KEY_FM_NAME = "fm_name";

	public FmAdapter(Context context, List<Map<String, Object>> list) { // 构造函数
		super();
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> appInfo = mList.get(position);
		AppItem item;
		// A row is inflated only when no recycled row is passed in, which avoids repeated
		// inflation and findViewById; recycled rows already carry their holder in the tag.
		if (convertView == null) {
            //将XML文件转换成所对应的类
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
			item = new AppItem();
			item.index = convertView.findViewById(R.id.index);
			item.frep = convertView.findViewById(R.id.frep);
			item.name = convertView.findViewById(R.id.name);

            /**
             * 保存item
             */
			convertView.setTag(item);
		} else {
            /**
             * getTag
             */
			item = (AppItem) convertView.getTag();
		}
		item.index.setText(String.valueOf(appInfo.get(KEY_FM_INDEX)));
		item.frep.setText(String.valueOf(appInfo.get(KEY_FM_MHZ)));
		item.name.setText(String.valueOf(appInfo.get(KEY_FM_NAME)));
		return convertView;
	}

	/**
	 * item。所有item 共用的部分
	 * 
	 */
	class AppItem {
		TextView index;
		TextView frep;
		TextView name;
	}
}
