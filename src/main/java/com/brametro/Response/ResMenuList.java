/*
 * Menu entries, each with an action, icon URL, title, badge text and URL scheme.
 */
package com.brametro.Response;

import java.util.ArrayList;

public class ResMenuList {
    public ArrayList<Menu> menuList;

    public class Menu {
        public String action;
        public String iconUrl;
        public String title;
        public String badge;
        public String urlScheme;
    }
}
