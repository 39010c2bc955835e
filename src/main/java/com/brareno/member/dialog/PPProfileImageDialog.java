/*
 * Shows the given image URLs in a full-width grid and saves the one the member taps as the profile
 * image. A tap stores the item in mSelectImage and starts the task, getTask sends it, and
 * onSuccess closes the dialog and hands the same string to the caller.
 */
package com.brareno.member.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.widget.PPGridView;
import com.brareno.member.widget.adapter.PPImageAdapter;

import java.util.List;

public class PPProfileImageDialog extends PPTaskDialog<Boolean> implements AdapterView.OnItemClickListener {

    private final List<String> mImageList;
    private final PPCallback<String> mCallback;

    /**
     * Null until the first tap; getTask reads it, so the task must only start from onItemClick.
     */
    private String mSelectImage;

    public PPProfileImageDialog(Context context, List<String> imageList, PPCallback<String> callback) {
        super(context, callback);
        mImageList = imageList;
        mCallback = callback;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.pp_profile_image);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_dialog_image;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        return PPMemberApi.requestImageUpdate(mSelectImage, ppCallback);
    }

    @Override
    protected void onCreateView() {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        PPGridView gridView = (PPGridView) findViewById(R.id.pp_gridview);
        gridView.setOnItemClickListener(this);

        // The adapter gets the grid itself as well as the list held from the constructor.
        gridView.setAdapter(new PPImageAdapter(getContext(), gridView, mImageList));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each adapter item is cast to String, and every tap, even a repeat of the same image,
        // starts a new update.
        mSelectImage = (String) parent.getAdapter().getItem(position);
        onTaskLoad();
    }

    @Override
    protected void onSuccess(Boolean response) {
        dismiss();
        mCallback.onSuccess(mSelectImage);
    }
}
