/*
 * One home menu cell inflated from item_home_menu. setData loads the menu icon from its URL
 * through AQuery. It shows the new badge only when the menu has a badge value and BadgeManager
 * reports that badge as updated for the menu's action. getNewBadge gives callers the badge view
 * itself.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.brametro.Manager.BadgeManager;
import com.brametro.R;
import com.brametro.Response.ResMenuList;

public class MenuItemView extends LinearLayout {
    private View rootView;
    private Context context;
    private ImageView isNew;
    private ImageView ivMenu;
    public MenuItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.item_home_menu, this, false);
        ivMenu = (ImageView) rootView.findViewById(R.id.iv_menu);
        isNew = (ImageView) rootView.findViewById(R.id.iv_new);

        addView(rootView);
    }

    public void setData(ResMenuList.Menu menu) {
        (new AQuery(context)).id(ivMenu).image(menu.iconUrl);
        // A null badge skips BadgeManager entirely. INVISIBLE, unlike GONE, keeps the badge's
        // space, so the cell layout does not shift.
        if (menu.badge != null && BadgeManager.isUpdate(context, menu.action, menu.badge)) {
            isNew.setVisibility(View.VISIBLE);
        } else {
            isNew.setVisibility(View.INVISIBLE);
        }
    }

    public View getNewBadge() {
        return isNew;
    }
}
