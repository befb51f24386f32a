/*
 * Serializable holder for one notification's id, title, content, click action, group, sign and an
 * optional Bundle of extra data, read and written through plain getters and setters that do no
 * validation. The defaults are id 1, empty title and content, click action 1 (LAUNCH_MAIN), group
 * 0 and sign -1. The Bundle field is transient, so a deserialized bean always has a null bundle
 * and any extras must be set again after it is read back.
 */
package com.smart.app.gameToOverseas.notification;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 通知数据
 */

public class NotificationDataBean implements Serializable {
    /**
     * 点击通知跳转到主界面
     */
    public static final int LAUNCH_MAIN = 1;
    /**
     * 点击通知跳转到游戏
     */
    public static final int LAUNCH_GAME = 2;

    /**
     * 通知ID
     */
    private int notificationId = 1;

    /**
     * 通知标题
     */
    private String notiTitle = "";

    /**
     * 通知内容
     */
    private String notiContent = "";

    /**
     * 通知点击事件
     */
    private int noticlickT = 1;

    /**
     * 分组
     */
    private int notiGroup = 0;

    /**
     * 特殊标识
     */
    private int notiSign = -1;

    /**
     * 通知携带的数据
     * A Bundle is not Serializable, so it is left out when a bean is serialized.
     */
    private transient Bundle eventBundle = null;

    /**
     * Null unless setEventBundle was called on this instance, and null after deserialization
     * because the field is transient.
     */
    public Bundle getEventBundle() {
        return eventBundle;
    }

    public String getNotiContent() {
        return notiContent;
    }

    public int getNotiGroup() {
        return notiGroup;
    }

    /**
     * Defaults to -1; this class gives no other value a meaning.
     */
    public int getNotiSign() {
        return notiSign;
    }

    public String getNotiTitle() {
        return notiTitle;
    }

    /**
     * Returns the click action; the class defines LAUNCH_MAIN (1) and LAUNCH_GAME (2) for it, but
     * the setter accepts any int.
     */
    public int getNoticlickT() {
        return noticlickT;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setEventBundle(Bundle eventBundle) {
        this.eventBundle = eventBundle;
    }

    public void setNotiContent(String notiContent) {
        this.notiContent = notiContent;
    }

    public void setNotiGroup(int notiGroup) {
        this.notiGroup = notiGroup;
    }

    public void setNotiSign(int notiSign) {
        this.notiSign = notiSign;
    }

    public void setNotiTitle(String notiTitle) {
        this.notiTitle = notiTitle;
    }

    public void setNoticlickT(int noticlickT) {
        this.noticlickT = noticlickT;
    }

    /**
     * Any int is stored as given; the default is 1.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public String toString() {
        // Includes the bundle's own string form but leaves out notiSign.
        return "NotificationDataBean{" +
                "notificationId=" + notificationId +
                ", notiTitle='" + notiTitle + '\'' +
                ", notiContent='" + notiContent + '\'' +
                ", noticlickT=" + noticlickT +
                ", notiGroup=" + notiGroup +
                ", eventBundle=" + eventBundle +
                '}';
    }
}
