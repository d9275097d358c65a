/*
 * Shows animals as checkable rows and keeps the positions of the checked rows in a list that
 * callers read through getSelectedPositions. Tapping a row toggles its check box and adds or
 * removes that position, and each getView restores a recycled row's check state from the list.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.item.AnimalDataItem;
import com.duowan.groundhog.mctools.activity.modify.ModifyCreatureActivity;

import java.util.ArrayList;
import java.util.List;

public class CreatureSelectAdapter extends BaseAdapter {

	private List<AnimalDataItem> items;
	private boolean resetChecks;
	private ModifyCreatureActivity activity;
	private int initialSelection = -1;
	/**
	 * Holds list positions, not ids, in the order they were checked, with no duplicates.
	 */
	private List<Integer> selectedPositions = null;
	private Integer selectedId;

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public CreatureSelectAdapter(ModifyCreatureActivity activity,
			List<AnimalDataItem> item, Integer selectBlockId) {
		this.activity = activity;
		this.items = item;
		this.selectedId = selectBlockId;
		selectedPositions = new ArrayList<Integer>();
	}

	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	/**
	 * Linear scan comparing each stored Integer with the boxed position, so a position is added
	 * only once.
	 */
	private void selectPosition(int pos) {
		boolean exist = false;
		for (int i = 0; i < selectedPositions.size(); i++) {
			if (selectedPositions.get(i).equals(pos))
				exist = true;
		}

		if (!exist) {
			selectedPositions.add(pos);
		}
	}

	private void deselectPosition(int pos) {
		// Integer.valueOf makes this remove(Object) rather than remove(int index); with [3, 7],
		// removing by index 7 would throw, while this removes the value 7.
		selectedPositions.remove(Integer.valueOf(pos));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CreatureItemHolder holder;
		View vi = convertView;
		if (convertView == null) {
			holder = new CreatureItemHolder();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.creature_add_item, null);

			holder.icon = (ImageView) vi
					.findViewById(R.id.creature_add_item_imageView);
			holder.label = (TextView) vi
					.findViewById(R.id.creature_add_item_textView);
			holder.checkBox = (CheckBox) vi
					.findViewById(R.id.creature_add_item_box);
			vi.setTag(holder);
		} else {
			holder = (CreatureItemHolder) vi.getTag();
		}

		AnimalDataItem entity = items.get(position);

		holder.label.setText(entity.getName());
		// When resetChecks is set every row is drawn unchecked, without clearing
		// selectedPositions.
		if (this.resetChecks)
			holder.checkBox.setChecked(false);
		else
			holder.checkBox.setChecked(selectedPositions.contains(position));
		// A new listener is set on every bind so it captures this call's position, not the one the
		// recycled row was first built for.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag of the clicked row is the holder set during inflation, so its check box
				// belongs to the tapped row.
				CreatureItemHolder holder = (CreatureItemHolder) v.getTag();
				if (holder.checkBox.isChecked()) {
					deselectPosition(position);
					holder.checkBox.setChecked(false);
				} else {
					selectPosition(position);
					holder.checkBox.setChecked(true);
				}

			}
		});
		return vi;
	}

	private class CreatureItemHolder {
		ImageView icon;
		TextView label;
		CheckBox checkBox;
	}
}
