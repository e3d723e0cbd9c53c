/*
 * Backs an expandable list of category groups. Each group shows its title in the platform's
 * one-line expandable row, and each child shows one category name in categories_row. Groups are
 * read by index from the sparse array, so the list order follows the keys in ascending order and
 * not the order in which the groups were put in.
 */
package com.syranix.quotes.shared.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.model.Group;

/**
 * Groups of categories, each row a category name in R.id.text_categ.
 */
public class CategoriesExpandableListAdapter extends BaseExpandableListAdapter {

	private final Activity activity;
	/**
	 * The groups are read with valueAt, so position 0 is the entry with the smallest key. For
	 * example, keys 3 and 7 give group positions 0 and 1.
	 */
	private final SparseArray<Group> groups;

	public CategoriesExpandableListAdapter(Activity activity, SparseArray<Group> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).children.size();
	}

	@Override
	public Group getGroup(int groupPosition) {
		return groups.valueAt(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The ids are only positions, which shift when groups or children change, so they are declared
	 * unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Rows are recycled, so a view is inflated only when the list has none to reuse, and the
		// text is set in both cases.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).string);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.categories_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_categ)).setText(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
