/*
 * List adapter contract that adds refresh() to redraw with the current data.
 */
package com.selnotix.emp.android.ui.module;

import android.widget.ListAdapter;

public interface EkpAdapter extends ListAdapter 
{
  public void refresh();
}
