/*
 * Shared base for these dialogs. It removes the frame, gives the window a transparent background
 * with a 60% dim behind it, and holds the two callbacks that subclasses use. Subclasses call
 * super.onViewCreated so that setupWindow runs once the dialog window exists. dismissListener
 * hears of each dismissal and also of a failed show.
 */
package com.fendabex.adiscope.core.offerwall.adv.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialogFragment extends DialogFragment {
	/**
	 * Package-private so subclasses can call onConfirm and onCancel directly. When it is null,
	 * button taps only dismiss the dialog.
	 */
	DialogActionListener listener;
	DialogInterface.OnDismissListener dismissListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 lets DialogFragment pick its default theme for the chosen style.
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setupWindow();
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	protected void setupWindow() {
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams windowParams = window.getAttributes();
		// 0.6 darkens the content behind the dialog. It only takes effect together with
		// FLAG_DIM_BEHIND, which is added next.
		windowParams.dimAmount = 0.600f;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes((WindowManager.LayoutParams) windowParams);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Any Throwable thrown while showing is swallowed. The dismiss listener then receives a
		// null dialog, so its implementation must accept null.
		try {
			super.show(manager, tag);
		} catch (Throwable e) {
			if (dismissListener != null) {
				dismissListener.onDismiss(null);
			}
		}
	}

	public void setListener(DialogActionListener listener) {
		this.listener = listener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	public interface DialogActionListener{
		void onConfirm(DialogFragment dialog);
		void onCancel(DialogFragment dialog);
	}
}
