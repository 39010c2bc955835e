/*
 * Adapter for generic rows built from PPCommonItem: an optional image loaded by URL, a title, an
 * optional subtitle and a trailing arrow. It plugs its own holder into the base adapter through
 * getViewHolder and fills it in setItemView. setArrowShow switches the arrow for rows bound
 * afterwards.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.widget.adapter.model.PPCommonItem;

import java.util.ArrayList;
import java.util.List;

public class PPCommonAdapter<Result> extends PPMoreAdapter<Result, PPCommonItem> {
	/**
	 * Defaults to true and is read on every bind, so a change affects each row the next time it is
	 * bound.
	 */
	private boolean arrow = true;

	public PPCommonAdapter(Context context) {
		this(context, new ArrayList<PPCommonItem>());
	}

	public PPCommonAdapter(Context context, List<PPCommonItem> objects) {
		super(context, R.layout.pp_row_common, objects);
	}

	@Override
	protected void setItemView(ViewHolder holder, PPCommonItem item) {
		PPCommonViewHolder commonHolder = (PPCommonViewHolder) holder;

		// img
		if (!TextUtils.isEmpty(item.getImgUrl())) {
			PPImageUtil.displayImageAppRectangle(getContext(), item.getImgUrl(), commonHolder.ivImage);
			commonHolder.ivImage.setVisibility(View.VISIBLE);
		} else {
			// The image is hidden for an item without a URL and shown again for one that has a URL.
			commonHolder.ivImage.setVisibility(View.GONE);
		}

		// txt
		if (!TextUtils.isEmpty(item.getTitle())) {
			// An empty title leaves the previous text of a recycled row in place.
			commonHolder.tvTitle.setText(item.getTitle());
		}
		if (!TextUtils.isEmpty(item.getSub())) {
			commonHolder.tvSub.setText(item.getSub());
			commonHolder.tvSub.setVisibility(View.VISIBLE);
		} else {
			commonHolder.tvSub.setVisibility(View.GONE);
		}
		// The arrow is only ever hidden here, never made visible, so it stays as the row layout or
		// earlier binds left it.
		if (!arrow){
			commonHolder.ivArrow.setVisibility(View.GONE);
		}
	}

	@Override
	protected com.brareno.member.widget.adapter.PPAdapter<PPCommonItem>.ViewHolder getViewHolder(View v) {
		return new PPCommonViewHolder(v);
	}

	/**
	 * Looks up its four views once per inflated row, so binding avoids repeated findViewById
	 * calls.
	 */
	private class PPCommonViewHolder extends ViewHolder {
		public final ImageView ivImage;

		public final TextView tvTitle;
		public final TextView tvSub;

		public final ImageView ivArrow;

		public PPCommonViewHolder(View v) {
			super(v);

			ivImage = (ImageView) v.findViewById(R.id.pp_image);
			tvTitle = (TextView) v.findViewById(R.id.pp_tv_title);
			tvSub = (TextView) v.findViewById(R.id.pp_tv_sub);
			ivArrow = (ImageView) v.findViewById(R.id.pp_iv_arrow);
		}
	}

	public void setArrowShow(boolean show){
		arrow = show ;
	}

}
