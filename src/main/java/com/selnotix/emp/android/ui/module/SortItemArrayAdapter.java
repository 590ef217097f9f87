/*
 * Renders DocItem rows with a subject, an optional summary and icons, colouring the subject by
 * state. A document whose URL appears in the shared EmpApplication.flagUrl list is marked with a
 * flag on the model itself; flagged items get a purple subject, and an item with no URL is drawn
 * grey. Icons given as a path containing '/' are loaded from EmpApplication.sBaseURL into a photo
 * view, while bare keys are resolved through EmpApplication.sAllIconsUrl into an icon view.
 * refresh(List) replaces the list, addNewData appends and refresh() redraws; getGreyBitmap is a
 * separate static helper.
 */
package com.selnotix.emp.android.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.selnotix.emp.android.app.SimpleImageLoader;
import com.selnotix.emp.android.model.DocItem;
import com.selnotix.emp.android.ui.R;
import com.selnotix.emp.android.util.TextHelper;

import java.util.ArrayList;
import java.util.List;

// *************************************************
// Adapter类
// *************************************************
public class SortItemArrayAdapter extends BaseAdapter implements EkpAdapter
{
    private static final String mTag = "DocItemArrayAdapter";

    /**
     * refresh(List) may set this to the caller's list or to null, and getCount reports 0 for null.
     */
    protected List<DocItem> mDocItems = new ArrayList<DocItem>();

    protected LayoutInflater mInflater;
    private Context mContext;


    public SortItemArrayAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount()
    {
        return mDocItems == null ? 0 : mDocItems.size();
    }

    public Object getItem(int position)
    {
        return mDocItems.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Inflates sortdocitem only when no recycled row is given, and afterwards reads every view
     * from the holder tag. Each field below is therefore set or reset for every row so no value
     * from a previous item remains.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        if (convertView == null)
        {
            view = mInflater.inflate(R.layout.sortdocitem, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.docItemLayout = (LinearLayout) view.findViewById(R.id.tweet_layout);
            holder.tvItemSubject = (TextView) view.findViewById(R.id.tvItemSubject);
            holder.tvItemSummary = (TextView) view.findViewById(R.id.tvItemSummary);
            holder.tvItemIcons = (ImageView) view.findViewById(R.id.tvItemIcons);
            holder.tvItemPhoto = (ImageView) view.findViewById(R.id.tvItemPhoto);
            holder.tvItemflag = (TextView) view.findViewById(R.id.tvItemflag);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        DocItem docItem = mDocItems.get(position);

        holder.tvItemSubject.setText(docItem.getSubject());
        holder.tvItemSubject.setEllipsize(TextUtils.TruncateAt.END);
        holder.tvItemSubject.setSingleLine(true);

        TextHelper.setSimpleTweetText(holder.tvItemSubject, docItem.getSubject());

        // Cleared first, because a recycled row would otherwise keep the previous item's summary
        // when this item has none.
        holder.tvItemSummary.setText(null);
        if (docItem.getSummary() != null)
        {
            TextHelper.setSimpleTweetText(holder.tvItemSummary, docItem.getSummary());
            holder.tvItemSummary.setEllipsize(TextUtils.TruncateAt.END);
            holder.tvItemSummary.setSingleLine(true);
        }

        int i;
        // Compares this item's URL with each flagged URL. On a match the flag is set to "b" on the
        // DocItem itself, so the mark is kept across later redraws of that item.
        for (i = 0; i < EmpApplication.flagUrl.size(); i++)
        {
            if (!TextUtils.isEmpty(docItem.getUrl()))
            {
                if (docItem.getUrl().equals(EmpApplication.flagUrl.get(i)))
                {

                    docItem.setFlagforcolor("b");
                }
            }
        }
        // Any non-empty flag, not only "b", gives the purple subject colour rgb(127, 0, 87);
        // otherwise the text is black, which also resets a recycled row.
        if (!TextUtils.isEmpty(docItem.getFlagforcolor()))
        {
            holder.tvItemSubject.setTextColor(Color.rgb(127, 0, 87));
        }
        else
        {
            holder.tvItemSubject.setTextColor(Color.BLACK);
        }
        // Runs after the colour choice, so an item with an empty URL is grey even when flagged.
        if (TextUtils.isEmpty(docItem.getUrl()))
        {
            holder.tvItemSubject.setText(docItem.getSubject());
            TextHelper.setSimpleTweetText(holder.tvItemSubject, docItem.getSubject());
            holder.tvItemSubject.setTextColor(Color.rgb(128, 128, 128));
        }

        // The photo is hidden and the icon cleared up front, so a recycled row shows no stale
        // image when this item has no icons.
        holder.tvItemPhoto.setVisibility(View.GONE);
        holder.tvItemIcons.setImageDrawable(null);
        if (docItem.getIcons() != null)
        {
            System.out.println(docItem.getIcons() + ">>>>>>>>>>>>>>>>>>>>>>>docItem.getIcons()<<<<<<<<<<<<<<<<<<<");
            List<String> strIconlist = docItem.getIcons();

            // Entries are handled in order and null entries are skipped; several entries of the
            // same kind request into the same view, so the last one is what that view targets.
            for (i = 0; i < strIconlist.size(); i++)
            {
                if (strIconlist.get(i) != null)
                {
                    System.out.println(strIconlist.size() + "strIconlist.size()");
                    System.out.println(strIconlist.get(i) + "strIconlist.get(i)");
                    String strIcon = strIconlist.get(i);

                    // A '/' anywhere marks the entry as a path appended directly to sBaseURL, and
                    // the photo view is then made visible; any other entry is treated as a key
                    // into the icon map.
                    if (strIcon.indexOf('/') >= 0)
                    {
                        System.out.println("yes to icon");
                        SimpleImageLoader.display(holder.tvItemPhoto, EmpApplication.sBaseURL + strIcon);
                        holder.tvItemPhoto.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        System.out.println(strIcon + "==strIcon==strIcon");
                        // A key missing from the map, server icons being off, or an empty mapped
                        // URL all leave the icon view cleared.
                        if (EmpApplication.sAllIconsUrl != null && EmpApplication.sAllIconsUrl.containsKey(strIcon))
                        {
                            String iconUrl = EmpApplication.sAllIconsUrl.get(strIcon);
                            if (EmpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(iconUrl))
                            {
                                SimpleImageLoader.display(holder.tvItemIcons, iconUrl);
                            }
                        }
                    }
                }
            }
        }

        holder.docItemLayout.setBackgroundResource(android.R.drawable.list_selector_background);
        holder.docItemLayout.setBackgroundResource(android.R.color.transparent);


        return view;
    }

    /**
     * Stores the caller's list itself; null is accepted here and treated as empty by getCount.
     */
    public void refresh(List<DocItem> docItems)
    {
        mDocItems = docItems;
        this.notifyDataSetChanged();
    }

    /**
     * Null input is ignored and no redraw happens.
     */
    public void addNewData(List<DocItem> moreDocItems)
    {
        if (moreDocItems != null)
        {
            mDocItems.addAll(moreDocItems);
            this.notifyDataSetChanged();
        }
    }

    private static class ViewHolder
    {
        public LinearLayout docItemLayout;
        public ImageView tvItemPhoto;
        public ImageView tvItemIcons;
        public TextView tvItemflag;
        public TextView tvItemSubject;
        public TextView tvItemSummary;
    }

    // 改变图片为灰度
    public static Bitmap getGreyBitmap(Bitmap bitmap)
    {

        int iHeight = bitmap.getHeight();
        int iWidth = bitmap.getWidth();

        // The output has the same dimensions as the source and uses RGB_565, which has no alpha.
        Bitmap bmpGrayscale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();

        // Zero saturation turns every pixel grey, and drawing at the origin maps the source onto
        // the output pixel for pixel.
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayscale;
    }

    public void refresh()
    {
        this.notifyDataSetChanged();

    }

}
