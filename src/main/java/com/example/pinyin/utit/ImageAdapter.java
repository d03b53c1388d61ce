/*
 * Feeds the gallery one ImageView per entry in the activity's list, drawing each entry's img
 * resource at a fixed size chosen by the size class x. The selected index changes only through
 * notifyDataSetChanged(int), which stores it and then asks the gallery to redraw.
 */
package com.example.pinyin.utit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied; each entry maps img and mp3 to resource ids.
	 */
	public List<HashMap<String, Object>> list;
	private int select = 0;
	private int x;

	public ImageAdapter(Context c, List<HashMap<String, Object>> list, int x) {
		mContext = c;
		this.list = list;
		this.x = x;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChanged(int select) {
		this.select = select;
		super.notifyDataSetChanged();
	}

	/**
	 * Builds a new view on every call: 400 by 470 for class 1, 440 by 600 for class 2 and 480 by
	 * 789 for any other value.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);
		i.setImageResource((Integer) list.get(position).get("img"));
		if (x == 1) {
			if (select == position) {
				i.setLayoutParams(new Gallery.LayoutParams(400, 470));
			} else {
				i.setLayoutParams(new Gallery.LayoutParams(400, 470));
			}
		} else if (x == 2) {
			if (select == position) {
				i.setLayoutParams(new Gallery.LayoutParams(440, 600));
			} else {
				i.setLayoutParams(new Gallery.LayoutParams(440, 600));
			}
		} else {
			if (select == position) {
				i.setLayoutParams(new Gallery.LayoutParams(480, 789));
			} else {
				i.setLayoutParams(new Gallery.LayoutParams(480, 789));
			}
		}
		return i;
	}

}
