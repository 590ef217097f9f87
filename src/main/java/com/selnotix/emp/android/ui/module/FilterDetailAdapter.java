/*
 * Shows a flat list of OptionsItem entries, one single-line row per option with its name as the
 * text. Each row is inflated from the docitem layout once, then recycled through a ViewHolder kept
 * in the view's tag. refresh(List) replaces the data list and addNewData appends to it, each
 * notifying the view to redraw, while refresh() redraws without changing data. getGreyBitmap is a
 * static helper unrelated to the rows.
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

import com.selnotix.emp.android.model.OptionsItem;
import com.selnotix.emp.android.ui.R;
import com.selnotix.emp.android.util.TextHelper;

import java.util.ArrayList;
import java.util.List;

// *************************************************
// Adapter类
// *************************************************
public class FilterDetailAdapter extends BaseAdapter implements EkpAdapter
{
    private static final String mTag = FilterDetailAdapter.class.getSimpleName();

    /**
     * refresh(List) stores the caller's list here directly, so appends made by addNewData go into
     * that list.
     */
    protected List<OptionsItem> options = new ArrayList<OptionsItem>();

    protected LayoutInflater mInflater;
    private Context mContext;


    public FilterDetailAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount()
    {
        return options.size();
    }

    public Object getItem(int position)
    {
        return options.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A recycled convertView already carries its ViewHolder tag, so the lookups by id happen only
     * once per inflated row.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        if (convertView == null)
        {
            view = mInflater.inflate(R.layout.docitem, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.docItemLayout = (LinearLayout) view.findViewById(R.id.tweet_layout);
            holder.tvItemSubject = (TextView) view.findViewById(R.id.tvItemSubject);

            view.setTag(holder);
        }
        else
        {

            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        OptionsItem filterItem = options.get(position);

        holder.tvItemSubject.setText(filterItem.getName());
        // Long names are cut with a trailing ellipsis and kept to a single line.
        holder.tvItemSubject.setEllipsize(TextUtils.TruncateAt.END);
        holder.tvItemSubject.setSingleLine(true);

        // This runs after the plain setText, so anything TextHelper.setSimpleTweetText writes to
        // the view takes precedence.
        TextHelper.setSimpleTweetText(holder.tvItemSubject, filterItem.getName());

        return view;
    }

    public void refresh(List<OptionsItem> docItems)
    {
        options = docItems;

        this.notifyDataSetChanged();
    }

    /**
     * Null input is skipped and no redraw happens.
     */
    public void addNewData(List<OptionsItem> moreDocItems)
    {
        if (moreDocItems != null)
        {
            options.addAll(moreDocItems);
            this.notifyDataSetChanged();
        }
    }

    private static class ViewHolder
    {
        public LinearLayout docItemLayout;
        public ImageView tvItemIcons;
        public TextView tvItemSubject;
        public TextView tvItemSummary;
    }

    // 改变图片为灰度
    public static Bitmap getGreyBitmap(Bitmap bitmap)
    {

        int iHeight = bitmap.getHeight();
        int iWidth = bitmap.getWidth();

        // The output has the source's dimensions in RGB_565, which has no alpha, so any
        // transparency in the source is lost.
        Bitmap bmpGrayscale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        // Zero saturation turns each colour into its grey level while keeping its brightness.
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 1, 1, paint);
        return bmpGrayscale;
    }

    /**
     * Redraws every visible row from the current list.
     */
    public void refresh()
    {
        this.notifyDataSetChanged();

    }

}
