/*
 * Fills each row of a list with the string of one StrResult, using the row layout given to the
 * constructor.
 */
package com.cyveria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyveria.R;
import com.cyveria.classes.StrResult;

import java.util.ArrayList;

public class HistoryArrayAdapter extends ArrayAdapter<StrResult> {
    private int listItemLayout;

    public HistoryArrayAdapter(Context context, int layout, ArrayList<StrResult> list) {
        super(context, layout, list);
        this.listItemLayout = layout;
    }

    /**
     * Inflates a row only when no recycled view is offered, and stores the looked-up TextView in
     * the view's tag. A recycled view reuses that holder, so its tag must be the ViewHolder set
     * here. The text is set in both branches because a recycled view still shows its previous
     * item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StrResult item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(listItemLayout, parent, false);
            viewHolder.tvReferenceHistory = (TextView) convertView.findViewById(R.id.tvReferenceHistory);
            viewHolder.tvReferenceHistory.setText(item.getStr());

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tvReferenceHistory.setText(item.getStr());
        }


        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        TextView tvReferenceHistory;
    }
}
