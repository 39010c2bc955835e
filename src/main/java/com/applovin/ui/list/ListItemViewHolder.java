package com.applovin.ui.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This class holds a reference to the View representing any given list item. When this class
 * is bound to a {@link ListItemViewModel}, it will populate and display the view properly.
 */
public class ListItemViewHolder
{
    public TextView  titleView;
    public TextView  subtitleView;
    public ImageView iconView;
    public ImageView accessoryView;

    private ListItemViewModel viewModel;

    public ListItemViewModel getViewModel()
    {
        return viewModel;
    }

    /**
     * This method is responsible for populating and displaying the list item view.
     */
    public void bind(final ListItemViewModel viewModel)
    {
        // Stored so getViewModel returns the model from the latest bind.
        this.viewModel = viewModel;

        // titleView must be set. The subtitle, icon and accessory views may be null, and are then
        // skipped.
        titleView.setText( viewModel.getTitle() );
        titleView.setTextColor( viewModel.getTextColor() );

        if ( subtitleView != null )
        {
            // bind can run again on the same holder with another model. Each branch sets
            // visibility explicitly, so nothing from the earlier model stays visible.
            if ( !TextUtils.isEmpty( viewModel.getDetailText() ) )
            {
                subtitleView.setVisibility( View.VISIBLE );
                subtitleView.setText( viewModel.getDetailText() );
                subtitleView.setTextColor( viewModel.getDetailTextColor() );
            }
            else
            {
                subtitleView.setVisibility( View.GONE );
            }
        }

        if ( iconView != null )
        {
            // Resource id 0 means no icon, and the view is hidden. A positive id is shown, tinted
            // with getIconColor.
            if ( viewModel.getIconResource() > 0 )
            {
                iconView.setImageResource( viewModel.getIconResource() );
                iconView.setColorFilter( viewModel.getIconColor() );
                iconView.setVisibility( View.VISIBLE );
            }
            else
            {
                iconView.setVisibility( View.GONE );
            }
        }

        if ( accessoryView != null )
        {
            // Same rule as the icon: 0 hides the accessory view.
            if ( viewModel.getAccessoryResource() > 0 )
            {
                accessoryView.setImageResource( viewModel.getAccessoryResource() );
                accessoryView.setColorFilter( viewModel.getAccessoryColor() );
                accessoryView.setVisibility( View.VISIBLE );
            }
            else
            {
                accessoryView.setVisibility( View.GONE );
            }
        }
    }
}
