/*
 * Shows the inquiry prompt for a completed campaign, passed in as a serialized CampaignDone. When
 * the item has a sponsorship item, the two titled blocks are filled with its attend instruction
 * and attention text, and the single description is hidden. Otherwise only the plain description
 * is filled from the CampaignDone. Confirming dismisses this dialog and hands the same
 * CampaignDone to OfferwallDialogs.openInquiryDone; cancelling only dismisses. No
 * DialogActionListener is called here.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDialogs;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.util.ResId;

public class InquiryDialogFragment extends BaseDialogFragment {

	private static final String DONE_ITEM = "DONE_ITEM";
	private Button cancelButton;
	private Button okButton;
	private CampaignDone campaignDone;
	private TextView descriptionTitle1;
	private TextView descriptionTitle2;
	private TextView description1;
	private TextView description2;
	private TextView descriptionView;

	public static InquiryDialogFragment newInstance(CampaignDone campaignDone) {
		InquiryDialogFragment fragment = new InquiryDialogFragment();
		Bundle args = new Bundle();
		// Stored as a Serializable so the arguments survive recreation of the fragment.
		args.putSerializable(DONE_ITEM, campaignDone);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// campaignDone must not be null, because initViews dereferences it without a check.
		campaignDone = (CampaignDone) getArguments().getSerializable(DONE_ITEM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_alert_inquiry_dialog"), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		setListeners();
	}

	private void initViews() {
		View view = getView();
		cancelButton = view.findViewById(ResId.getId(getActivity(), "btn_cancel"));
		okButton = view.findViewById(ResId.getId(getActivity(), "btn_ok"));

		// The titled views are looked up only in this branch, so their fields stay null when there
		// is no sponsorship item.
		if (campaignDone.getSponsorshipItem() != null) {
			descriptionTitle1 = view.findViewById(ResId.getId(getActivity(), "tv_description_title1"));
			descriptionTitle2 = view.findViewById(ResId.getId(getActivity(), "tv_description_title2"));
			description1 = view.findViewById(ResId.getId(getActivity(), "tv_description1"));
			description2 = view.findViewById(ResId.getId(getActivity(), "tv_description2"));
			descriptionView = view.findViewById(ResId.getId(getActivity(), "tv_description"));

			descriptionTitle1.setVisibility(View.VISIBLE);
			descriptionTitle2.setVisibility(View.VISIBLE);
			description1.setVisibility(View.VISIBLE);
			description2.setVisibility(View.VISIBLE);
			// The generic description is hidden so that only the two titled blocks show.
			descriptionView.setVisibility(View.GONE);

			description1.setText(campaignDone.getSponsorshipItem().getAttendInstruction());
			description2.setText(campaignDone.getSponsorshipItem().getAttention());
		} else {
			// Only the plain description view is touched here; the titled views keep the layout's
			// own visibility.
			descriptionView = view.findViewById(ResId.getId(getActivity(), "tv_description"));
			descriptionView.setText(campaignDone.getDescription());
		}


		// The same background is applied in both branches, since the cancel button is always
		// present in this dialog.
		okButton.setBackgroundResource(ThemeResources.getBottomRoundRButtonBackground(getActivity()));
	}

	private void setListeners() {
		okButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Dismisses this dialog before opening the next one from the same activity.
				dismiss();
				OfferwallDialogs.openInquiryDone(getActivity(), campaignDone);
			}
		});

		cancelButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				dismiss();
			}
		});
	}
}
