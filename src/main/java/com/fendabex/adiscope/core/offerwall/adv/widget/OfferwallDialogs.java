/*
 * Starts the shared CommonActivity for the offerwall screens and shows alert dialogs for errors
 * and results. Each open method packs an Intent whose integer BUNDLE_TYPE selects the screen (103
 * offerwall item, 104 sponsorship item, 102 inquiry) together with that screen's data extras.
 * Dialogs go through createDialog into buildDialog. buildDialog maps a numeric type to an icon
 * name and to localized strings looked up by resource name through ResId, then hands them to
 * AlertDialogFragment.newInstance.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;

public class OfferwallDialogs {
	
	/**
	 * The index parameter travels under the BUNDLE_PROCESSING_STATUS key. OfferwallItem must be
	 * Parcelable or Serializable, or no putExtra overload would accept it.
	 */
	public static void openOfferwallItem(Activity mActivity, int index, OfferwallItem offerwallItem, String unitId) {
		Intent intent = new Intent(mActivity, CommonActivity.class);
		intent.putExtra("BUNDLE_TYPE", 103);
		intent.putExtra("BUNDLE_OFFERWALL_ITEM", offerwallItem);
		intent.putExtra("BUNDLE_UNIT_ID", unitId);
		intent.putExtra("BUNDLE_PROCESSING_STATUS", index);
		mActivity.startActivity(intent);
	}

	/**
	 * Same layout as openOfferwallItem, but with type 104 and the item under
	 * BUNDLE_SPONSORSHIP_ITEM.
	 */
	public static void openSponsorshipItem(Activity mActivity, int index, SponsorshipItem sponsorshipItem, String unitId) {
		Intent intent = new Intent(mActivity, CommonActivity.class);
		intent.putExtra("BUNDLE_TYPE", 104);
		intent.putExtra("BUNDLE_SPONSORSHIP_ITEM", sponsorshipItem);
		intent.putExtra("BUNDLE_UNIT_ID", unitId);
		intent.putExtra("BUNDLE_PROCESSING_STATUS", index);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Uses type 102, the same as openInquiryDone; the two differ only in which extras they set,
	 * and the ArrayLists go in as Serializable extras.
	 */
	public static void openInquiryLists(Activity mActivity, ArrayList<CampaignDone> arrayListOngoing, ArrayList<CampaignDone> arrayListComplete) {
		Intent intent = new Intent(mActivity, CommonActivity.class);
		intent.putExtra("BUNDLE_TYPE", 102);
		intent.putExtra("BUNDLE_INQUIRY_ONGOING_LIST", arrayListOngoing);
		intent.putExtra("BUNDLE_INQUIRY_COMPLETE_LIST", arrayListComplete);
		mActivity.startActivity(intent);
	}
	
	public static void openInquiryDone(Activity mActivity, CampaignDone inquiryDone) {
		Intent intent = new Intent(mActivity, CommonActivity.class);
		intent.putExtra("BUNDLE_TYPE", 102);
		// No list extras are set here, so the started activity receives type 102 with only
		// BUNDLE_INQUIRY_DONE_ITEM.
		intent.putExtra("BUNDLE_INQUIRY_DONE_ITEM", inquiryDone);
		mActivity.startActivity(intent);
	}

	public static void showServerErrorDialog(Activity activity) {
		// Any Throwable from building or showing the dialog is swallowed, so this call never
		// throws and the user simply sees nothing; the fragment is added with an empty tag.
		try {
			AlertDialogFragment dialog = createDialog(activity, 1);
			dialog.show(activity.getFragmentManager(), "");
		} catch (Throwable e) {

		}
	}

	public static void showUnknownErrorDialog(Activity activity, String errorCode) {
		try {
			AlertDialogFragment dialog = createDialog(activity, 2);
			// The error code is set on the fragment after creation because createDialog does not
			// forward it to buildDialog.
			dialog.setErrorCode(errorCode);
			dialog.show(activity.getFragmentManager(), "");
		} catch (Throwable e) {

		}
	}

	public static AlertDialogFragment createDialog(Context context, int type) {
		// Passes a fixed one-character string as the error code; only type 16 reads that argument,
		// so it has no effect for any other type.
		return buildDialog(context, type, "'");
	}

	// Builds the alert dialog for a status code: 1 server error, 2 unknown error, 11-16 errors, 20-22 results.
	public static AlertDialogFragment buildDialog(Context context, int type, String errorCode) {
		// Every field starts empty, so an unlisted type still yields a dialog with no icon name,
		// title or message. Despite their names, positiveTextId and negativeTextId hold resolved
		// text, not ids.
		String iconId = "", title = "", message = "", positiveTextId = "", negativeTextId = "";
		boolean isTwoButton = false;

		switch (type) {
			case 1:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_server_error_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_server_error_text2"));
				break;
			case 2:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_unknown_error_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_unknown_error_text2"));
				break;
			case 11:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error2_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error2_text2"));
				break;
			case 12:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error3_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error3_text2"));
				break;
			case 13:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error4_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error4_text2"));
				break;
			case 14:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error5_text1"));
				// Type 14 sets a title only; its message stays empty.
				break;
			case 15:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error6_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error6_text2"));
				break;
			case 16:
				iconId = "nps_ic_attention";
				// errorCode is inserted into the error7 title through String.format, so that
				// resource needs a matching specifier or the code is silently dropped.
				title = String.format(context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error7_text1")), errorCode);
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error7_text2"));
				break;
			case 20:
				iconId = "nps_ic_face";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_ok1_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_ok1_text2"));
				break;
			case 21:
				iconId = "nps_ic_face";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_ok2_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_ok2_text2"));
				break;
			case 22:
				iconId = "nps_ic_attention";
				title = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_ok3_text1"));
				message = context.getString(ResId.getStringId(context, "nps_offerwall_dialog_ok3_text2"));
				// Type 22 is the only two-button dialog and the only case that sets button labels;
				// as the last case it needs no break.
				isTwoButton = true;
				positiveTextId = context.getString(ResId.getStringId(context, "nps_offerwall_inquiry"));
				negativeTextId = context.getString(ResId.getStringId(context, "nps_offerwall_back"));
		}

		return AlertDialogFragment.newInstance(iconId, title, message, isTwoButton, positiveTextId, negativeTextId);
	}
}
