/*
 * Adapter that shows one image per path string in a grid of square profile image views, handing
 * each non-empty path to PPImageUtil and then requesting a new layout for the view. It also
 * carries helpers that work out the grid's column count and column width. They read these from the
 * grid on newer platform levels and compute them from the grid width and a spacing dimension on
 * older ones.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.brareno.R;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.util.PPWidgetUtil;
import com.brareno.member.widget.PPGridView;
import com.brareno.member.widget.PPProfileImageView;

import java.util.List;

public class PPImageAdapter extends PPAdapter<String> {

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPImageAdapter.class);

    private final PPGridView gridView;
    /**
     * Starts at -2, and only the debug logging reads it.
     */
    private int columnWidth = -2;

    public PPImageAdapter(Context context, PPGridView gridView, List<String> objects) {
        super(context, R.layout.pp_row_image, objects);
        this.gridView = gridView;
    }

    @Override
    protected void setItemView(ViewHolder holder, String imagePath) {
        PPImageHolder imageHolder = (PPImageHolder) holder;

        // An empty path leaves the recycled view's previous image in place.
        if (!TextUtils.isEmpty(imagePath)) {
            PPImageUtil.displayImageUser(imagePath, imageHolder.image, null);

            AbsListView.LayoutParams params = (AbsListView.LayoutParams) imageHolder.image.getLayoutParams();

            logger.d("PPImageAdapter imageView width : "+columnWidth);
            logger.d("PPImageAdapter imageView getLayoutParams Height : "+params.height);
            logger.d("PPImageAdapter imageView image width : "+imageHolder.image.getWidth());
            logger.d("PPImageAdapter imageView image height : "+imageHolder.image.getHeight());

            imageHolder.image.requestLayout();
        }
    }

    private int calculateColumnWidth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return gridView.getColumnWidth();
        } else {
            if (gridView.getWidth() == 0) {
                // A width of zero yields -1 instead of a column width, so callers must check for
                // it before using the result.
                return -1;
            }
            final int horizontalSpace = getContext().getResources().getDimensionPixelSize(R.dimen.pp_white_base_grid_hspace);
            final int numColumns = getNumGridColumns();
            // Subtracts the gaps between columns and splits the rest evenly: width 400, gap 10 and
            // 4 columns give (400 - 30) / 4 = 92.
            return (gridView.getWidth() - (horizontalSpace * (numColumns - 1))) / numColumns;
        }
    }

    private int getNumGridColumns() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return gridView.getNumColumns();
        } else {
            if (gridView.getWidth() == 0) {
                return -1;
            }

            final int horizontalSpace = getContext().getResources().getDimensionPixelSize(R.dimen.pp_white_base_grid_hspace);
            final int requestedColumnWidth = PPWidgetUtil.getDpToPixel(getContext(), 80.0f);

            // Counts how many 80 dp columns fit with a gap after all but the last: width 400,
            // column 80 px and gap 10 give (400 - 80) / 90 + 1 = 4.
            return (gridView.getWidth() - requestedColumnWidth) / (requestedColumnWidth + horizontalSpace) + 1;
        }
    }

    @Override
    protected com.brareno.member.widget.adapter.PPAdapter<String>.ViewHolder getViewHolder(View v) {
        return new PPImageHolder(v);
    }

    private class PPImageHolder extends ViewHolder {
        private final PPProfileImageView image;

        private PPImageHolder(View v) {
            super(v);
            image = (PPProfileImageView) v.findViewById(R.id.pp_image);
        }
    }
}
