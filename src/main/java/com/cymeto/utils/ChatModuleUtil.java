/*
 * Keeps chat state in public static mutable fields, so all callers share one copy; strings start
 * null and flags false until assigned.
 */
package com.cymeto.utils;

public class ChatModuleUtil {

    public static String userID = null;

    public static String password = null;

    public static boolean notifyMode = false;

    public static String add_friend_id = null;

    public static String notiChatID = null;

    public static String notiChatSenderName = null;

    public static String buddy_pic_url_noti = null;

    public static int num_msg = 0;

    public static boolean notify_num = false;

    /**
     * The only string field given a non-null starting value.
     */
    public static String GCM_SenderID = "YOUR_GCM_SENDER_ID";

}
