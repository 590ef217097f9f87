/*
 * Builds a tab host from EmpApplication.tabmenu for submenus of type listTab, list, search or doc,
 * and skips any other type. Each tab opens its own activity with the submenu's URL or model name.
 * It also passes the workspace label for the back button and the submenu name as title. Its
 * indicator is an inflated layout showing that name.
 */
package com.selnotix.emp.android.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.model.SubMenuItem;
import com.selnotix.emp.android.util.NetUtil;

import java.util.Collections;

/** tabView 模块：每个子菜单按类型一个标签页 */
public class AgencyActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agency);
		TabHost tabHost = getTabHost();
		for (SubMenuItem sub : EmpApplication.tabmenu) {
			Intent intent;
			if ("listTab".equals(sub.getType())) {
				// A listTab also replaces the shared current-submenu list with just this entry, so
				// when there are several listTab items the last one wins.
				EmpApplication.sCruuentSubMenus = Collections.singletonList(sub);
				intent = new Intent(this, AgencyGoTo.class);
				intent.putExtra("listTabUrl", sub.getContentUrl());
				intent.putExtra("createurl", sub.getCreateUrl());
			} else if ("list".equals(sub.getType())) {
				intent = new Intent(this, AgencySort.class);
				intent.putExtra("listTabUrl", sub.getContentUrl());
				intent.putExtra("createurl", sub.getCreateUrl());
			} else if ("search".equals(sub.getType())) {
				intent = new Intent(this, AgencySearch.class);
				intent.putExtra("modelName", sub.getModelName());
			} else if ("doc".equals(sub.getType())) {
				intent = new Intent(this, AgencyDoc.class);
				// A relative content URL is resolved against the server base URL before being
				// passed on.
				intent.putExtra("docUrl", NetUtil.getEkpUrl(sub.getContentUrl()));
				intent.putExtra("agency", "AgencyDoc");
			} else {
				continue;
			}
			intent.putExtra("btnBackText", getString(R.string.workspace));
			intent.putExtra("title", sub.getName());
			View indicator = LayoutInflater.from(this).inflate(R.layout.tabwidget1, null);
			((TextView) indicator.findViewById(R.id.title)).setText(sub.getName());
			tabHost.addTab(tabHost.newTabSpec(sub.getName()).setIndicator(indicator).setContent(intent));
		}
	}
}
