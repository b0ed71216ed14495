/*
 * List adapter over media entries that loads its four icons from resources once, at construction,
 * and collects the entries marked selected.
 */
package com.fenvinia.dlna.plugins.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinia.R;
import com.fenvinia.dlna.browse.MediaEntry;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends ArrayAdapter<MediaEntry> {

	protected Drawable folderIcon;
	protected Drawable fileIcon;
	protected Drawable checkedIcon;
	protected Drawable defaultIcon;

	private List<MediaEntry> items;

	public MediaListAdapter(Context context, List<MediaEntry> items) {
		super(context, 0, items);

		// A null list is swapped for an empty one only for the items field; the superclass
		// constructor has already received the original argument.
		if (null == items) {
			items = new ArrayList<MediaEntry>();
		}
		this.items = items;

		folderIcon = getDrawable(R.drawable.dlna_browser_list_folder);
		fileIcon = getDrawable(R.drawable.dlna_browser_list_file);
		checkedIcon = getDrawable(R.drawable.dlna_check1_cr);
		defaultIcon = getDrawable(R.drawable.dlna_action_bar_launch);
	}

	public final class ViewHolder {
		public ImageView thumbnail;
		public TextView nameText;
		public TextView detailText;
		public ImageView statusIcon;
	}

	public List<MediaEntry> getItems() {
		return items;
	}

	public List<MediaEntry> getCheckedItems() {
		List<MediaEntry> checkedItems = new ArrayList<MediaEntry>();

		// Walks the adapter's own data through getCount and getItem, so the result keeps list
		// order and is a new list on each call.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			MediaEntry cur = getItem(i);
			if (cur.isSelected()) {
				checkedItems.add(cur);
			}
		}
		return checkedItems;
	}

	/**
	 * Binds the given item to the holder; does nothing in this adapter.
	 */
	public void bindView(MediaItem item, final ViewHolder holder,
			boolean needExecAsync) {
	}

	public int getColor(int id) {
		return getContext().getResources().getColor(id);
	}

	/**
	 * Used by the constructor, so it runs only after the superclass constructor has stored the
	 * context.
	 */
	public Drawable getDrawable(int id) {
		return getContext().getResources().getDrawable(id);
	}
}
