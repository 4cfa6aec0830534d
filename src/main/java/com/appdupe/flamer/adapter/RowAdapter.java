package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.beldadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the caller's list in rows of the given layout. Its filter keeps the items that
 * {@link #keep} accepts for the text; empty text shows the caller's own list again, so rows the
 * caller adds later appear after notifyDataSetChanged. getItem answers from the rows on screen.
 */
public abstract class RowAdapter<T> extends BaseAdapter implements Filterable {
	private final Context context;
	private final AQuery aQuery;
	private final List<T> items;
	private final int layout;
	private List<T> shown;

	public RowAdapter(Context context, List<T> items, int layout) {
		this.context = context;
		this.items = items;
		this.layout = layout;
		shown = items;
		aQuery = new AQuery(context);
	}

	/** Fills the row's views with the item. */
	protected abstract void bind(View row, T item);

	/** Whether the item stays under the filter text; lists without a search keep none. */
	protected boolean keep(T item, String text) {
		return false;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		bind(convertView, shown.get(position));
		return convertView;
	}

	/** Sets the row's title, text and picture, in the views of layout list_row. */
	protected void show(View row, String title, String text, String imageUrl) {
		((TextView) row.findViewById(R.id.rowTitle)).setText(title);
		((TextView) row.findViewById(R.id.rowText)).setText(text);
		ImageView image = (ImageView) row.findViewById(R.id.rowImage);
		if (imageUrl == null) {
			image.setVisibility(View.GONE);
		} else {
			aQuery.id(image).image(imageUrl, true, true);
		}
	}

	/** True when name contains text, ignoring case. */
	protected static boolean nameHas(String name, String text) {
		return name != null && name.toLowerCase().contains(text.toLowerCase());
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				String text = constraint == null ? "" : constraint.toString();
				if (text.length() == 0) {
					results.values = items;
				} else {
					List<T> kept = new ArrayList<T>();
					for (T item : new ArrayList<T>(items)) {
						if (keep(item, text)) {
							kept.add(item);
						}
					}
					results.values = kept;
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				shown = (List<T>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
