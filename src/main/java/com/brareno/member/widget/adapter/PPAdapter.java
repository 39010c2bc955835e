/*
 * Base array adapter that inflates one row layout, applies the global font once per new row and
 * caches a holder in the row's tag, then hands the holder and item to the subclass's setItemView.
 * Subclasses supply a holder type through getViewHolder and cast it back in setItemView.
 * setHeightBaseOnChildren keeps a list view's height equal to the summed height of all rows.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.member.util.PPWidgetUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PPAdapter<Item> extends ArrayAdapter<Item> {
	private final int resource;
	protected final LayoutInflater inflater;

	public PPAdapter(Context context, int resource) {
		this(context, resource, new ArrayList<Item>());
	}

	public PPAdapter(Context context, int resource, List<Item> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.resource = resource;
	}

	/**
	 * Holds no views itself; subclasses extend it with their own lookups.
	 */
	protected class ViewHolder {
		public ViewHolder(View v) {
		}
	}

	protected ViewHolder getViewHolder(View v) {
		return new ViewHolder(v);
	};

	protected abstract void setItemView(ViewHolder holder, Item item);

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Item item = getItem(pos);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);

			// global font
			PPWidgetUtil.setGlobalFont(convertView);

			// make holder
			holder = getViewHolder(convertView);
			// The tag is the only link from a recycled row back to its holder, so every row from
			// this adapter must pass through here first.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setItemView(holder, item);
		return convertView;
	}

	public void setHeightBaseOnChildren(final ListView listView) {
		final PPAdapter adapter = this;
		// Each call adds another observer, and the height is recomputed only when onChanged fires,
		// for example after notifyDataSetChanged.
		this.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				int totalHeight = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
					// A fresh row is built for every item without recycling, so the measuring cost
					// grows with the item count.
					View view = adapter.getView(i, null, listView);
					if (view != null) {
						if (view.getLayoutParams() == null) {
							view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (view.getHeight() < 0 ? ListView.LayoutParams.WRAP_CONTENT
									: view.getHeight())));
						}
						view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						totalHeight += view.getMeasuredHeight();
					}
				}
				// Adds dividers between rows, e.g. 3 rows of 50px with 2px dividers gives 150 +
				// 2*2 = 154. With an empty list there are no dividers.
				int dividerHeight = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = dividerHeight;
				listView.requestLayout();
			}
		});
	}
}
