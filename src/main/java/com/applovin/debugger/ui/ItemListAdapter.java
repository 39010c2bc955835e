/*
 * Adapts a list of view models kept in items to an AdapterView. Each new row is inflated from its
 * model's layout and bound through a ListItemViewHolder stored in the row's tag. Subclasses fill
 * items and handle taps in onItemSelected. The adapter itself is each row's click listener and
 * finds the tapped model through that tag.
 */
package com.applovin.debugger.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.ui.list.ListItemViewHolder;
import com.applovin.ui.list.ListItemViewModel;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter
        extends BaseAdapter
        implements View.OnClickListener {
    protected final Context context;
    protected final List<ListItemViewModel> items = new ArrayList<>();
    private final LayoutInflater inflater;

    protected ItemListAdapter(final Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ListItemViewModel getItemAt(final int position) {
        return items.get(position);
    }

    protected abstract void onItemSelected(final ListItemViewModel listItem);

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, so only selectable items
        // act as clickable rows.
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids follow list order rather than staying with a
        // particular model.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return getItemAt(position).getViewType();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ListItemViewModel item = getItemAt(position);

        ListItemViewHolder holder;
        // A recycled view is reused without re-inflating, which depends on the list only passing
        // views of the same type, as reported by getItemViewType and getViewTypeCount.
        if (convertView == null) {
            convertView = inflater.inflate(item.getLayoutResource(), parent, false);

            holder = new ListItemViewHolder();
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.accessoryView = (ImageView) convertView.findViewById(R.id.detailImageView);
            convertView.setTag(holder);
            // The listener is attached once per inflated view, because onClick reads the model
            // from the holder instead of capturing a position.
            convertView.setOnClickListener(this);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }

        holder.bind(item);
        // Enabled state is reset on every bind, since a recycled view may previously have shown an
        // item with a different selectable setting.
        convertView.setEnabled(item.isSelectable());

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ListItemViewModel.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemAt(position).isSelectable();
    }

    @Override
    public void onClick(final View v) {
        // The tag is the holder set in getView, so the click reports the model most recently bound
        // to this row.
        onItemSelected(((ListItemViewHolder) v.getTag()).getViewModel());
    }
}
