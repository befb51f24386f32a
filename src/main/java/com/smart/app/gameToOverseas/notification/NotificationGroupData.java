/*
 * Serializable group of notification beans, tagged with one of four group codes: UNLAUNCH by
 * default, then BEYOND_12, BEYOND_24 and BEYOND_48. The group starts with an empty, mutable list.
 * Only getData and setData are synchronized, which guards swapping the list reference but not
 * changes made through the list that getData returns.
 */
package com.smart.app.gameToOverseas.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组通知数据
 */
public class NotificationGroupData implements Serializable {
    public static final int UNLAUNCH = 1;
    public static final int BEYOND_12 = 2;
    public static final int BEYOND_24 = 3;
    public static final int BEYOND_48 = 4;

    /**
     * 分组
     */
    private int notiGroup = UNLAUNCH;
    /**
     * 这一组的通知数据
     */
    private List<NotificationDataBean> data = new ArrayList<>();

    public synchronized List<NotificationDataBean> getData() {
        return data;
    }

    public int getNotiGroup() {
        return notiGroup;
    }

    public synchronized void setData(List<NotificationDataBean> data) {
        this.data = data;
    }

    public void setNotiGroup(int notiGroup) {
        this.notiGroup = notiGroup;
    }

    @Override
    public String toString() {
        return "NotificationGroupData{" +
                "notiGroup=" + notiGroup +
                ", data=" + data +
                '}';
    }
}
