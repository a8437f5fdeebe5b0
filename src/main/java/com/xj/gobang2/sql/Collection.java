/*
 * One LitePal table row per saved favourite, with every field stored as text. OtherActivity reads
 * all rows and uses ids, name and img to fill its list; time is not read there.
 */
package com.xj.gobang2.sql;

import org.litepal.LitePalSupport;

/**
 * A favourite video: material id, name, cover image and the time it was saved.
 */
public class Collection extends LitePalSupport {

    private String ids;
    private String name;
    private String img;
    private String time;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
