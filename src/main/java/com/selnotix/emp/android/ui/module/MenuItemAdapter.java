/*
 * Supplies grid cells for menu items, each showing an icon, a name and a badge over the icon. The
 * badge shows the global to-do count from MainService.sTodoCount, and only on items that carry a
 * count URL. Icons are server URLs looked up by the item's icon key in EmpApplication.sAllIconsUrl
 * when server icons are enabled, otherwise a built-in drawable. addNewData appends, refresh(List)
 * replaces the list, and refresh() redraws so a changed count shows on the next draw.
 */
package com.selnotix.emp.android.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.app.SimpleImageLoader;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.model.MenuItem;
import com.selnotix.emp.android.ui.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

// *************************************************
// Adapter类
// *************************************************
public class MenuItemAdapter extends BaseAdapter
{

    /**
     * Shared by reference with the last list passed to refresh(List); addNewData appends to
     * whichever list is held.
     */
    protected List<MenuItem> mAllMenuItem = new ArrayList<MenuItem>();

    protected LayoutInflater mInflater;
    private Context mContext;

    public MenuItemAdapter(Context con)
    {
        mContext = con;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        return mAllMenuItem.size();
    }

    /**
     * Calls addAll on the argument directly, so it must not be null.
     */
    public void addNewData(List<MenuItem> menuItems)
    {

        mAllMenuItem.addAll(menuItems);
        this.notifyDataSetChanged();

    }

    @Override
    public Object getItem(int position)
    {
        return mAllMenuItem.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View viewMenuItem, ViewGroup parent)
    {
        ViewHolder holder;
        if (viewMenuItem == null)
        {
            viewMenuItem = mInflater.inflate(R.layout.grid_item, parent, false);
            holder = new ViewHolder();
            holder.ItemImage = (ImageView) viewMenuItem.findViewById(R.id.ItemImage);
            holder.ItemText = (TextView) viewMenuItem.findViewById(R.id.ItemText);
            // The BadgeView is created once per inflated cell, attached to the icon, and reused
            // whenever the cell is recycled.
            holder.badge = new BadgeView(mContext, holder.ItemImage);
            viewMenuItem.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) viewMenuItem.getTag();
        }

        MenuItem mnItem = mAllMenuItem.get(position);
        String strIcon = mnItem.getIcon();
        holder.ItemText.setText(mnItem.getName());
        mnItem.getName();
        mnItem.getType();
        // Hiding first clears a badge left over from the cell's previous item. The badge comes
        // back only when both the count and this item's count URL are non-empty: a count of "5" on
        // an item with a count URL shows 5, while an empty count hides the badge on every cell.
        holder.badge.setTextColor(Color.WHITE);
        holder.badge.hide();
        System.out.println("mnItem.getCountUrl()" + mnItem.getCountUrl() + "///////////////"
                + MainService.sTodoCount);
        if (!TextUtils.isEmpty(MainService.sTodoCount)
                && !TextUtils.isEmpty(mnItem.getCountUrl()))
        {
            holder.badge.setText(MainService.sTodoCount);
            holder.badge.show();
        }
        // The server icon is used only when the map exists, holds this item's key, server icons
        // are on and the URL is non-empty. Any other case falls back to module_a01, which also
        // replaces an image left over from recycling.
        if (EmpApplication.sAllIconsUrl != null && EmpApplication.sAllIconsUrl.containsKey(strIcon))
        {
            String iconUrl = EmpApplication.sAllIconsUrl.get(strIcon);
            if (EmpApplication.sIsUsedServerIcons && !TextUtils.isEmpty(iconUrl))
            {
                SimpleImageLoader.display(holder.ItemImage, iconUrl);
            }
            else
            {
                holder.ItemImage.setImageResource(R.drawable.module_a01);
            }
        }
        else
        {
            holder.ItemImage.setImageResource(R.drawable.module_a01);
        }
        return viewMenuItem;
    }

    /**
     * Replaces the data with the caller's list itself rather than a copy.
     */
    public void refresh(List<MenuItem> menuItems)
    {
        mAllMenuItem = menuItems;

        this.notifyDataSetChanged();
    }

    public void refresh()
    {
        System.out.println("rrrrrrrrrrrrrreflesh");
        this.notifyDataSetChanged();

    }

}
