/*
 * Plain data holder for one row of the function list: either a title row with an icon, built by
 * newTitle, or an item whose type decides what value holds. Title rows use the negative TITLE_ID
 * constants.
 */
package com.fenviro.trademanager.common;

public class Fun {

    public static final int INVALID_ID = -1;
    public static final int INVALID_STATE = -1;

    public static final int TITLE_ID_NORMAL = -1;
    public static final int TITLE_ID_DEFAULT_APP = -4;
    public static final int TITLE_ID_NETWORK = -2;
    public static final int TITLE_ID_SECURITY = -3;
    public static final int TITLE_ID_APP_CONTROL = -5;
    public static final int TITLE_ID_SETTINGS = -6;

    public static final int TYPE_SWITCH_NORMAL = 0;
    public static final int TYPE_SWITCH_SETTINGS = 1;
    public static final int TYPE_COMMAND_ONLINE = 2;
    public static final int TYPE_COMMAND_EXTRA = 3;

    public int id;
    public String name;
    public boolean isTitle;
    public int icon;
    /**
     * An Integer state for the two switch types and a String for TYPE_COMMAND_EXTRA, as
     * FunLvwAdapter and FunSettings read it; other types leave it unused.
     */
    public Object value;
    public int type;

    public Fun(){

    }

    public Fun(int id){
        this.id = id;
    }
    public Fun(int id, String name){
        this.id = id;
        this.name = name;
    }

    public static Fun newTitle(int id, int icon, String name){
        Fun fun = new Fun(id);
        fun.isTitle = true;
        fun.icon = icon;
        fun.name = name;
        return fun;
    }

    public static Fun newFunValue(int id, Object value){
        Fun fun = new Fun(id);
        fun.value = value;
        return fun;
    }
}
