/*
 * Shows each string of a list in its own item view, wrapping a new d view in an e holder for every
 * created holder, and gives the outer edges of the row wider spacing.
 */
package com.facebook.ads.internal.view.e;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class c extends RecyclerView.Adapter {
    private final List<String> a;
    private final int b;

    c(List<String> items, int spacing) {
        this.a = items;
        this.b = spacing;
    }

    @Override
    public int getItemCount() {
        return this.a.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return c(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        a((e) holder, position);
    }

    public void a(e holder, int position) {
        String item = this.a.get(position);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-2, -1);
        // Width is wrap-content and height match-parent; outer edges get 4 × b and inner gaps b.
        // E.g. b = 8 with three items gives position 0 margins (32, 8) and position 2 (8, 32), and
        // a single item gets 32 on both sides.
        layoutParams.setMargins(position == 0 ? this.b * 4 : this.b, 0, position >= getItemCount() - 1 ? this.b * 4 : this.b, 0);
        holder.A().setLayoutParams(layoutParams);
        holder.A().a(item);
    }

    public e c(ViewGroup viewGroup, int viewType) {
        return new e(new d(viewGroup.getContext()));
    }
}
