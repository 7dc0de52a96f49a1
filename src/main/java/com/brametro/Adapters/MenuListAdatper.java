/*
 * Adapter for home menu cells: each row is a MenuItemView, reused when one is given. It is
 * refilled from the ResMenuList.Menu that the base class's getItem returns for that position.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Response.ResMenuList;

public class MenuListAdatper extends BaseGroupedAdapter {
    public MenuListAdatper(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if( v == null )  {
            v =  new MenuItemView(mContext);
        }

        ResMenuList.Menu menu = (ResMenuList.Menu) getItem(position);
        MenuItemView menuItemView = (MenuItemView) v;
        menuItemView.setData(menu);
        return v;
    }
}
