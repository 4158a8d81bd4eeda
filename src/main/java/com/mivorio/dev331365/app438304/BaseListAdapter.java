/*
 * Shows any list of objects in a ListView, one plain text row per object: setItems copies the
 * given list into the adapter's own list and asks the view to redraw, and getView turns each
 * object into text with String.valueOf, so a null item reads as "null".
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown one line each, as text.
 */
public class BaseListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Object> items = new ArrayList<Object>();

    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<?> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id does not follow its object when setItems
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(String.valueOf(items.get(position)));
        return row;
    }
}
