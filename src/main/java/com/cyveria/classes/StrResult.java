package com.cyveria.classes;

/**
 * One search answer; Gson fills it from {"id", "str", "filename"}.
 */
public class StrResult {

    private int id;
    private String str;
    private String filename;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getFilename() {
        return filename;
    }
}
