/*
 * Adapter for area rows that shows each area name and highlights any row whose serial matches the
 * district or county serial held in the given MyArea.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.member.api.model.AreaItem;
import com.brareno.member.api.model.MyArea;

public class PPAreaAdapter extends PPAdapter<AreaItem> {

	private final MyArea myArea;

	public PPAreaAdapter(Context context, MyArea myArea) {
		super(context, R.layout.pp_row_area);
		this.myArea = myArea;
	}

	@Override
	protected void setItemView(ViewHolder holder, AreaItem item) {
		PPAreaHolder areaHolder = (PPAreaHolder) holder;

		// A row with an empty name is left untouched, so a recycled view keeps its previous text
		// and colours.
		if (!TextUtils.isEmpty(item.getName())) {
			areaHolder.tvArea.setText(item.getName());
			// Matching either serial applies the selected text colour and background; every other
			// row gets the normal ones, which also resets recycled views.
			if (myArea.getDistrictSrl() == item.getSrl() || myArea.getCountySrl() == item.getSrl()) {
				areaHolder.tvArea.setTextColor(Color.parseColor("#3b3b3b"));
				areaHolder.tvArea.setBackgroundResource(R.drawable.pp_profile_item_area_selected_bg);
			} else {
				areaHolder.tvArea.setTextColor(Color.parseColor("#838b97"));
				areaHolder.tvArea.setBackgroundResource(R.drawable.pp_profile_item_bg);
			}
		}
	}

	@Override
	protected com.brareno.member.widget.adapter.PPAdapter<AreaItem>.ViewHolder getViewHolder(View v) {
		return new PPAreaHolder(v);
	}

	private class PPAreaHolder extends ViewHolder {
		private final TextView tvArea;

		private PPAreaHolder(View v) {
			super(v);
			tvArea = (TextView) v.findViewById(R.id.pp_tv_area);
		}
	}
}
