/*
 * Contract for screens that load data in init and reload through refresh.
 */
package com.selnotix.emp.android.ui.base;

import com.selnotix.emp.android.api.http.HttpException;

public interface IRefreshable
{
  
  public void refresh(Object... param);

  void init() throws HttpException;

}
