/*
 * Lists category labels taken from maps keyed by "category_title", one TextView per row, and
 * always styles the first row as selected. The list passed to the constructor is held by
 * reference, so changes made to it appear once the view redraws.
 */
package com.selnotix.emp.android.ui.module;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotix.emp.android.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopLableAdapter extends BaseAdapter
{

    private Context context;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    private static class ViewHolder
    {

        private TextView labelTextView;
        /**
         * Holds the label's original colours, saved at inflation, so rows other than the first can
         * be restored after a recycled view was styled as row 0.
         */
        private ColorStateList textColors;
    }

    public TopLableAdapter(Context context, List<HashMap<String, String>> list)
    {
        super();
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // The casts below rely on the layout root being the TextView itself, so the tag set on
            // labelTextView is the same one read back through convertView.getTag.
            convertView = (LayoutInflater.from(context)).inflate(R.layout.category_title, null);
            holder = new ViewHolder();
            holder.labelTextView = (TextView) convertView.findViewById(R.id.category_title);
            holder.textColors = holder.labelTextView.getTextColors();
            holder.labelTextView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 gets white text and the selected background; every other row gets the saved
        // colours and no background, so a view recycled from row 0 loses its highlight.
        if (position == 0)
        {
            TextView text = (TextView) convertView;
            text.setTextColor(Color.WHITE);
            text.setBackgroundResource(R.drawable.image_selected_background);
        }
        else
        {
            TextView text = (TextView) convertView;
            text.setTextColor(holder.textColors);
            text.setBackgroundDrawable(null);
        }
        // A map without this key yields null, which leaves the label empty.
        holder.labelTextView.setText(list.get(position).get("category_title"));

        return convertView;
    }

}
