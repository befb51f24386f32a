/*
 * Serializable root that holds the list of notification groups and starts it empty; the getter
 * returns the live list so callers can add groups to it directly, and setNoti stores the given
 * list by reference.
 */
package com.smart.app.gameToOverseas.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏所需的数据
 */
public class NotificationServiceDatas implements Serializable {

    /**
     * 通知分组数据集合
     */
    private List<NotificationGroupData> noti = new ArrayList<>();

    public List<NotificationGroupData> getNoti() {
        return noti;
    }

    public void setNoti(List<NotificationGroupData> noti) {
        this.noti = noti;
    }

    @Override
    public String toString() {
        return "NotificationServiceDatas{" +
                "noti=" + noti +
                '}';
    }
}
