/*
 * Search row that wraps one StrResult; SearchAdapter reads it to show the thumbnail and text and
 * to handle taps.
 */
package com.cyveria.classes;

public class SearchResultItem extends SearchListItem {

    @Override
    public int getType() {
        return TYPE_RESULT;
    }

    private StrResult strResult;

    public StrResult getStrResult() {
        return strResult;
    }

    public void setStrResult(StrResult strResult) {
        this.strResult = strResult;
    }

}
