/*
 * Shows each Contact of the given list as a row with a name, a phone number and a delete button. A
 * tap on the button deletes that contact through ContactDatabaseHelper, removes it from the same
 * list the adapter reads, and calls notifyDataSetChanged so the rows are rebuilt from the shorter
 * list.
 */
package com.sollatra.flash.announces.sms.callernameannouncer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatra.flash.announces.sms.callernameannouncer.database.Contact;
import com.sollatra.flash.announces.sms.callernameannouncer.database.ContactDatabaseHelper;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private List<Contact> contacts;
    private Context context;

    public ContactListAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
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
     * One view type per row, so rows are never recycled across positions.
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

        ContactHolder holder;

        // With no recycled view, the row layout is inflated and its three child views are found
        // once and kept in a ContactHolder stored as the view's tag; a recycled view hands that
        // holder back.
        if (view == null) {
            holder = new ContactHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_contacts, null, true);

            holder.deleteButton = (ImageView) view.findViewById(R.id.imageViewDel);
            holder.nameView = (TextView) view.findViewById(R.id.contact_name);
            holder.phoneView = (TextView) view.findViewById(R.id.phone_number);

            view.setTag(holder);

        } else {
            holder = (ContactHolder) view.getTag();
        }

        holder.nameView.setText(contacts.get(position).getName());
        holder.phoneView.setText(contacts.get(position).getPhoneNumber());
        holder.deleteButton.setTag(R.integer.btnplusview, view);
        // This untagged setTag replaces the button's plain tag on each bind, while the keyed tag
        // keeps the row view.
        holder.deleteButton.setTag(position);

        // A new listener is set on every bind and captures this call's position, so a tap acts on
        // the contact at the position of the latest bind.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) holder.deleteButton.getTag();
                ContactDatabaseHelper db = new ContactDatabaseHelper(context);
                db.deleteContact(contacts.get(position));
                // remove(Object) drops the first element equal to the contact; the database delete
                // runs before it, with a new helper for each tap.
                contacts.remove(contacts.get(position));
                notifyDataSetChanged();
            }
        });


        return view;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    private class ContactHolder {
        protected ImageView deleteButton;
        private TextView phoneView;
        private TextView nameView;
    }
}
