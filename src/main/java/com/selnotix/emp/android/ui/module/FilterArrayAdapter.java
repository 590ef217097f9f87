/*
 * Feeds a list of filters to an Android list view, one row per Filterslist showing its title. When
 * one of the filter's options matches, by name, an option in the shared
 * EmpApplication.sCruuentOptions, the row also shows that option's name underneath. Drawing a row
 * writes the matched option, or null, into the static FilterActivity.chosenOptions at the row's
 * index, so that list is filled as a side effect of rendering and covers only rows already drawn.
 * refresh(List) swaps in a new data list, addNewData appends to it, and both ask the view to
 * redraw; getGreyBitmap is a standalone static helper.
 */
package com.selnotix.emp.android.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.model.Filterslist;
import com.selnotix.emp.android.model.OptionsItem;
import com.selnotix.emp.android.ui.FilterActivity;
import com.selnotix.emp.android.ui.R;

import java.util.ArrayList;
import java.util.List;

// *************************************************
// Adapter类
// *************************************************
public class FilterArrayAdapter extends BaseAdapter implements EkpAdapter
{
    private static final String mTag = FilterArrayAdapter.class.getSimpleName();
    /**
     * refresh(List) replaces this reference with the caller's list, so later addNewData calls
     * append into that same list.
     */
    protected List<Filterslist> filterslist = new ArrayList<Filterslist>();

    protected LayoutInflater mInflater;
    private Context mContext;


    public FilterArrayAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount()
    {
        return filterslist.size();
    }

    public Object getItem(int position)
    {
        return filterslist.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Reuses a recycled row when one is given, else inflates filterdocitem and caches its views in
     * a ViewHolder stored as the view's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        if (convertView == null)
        {
            view = mInflater.inflate(R.layout.filterdocitem, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.docItemLayout = (LinearLayout) view.findViewById(R.id.tweet_layout);
            holder.tvItemSubject = (TextView) view.findViewById(R.id.tvItemSubject);
            holder.tvItemSummary = (TextView) view.findViewById(R.id.tvItemSummary);
            view.setTag(holder);
        }
        else
        {

            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        Filterslist filterItem = filterslist.get(position);


        holder.tvItemSubject.setText(filterItem.getTitle());
        holder.tvItemSubject.setEllipsize(TextUtils.TruncateAt.END);
        holder.tvItemSubject.setSingleLine(true);

        if (EmpApplication.sCruuentOptions != null)
        {
            // The holder may come from a recycled row, so the chosen option and summary are
            // cleared before matching to stop a previous row's values showing here.
            holder.chosenOption = null;
            holder.tvItemSummary.setVisibility(View.INVISIBLE);
            // Every option of this filter is compared by name with every current option, and each
            // match overwrites the summary and chosenOption, so when several match, the one with
            // the highest option index wins.
            for (int i = 0; i < filterItem.getOptions().size(); i++)
            {
                for (int n = 0; n < EmpApplication.sCruuentOptions.size(); n++)
                {
                    if (TextUtils.equals(filterItem.getOptions().get(i).getName(), EmpApplication.sCruuentOptions.get(n)
                            .getName()))
                    {
                        System.out.println(">>>>>>>>>>>>the same>>>>>"
                                + EmpApplication.sCruuentOptions.get(n).getName());
                        holder.tvItemSummary.setVisibility(View.VISIBLE);
                        holder.tvItemSummary.setText(filterItem.getOptions().get(i).getName());
                        holder.chosenOption = filterItem.getOptions().get(i);

                    }
                }
            }
        }
        else
        {

            holder.chosenOption = null;
            holder.tvItemSummary.setVisibility(View.INVISIBLE);
        }
        // Once the list has grown past filtersize entries it is started afresh; for example, with
        // filtersize 3 and size 4 it is emptied before this row writes.
        if (FilterActivity.chosenOptions.size() > FilterActivity.filtersize)
        {
            FilterActivity.chosenOptions = new ArrayList<OptionsItem>();
        }
        // Pads with nulls so that set(position) is in range: size 1 with position 3 adds three
        // nulls, giving size 4, before index 3 is set.
        while (FilterActivity.chosenOptions.size() <= position)
        {
            FilterActivity.chosenOptions.add(null);
        }
        FilterActivity.chosenOptions.set(position, holder.chosenOption);
        System.out.println(">>>>>>>>>>>>>>" + FilterActivity.chosenOptions + "????????????"
                + FilterActivity.chosenOptions.size());

        return view;
    }

    /**
     * Keeps the given list itself rather than a copy, then notifies observers so the view calls
     * getCount and getView again.
     */
    public void refresh(List<Filterslist> docItems)
    {
        filterslist = docItems;

        this.notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and no redraw happens.
     */
    public void addNewData(List<Filterslist> moreDocItems)
    {
        if (moreDocItems != null)
        {
            filterslist.addAll(moreDocItems);
            this.notifyDataSetChanged();
        }
    }


    private static class ViewHolder
    {
        public LinearLayout docItemLayout;
        public ImageView tvItemIcons;
        public TextView tvItemSubject;
        public TextView tvItemSummary;
        public OptionsItem chosenOption;
        public String value;
    }

    // 改变图片为灰度
    public static Bitmap getGreyBitmap(Bitmap bitmap)
    {

        int iHeight = bitmap.getHeight();
        int iWidth = bitmap.getWidth();

        // The output has the source's dimensions; RGB_565 has no alpha channel, so transparent
        // source pixels end up opaque.
        Bitmap bmpGrayscale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        // Zero saturation maps each colour to its grey level, which the paint's filter applies
        // while drawing.
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 1, 1, paint);
        return bmpGrayscale;
    }

    /**
     * Redraws with the data unchanged, which re-matches every visible row against the static
     * option lists.
     */
    public void refresh()
    {
        this.notifyDataSetChanged();

    }

    public static OptionsItem op00 = null;

}
