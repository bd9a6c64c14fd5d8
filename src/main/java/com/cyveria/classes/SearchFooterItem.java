/*
 * Last row of the search list, carrying the formatted label text that SearchAdapter shows in its
 * footer.
 */
package com.cyveria.classes;

public class SearchFooterItem extends SearchListItem {

    @Override
    public int getType() {
        return TYPE_FOOTER;
    }

    private String SearchStr;

    public String getSearchStr() {
        return SearchStr;
    }

    public void setSearchStr(String searchStr) {
        SearchStr = searchStr;
    }
}
