/*
 * Lists AnnounceSettings entries, each with a caller name, a phone number and a checkbox that
 * mirrors isEnabled. Tapping a checkbox flips isEnabled on the entry at the position stored in its
 * tag, so code reading the static list afterwards sees the new value.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollatra.flash.announces.sms.callernameannouncer.database.AnnounceSettings;

import java.util.ArrayList;

/**
 * Checkbox list over the static contacts list, which the constructor sets to the list it is given.
 */
public class SelectableContactAdapter extends BaseAdapter {
    /**
     * Static, so every instance and any other reader share the list the last constructor stored;
     * building a second adapter changes what the first one shows.
     */
    public static ArrayList<AnnounceSettings> contacts;

    private Context context;

    public SelectableContactAdapter(Context context, ArrayList<AnnounceSettings> contacts) {
        this.context = context;
        SelectableContactAdapter.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * One view type per row, so a recycled view is only reused for the same position.
     * An empty list still has one type, as the list view needs at least one.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        SelectHolder holder;

        // Child views are inflated and cached only when no recycled view is given; otherwise the
        // holder comes back from the tag.
        if (view == null) {
            holder = new SelectHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_select, null, true);

            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.titleView = (TextView) view.findViewById(R.id.textView7);
            holder.subtitleView = (TextView) view.findViewById(R.id.textView8);

            view.setTag(holder);

        } else {
            holder = (SelectHolder) view.getTag();
        }

        holder.titleView.setText(contacts.get(position).getCallerName());
        holder.subtitleView.setText(contacts.get(position).getPhoneNumber());
        // Set on every bind so a reused checkbox shows the current entry's state rather than the
        // last one's.
        holder.checkBox.setChecked(contacts.get(position).isEnabled());
        holder.checkBox.setTag(R.integer.btnplusview, view);
        // The keyed tag holds the row view and the plain tag holds this position; the click
        // handler reads the position back from the plain tag.
        holder.checkBox.setTag(position);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View v1 = (View) holder.checkBox.getTag(R.integer.btnplusview);
                TextView tv = (TextView) v1.findViewById(R.id.textView7);
                Integer pos = (Integer) holder.checkBox.getTag();

                // Toggles the flag, so an enabled entry becomes disabled and the reverse;
                // setChecked is not called here because a CheckBox already toggles itself on a
                // tap.
                if (contacts.get(pos).isEnabled()) {
                    contacts.get(pos).setEnabled(false);
                } else {
                    contacts.get(pos).setEnabled(true);
                }
            }
        });


        return view;
    }

    private class SelectHolder {
        protected CheckBox checkBox;
        private TextView subtitleView;
        private TextView titleView;
    }
}
