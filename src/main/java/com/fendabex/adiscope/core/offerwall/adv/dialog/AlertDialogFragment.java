/*
 * Builds a confirm/cancel dialog. Its icon, title, subtitle, cancel visibility and button labels
 * travel through the fragment arguments: newInstance packs them, onCreate reads them back into
 * fields, and initViews applies them once the layout has been inflated by name. The error line and
 * the check option are set through plain setters instead, so those setters must be called before
 * the view is created. Either button dismisses the dialog and then reports to the
 * DialogActionListener held by BaseDialogFragment.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendabex.adiscope.core.offerwall.adv.widget.DebouncedClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeResources;
import com.fendabex.adiscope.util.ResId;

public class AlertDialogFragment extends BaseDialogFragment {

	/**
	 * Bundle keys. Each one is written in the six-argument newInstance and read back in onCreate.
	 */
	private static final String ICON_RESOURCE_NAME = "ICON_RESOURCE_NAME";
	private static final String TITLE = "TITLE";
	private static final String SUB_TITLE = "SUB_TITLE";
	private static final String SHOW_CANCEL = "SHOW_CANCEL";
	private static final String POSITIVE_BTN_TEXT = "POSITIVE_BTN_TEXT";
	private static final String NEGATIVE_BTN_TEXT = "NEGATIVE_BTN_TEXT";

	private View logoView;
	private TextView titleView;
	private TextView errorCodeView;
	private TextView subTitleView;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Already carries the "Code " prefix added by setErrorCode. When it is empty or unset, the
	 * error line keeps the layout's own visibility.
	 */
	private String errorCode;


	private String iconName;
	private String title;
	private String subTitle;
	private boolean showCancel;
	private String positiveButtonText;
	private String negativeButtonText;

	/**
	 * Set only by showOption(). It is read once in initViews, so a call made after the view exists
	 * has no effect on that view.
	 */
	private boolean showOption;
	private View option1Layout;
	private View option1View;
	private View cancelLayout;
	/**
	 * Flipped on each tap of option1Layout, and exposed to callers through isOptionChecked, for
	 * example from inside onConfirm.
	 */
	private boolean optionChecked;

	/**
	 * Shorthand for a dialog with the cancel button hidden and the default button labels.
	 */
	public static AlertDialogFragment newInstance(String iconName, String title, String subTitle) {
		return newInstance(iconName, title, subTitle, false);
	}

	public static AlertDialogFragment newInstance(String iconName, String title, String subTitle, boolean showCancel) {
		// Empty labels make initViews keep the layout's own button texts.
		return newInstance(iconName, title, subTitle, showCancel, "", "");
	}

	public static AlertDialogFragment newInstance(String iconName, String title, String subTitle, boolean showCancel,
												  String positiveButtonText, String negativeButtonText) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(ICON_RESOURCE_NAME, iconName);
		args.putString(TITLE, title);
		args.putString(SUB_TITLE, subTitle);
		args.putBoolean(SHOW_CANCEL, showCancel);
		args.putString(POSITIVE_BTN_TEXT, positiveButtonText);
		args.putString(NEGATIVE_BTN_TEXT, negativeButtonText);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the fragment has to be created through newInstance
		// rather than the bare constructor.
		iconName = getArguments().getString(ICON_RESOURCE_NAME);
		title = getArguments().getString(TITLE);
		subTitle = getArguments().getString(SUB_TITLE);
		showCancel = getArguments().getBoolean(SHOW_CANCEL);
		positiveButtonText = getArguments().getString(POSITIVE_BTN_TEXT);
		negativeButtonText = getArguments().getString(NEGATIVE_BTN_TEXT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_alert_dialog"), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		setListeners();
	}

	private void initViews() {
		View view = getView();

		logoView = view.findViewById(ResId.getId(getActivity(), "iv_logo"));
		titleView = view.findViewById(ResId.getId(getActivity(), "tv_title"));
		errorCodeView = view.findViewById(ResId.getId(getActivity(), "tv_error_code"));
		subTitleView = view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
		cancelButton = view.findViewById(ResId.getId(getActivity(), "btn_cancel"));
		okButton = view.findViewById(ResId.getId(getActivity(), "btn_ok"));
		cancelLayout = view.findViewById(ResId.getId(getActivity(), "layout_cancel"));
		option1Layout = view.findViewById(ResId.getId(getActivity(), "layout_option1"));
		option1View = view.findViewById(ResId.getId(getActivity(), "view_option1"));

		// Background for the two-button row. It is replaced below when the cancel button is
		// hidden.
		okButton.setBackgroundResource(ThemeResources.getBottomRoundRButtonBackground(getActivity()));

		// Without an icon name, the logo keeps the layout's own background.
		if (!TextUtils.isEmpty(iconName)) {
			logoView.setBackgroundResource(ResId.getDrawableId(getActivity(), iconName));
		}

		titleView.setText(title);
		subTitleView.setText(subTitle);

		// With cancel hidden, okButton takes the other ThemeResources background instead of the
		// one set above.
		if (!showCancel) {
			cancelLayout.setVisibility(View.GONE);
			okButton.setBackgroundResource(ThemeResources.getBottomRoundButtonBackground(getActivity()));
		}

		if (!TextUtils.isEmpty(positiveButtonText)) {
			okButton.setText(positiveButtonText);
		}

		if (!TextUtils.isEmpty(negativeButtonText)) {
			cancelButton.setText(negativeButtonText);
		}

		// Only a non-empty errorCode turns the error line visible; nothing here hides it again.
		if(!TextUtils.isEmpty(errorCode)){
			errorCodeView.setVisibility(View.VISIBLE);
			errorCodeView.setText(errorCode);
		}

		if(showOption){
			option1Layout.setVisibility(View.VISIBLE);
			option1Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionChecked = !optionChecked;
					updateOptionCheck();
				}
			});
		}
	}

	private void updateOptionCheck(){
		if(optionChecked){
			// Checked state uses a themed drawable looked up through ThemeResources; unchecked
			// uses a fixed drawable from ResId.
			option1View.setBackgroundResource(ThemeResources.getThemeDrawable(getActivity(),"_ic_check_on_small"));
		}else{
			option1View.setBackgroundResource(ResId.getDrawableId(getActivity(),"nps_ic_check_off_small"));
		}
	}

	private void setListeners() {
		okButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// The dialog is dismissed first and the listener notified second. With no listener
				// set, the tap only closes the dialog.
				dismiss();
				if(listener != null) {
					listener.onConfirm(AlertDialogFragment.this);
				}
			}
		});

		cancelButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				dismiss();
				if(listener != null) {
					listener.onCancel(AlertDialogFragment.this);
				}
			}
		});
	}

	public void setErrorCode(String errorCode){
		// Stores the text as it will be displayed; for example, "E12" becomes "Code E12". It must
		// be called before the view is created, because initViews reads it only once.
		this.errorCode = "Code " + errorCode;
	}

	public void showOption() {
		this.showOption = true;
	}

	public boolean isOptionChecked(){
		return this.optionChecked;
	}
}
