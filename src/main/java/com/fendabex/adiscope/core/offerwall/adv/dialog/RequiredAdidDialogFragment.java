/*
 * Shows a single-button notice from the nps_alert_required_adid_dialog layout. It colours its text
 * from the first marker up to the second, and forwards taps on that text to a caller-supplied
 * listener. OK dismisses the dialog and then reports onConfirm. There is no cancel path, so
 * onCancel is never called from here.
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

public class RequiredAdidDialogFragment extends BaseDialogFragment {

	private TextView contentView;
	private Button okButton;
	/**
	 * Set through the overload below, which takes a DebouncedClickListener rather than the base
	 * DialogActionListener. It must be set before the view exists, since setListeners reads it
	 * once.
	 */
	private DebouncedClickListener listener3;

	public static RequiredAdidDialogFragment newInstance() {
		RequiredAdidDialogFragment fragment = new RequiredAdidDialogFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_alert_required_adid_dialog"), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		setListeners();
	}

	private void initViews() {
		View view = getView();

		contentView = view.findViewById(ResId.getId(getActivity(), "tv_require_content"));
		okButton = view.findViewById(ResId.getId(getActivity(), "btn_ok"));

		okButton.setBackgroundResource(ThemeResources.getBottomRoundRButtonBackground(getActivity()));

		// Highlights the settings path inside the content text
		String content = contentView.getText().toString();
		SpannableString span = new SpannableString(content);
		// If either marker is missing or they appear in reverse order, the range is invalid and
		// setSpan throws.
		int start = content.indexOf("설정>");
		// The end is the second marker's index, so the span stops where that marker begins.
		int end = content.indexOf("실행해주세요.");
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#3894ff")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentView.setText(span);
	}

	public void setListener(DebouncedClickListener listener) {
		this.listener3 = listener;
	}

	private void setListeners() {
		// If listener3 was never set, this passes null and the text gets no click handler.
		contentView.setOnClickListener(listener3);
		okButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Dismisses before notifying. Without an inherited listener, OK simply closes the
				// dialog.
				dismiss();
				if(listener != null) {
					listener.onConfirm(RequiredAdidDialogFragment.this);
				}
			}
		});
	}
}
