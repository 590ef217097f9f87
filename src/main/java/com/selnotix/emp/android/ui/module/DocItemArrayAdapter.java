/*
 * Fills list rows from a list of DocItem, reusing row views through a ViewHolder kept in each
 * view's tag. For each row it sets the subject and summary text, picks the subject colour from the
 * global flagUrl list and from whether the item has a URL, and loads icons either from a path on
 * the server base URL or by name from the global icon URL map. refresh(List) replaces the backing
 * list and addNewData appends to it, and both redraw the list; getGreyBitmap is a standalone
 * greyscale helper.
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

public class DocItemArrayAdapter extends BaseAdapter implements EkpAdapter
{
  private static final String mTag = "DocItemArrayAdapter";
  protected List<DocItem> mDocItems = new ArrayList<DocItem>();
  private Context mContext;
  protected LayoutInflater mInflater;


  public DocItemArrayAdapter(Context context)
  {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
  }

  @Override
  public int getCount()
  {
    // Null-safe, so refresh(null) shows an empty list; getItem and getView assume a non-null list.
    return mDocItems==null?0:mDocItems.size();
  }

  @Override
  public Object getItem(int position)
  {
    return mDocItems.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The row id is the position, so ids shift when items are inserted or removed.
    return position;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View v = convertView;
    // Child views are inflated and cached only for new rows; recycled rows keep their holder in
    // the tag, and also keep settings such as single-line from earlier binds.
    if (null == v )
    {
      v = mInflater.inflate(R.layout.docitem, parent, false);
      ViewHolder holder = new ViewHolder();

      holder.docItemLayout = (LinearLayout) v.findViewById(R.id.tweet_layout);
      holder.tvItemSubject = (TextView) v.findViewById(R.id.tvItemSubject);
      holder.tvItemSummary = (TextView) v.findViewById(R.id.tvItemSummary);
      
      holder.tvItemIcons= (ImageView) v.findViewById(R.id.tvItemIcons);
      holder.tvItemPhoto= (ImageView) v.findViewById(R.id.tvItemPhoto);
      
   
      v.setTag(holder);
      
      
    }

    

    ViewHolder holder = (ViewHolder) v.getTag();

    DocItem docItem = mDocItems.get(position);
    
    
    holder.tvItemSubject.setText(docItem.getSubject());
    holder.tvItemSubject.setEllipsize(TextUtils.TruncateAt.END);
    TextHelper.setSimpleTweetText(holder.tvItemSubject, docItem.getSubject());
    
    
    // The summary starts as the subject and is replaced only when a summary exists, so an item
    // without one shows its subject twice.
    holder.tvItemSummary.setText(docItem.getSubject());
    if (docItem.getSummary() != null) {
        TextHelper.setSimpleTweetText(holder.tvItemSummary, docItem.getSummary());
        holder.tvItemSummary.setEllipsize(TextUtils.TruncateAt.END);
        holder.tvItemSummary.setSingleLine(true);
    } 
    

    
   
    int i;
    // A match of the item URL in EmpApplication.flagUrl writes "b" into the item itself, so the
    // mark stays on that DocItem even if flagUrl later changes.
    for(i=0;i<EmpApplication.flagUrl.size();i++){
      if(!TextUtils.isEmpty(docItem.getUrl())&& docItem.getUrl().equals(EmpApplication.flagUrl.get(i))){
        docItem.setFlagforcolor("b");
      }
    }
    // Marked items get colour rgb(127,0,87); all others get black.
    if(!TextUtils.isEmpty(docItem.getFlagforcolor())){

      
      
      holder.tvItemSubject.setTextColor(Color.rgb(127,0,87));
      
    }else{
      holder.tvItemSubject.setTextColor(Color.BLACK);
    }
    
    
    // Items without a URL get grey rgb(128,128,128) instead, whatever their mark. Both branches
    // make the icon view visible, so a recycled row that hid it shows it again.
    if(TextUtils.isEmpty(docItem.getUrl())){
      
      holder.tvItemSubject.setText(docItem.getSubject());
      TextHelper.setSimpleTweetText(holder.tvItemSubject, docItem.getSubject());
      
      holder.tvItemSubject.setTextColor(Color.rgb(128,128,128));
      
       holder.tvItemIcons.setVisibility(ImageView.VISIBLE);
 
       } 
    else{
       holder.tvItemIcons.setVisibility(ImageView.VISIBLE);
    }
     

    
    // The photo view is hidden first and shown again only when an icon entry is a path; a null
    // icon list also hides the icon view.
    holder.tvItemPhoto.setVisibility(ImageView.GONE);
    if(docItem.getIcons() == null){
      holder.tvItemIcons.setVisibility(ImageView.GONE);
    }
    
  
    
    else{
      System.out.println(docItem.getIcons()+">>>>>>>>>>>>>>>>>>>>>>>docItem.getIcons()<<<<<<<<<<<<<<<<<<<");
      
      List<String> strIconlist= docItem.getIcons();
      
      // Every entry writes to the same two views, so the last entry of each kind wins. Example:
      // ["img/a.png", "new"] loads sBaseURL + "img/a.png" into the photo view and the URL mapped
      // to "new" into the icon view.
      for(i=0;i<strIconlist.size();i++){
        if(strIconlist.get(i)!=null){
          
         System.out.println(strIconlist.size()+"strIconlist.size()");
         System.out.println(strIconlist.get(i)+"strIconlist.get(i)");
          String strIcon = strIconlist.get(i);
          
     
      
     
        
        
      
        // An entry containing '/' is treated as a path relative to the server base URL.
        if(strIcon.indexOf('/') >= 0) {

          holder.tvItemPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
          System.out.println("yes to icon");
          
          SimpleImageLoader.display(holder.tvItemPhoto, EmpApplication.sBaseURL + strIcon);
          holder.tvItemPhoto.setVisibility(ImageView.VISIBLE);
        } else {
          System.out.println(strIcon+"==strIcon==strIcon");
            
            // A name missing from sAllIconsUrl leaves the icon view unchanged; a found URL is
            // loaded only when sIsUsedServerIcons is on and the URL is non-empty.
            if(EmpApplication.sAllIconsUrl == null || !EmpApplication.sAllIconsUrl.containsKey(strIcon)){
            }else{
            String iconUrl = EmpApplication.sAllIconsUrl.get(strIcon);
              if(EmpApplication.sIsUsedServerIcons&&!TextUtils.isEmpty(iconUrl)) {
                SimpleImageLoader.display(holder.tvItemIcons, iconUrl);
              }
            }
          }
  
    
        }else{
          // A null entry hides the icon view.
          holder.tvItemIcons.setVisibility(ImageView.GONE);
          
        }

      }
    }

   
  
   
   


    // The second call replaces the first, leaving the row background transparent.
    holder.docItemLayout.setBackgroundResource(android.R.drawable.list_selector_background);
    holder.docItemLayout.setBackgroundResource(android.R.color.transparent);
  
   
    return v;

  }

  /**
   * Keeps the caller's list object itself, so later addNewData calls append into that same list.
   */
  public void refresh(List<DocItem> docItems)
  {
    mDocItems = docItems;
    notifyDataSetChanged();
  }

  public void addNewData(List<DocItem> moreDocItems)
  {
    // Null input is ignored and no redraw happens.
    if (moreDocItems==null)
    {
      return;
    }
    mDocItems.addAll(moreDocItems);
    notifyDataSetChanged();
  }
  
  private static class ViewHolder
  {
    public LinearLayout docItemLayout;
    public TextView tvItemSubject;
    
    public TextView tvItemSummary;
    
    public ImageView tvItemIcons;
    
    public ImageView tvItemPhoto;


   
  }

  /**
   * Redraws with the current data, for example after flagUrl or the icon map change.
   */
  @Override
  public void refresh()
  {
    notifyDataSetChanged();
  }
  
  /**
   * Returns a new bitmap of the same size, drawn through a zero-saturation colour matrix, and
   * leaves the input unchanged; RGB_565 has no alpha channel, so the result carries no
   * transparency.
   */
  public static Bitmap getGreyBitmap(Bitmap bitmap) {
    int height = bitmap.getHeight();
    int width = bitmap.getWidth();
    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
            Bitmap.Config.RGB_565);
    Canvas c = new Canvas(bmpGrayscale);
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    paint.setColorFilter(f);
    c.drawBitmap(bitmap, 0, 0, paint);
    return bmpGrayscale;
}
}
