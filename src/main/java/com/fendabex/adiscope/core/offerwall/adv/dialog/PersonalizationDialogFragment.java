/*
 * Shows the ad-personalization notice. Part of its layout-provided text is recoloured, and taps on
 * that text go to a caller-supplied DebouncedClickListener. The confirm button dismisses the
 * dialog and reports onConfirm to the inherited listener. Both listeners are read once in
 * setListeners, so they must be set before the view is created.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.util.ResId;

public class PersonalizationDialogFragment extends BaseDialogFragment {

	private TextView contentView;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Kept separate from the inherited listener. setListener below overloads the base method by
	 * parameter type, so both setters are available.
	 */
	private DebouncedClickListener listener2;

	public static PersonalizationDialogFragment newInstance() {
		PersonalizationDialogFragment fragment = new PersonalizationDialogFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_ad_personalization_dialog"), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		setListeners();
	}

	private void initViews() {
		View view = getView();

		contentView = view.findViewById(ResId.getId(getActivity(), "tv_ad_personalization_content"));
		cancelButton = view.findViewById(ResId.getId(getActivity(), "btn_cancel"));
		okButton = view.findViewById(ResId.getId(getActivity(), "btn_ok"));

		okButton.setBackgroundResource(ThemeResources.getBottomRoundRButtonBackground(getActivity()));

		// Highlights the settings path inside the content text
		String content = contentView.getText().toString();
		SpannableString span = new SpannableString(content);
		// Both markers must be present, with the first before the second. Otherwise indexOf yields
		// -1 or a reversed range, and setSpan throws.
		int start = content.indexOf("설정>");
		// The end is the second marker's index, so the span stops where that marker begins.
		int end = content.indexOf("ON");
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
		// of the range.
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#3894ff")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentView.setText(span);
	}

	public void setListener(DebouncedClickListener listener) {
		this.listener2 = listener;
	}

	private void setListeners() {
		// If listener2 was never set, this passes null and the text gets no click handler.
		contentView.setOnClickListener(listener2);
		okButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// The dialog is dismissed first. With no inherited listener, the tap only closes
				// it.
				dismiss();
				if(listener != null) {
					listener.onConfirm(PersonalizationDialogFragment.this);
				}
			}
		});
	}
}
