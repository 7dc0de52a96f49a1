/*
 * Mail inquiry form data: the user's name and email, plus the category ids and names to choose
 * from.
 */
package com.brametro.Response;

import java.util.ArrayList;

public class ResMailQuestionInfo {
    public UserInfo userInfo;

    public ArrayList<Category> category;

    public class UserInfo {
        public String name;
        public String email;
    }

    public class Category {
        public int id;
        public String name;
    }
}
