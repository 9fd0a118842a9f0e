/*
 * Feeds a list widget with a single-line TextView per account, built entirely in code and sized
 * from design pixels through Util. The rows read the list passed in directly, so a caller that
 * changes that list must refresh the list view.
 */
package com.sollarix.sdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;

import java.util.List;

/**
 * 账号列表: one row with the user name for each saved e-mail account.
 */
public class AccountAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserTO> mUsers;

	public AccountAdapter(Context context, List<UserTO> users) {
		mContext = context;
		mUsers = users;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is one of this adapter's earlier TextViews or null, so the cast holds and a
		// new view is built only when there is nothing to reuse.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			// A view inside a list widget needs AbsListView.LayoutParams; the height is 96 design
			// pixels, scaled to the screen.
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Util.getInt(mContext, 96)));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(Util.getInt(mContext, 30), 0, Util.getInt(mContext, 30), 0);
			tv.setSingleLine(true);
			tv.setTextColor(Util.getColor(mContext, "a8_account_field_text"));
			tv.setTextSize(Util.getTextSize(mContext, 40));
		}
		// Set on every call, outside the null branch, because a reused view still shows the name
		// of the row it was built for.
		tv.setText(mUsers.get(position).getUserName());
		return tv;
	}
}
