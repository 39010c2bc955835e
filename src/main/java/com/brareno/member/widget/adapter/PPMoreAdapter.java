package com.brareno.member.widget.adapter;

import android.content.Context;

import java.util.List;

/**
 * Base of list adapters whose rows come from a request result of type Result.
 */
public abstract class PPMoreAdapter<Result, Item> extends PPAdapter<Item> {

	/**
	 * The row layout resource and the rows are passed on to PPAdapter unchanged.
	 */
	public PPMoreAdapter(Context context, int resource, List<Item> objects) {
		super(context, resource, objects);
	}
}
