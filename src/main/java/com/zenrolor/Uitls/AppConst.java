package com.zenrolor.Uitls;

/**
 * State shared between screens: the last known connectivity, the chosen e-paper section (id,
 * title) and the image issue that ImageViewActivity opens (id1, title1, sharepaperurl, type).
 */
public class AppConst {
    public static boolean isConnected;
    public static String id;
    public static String title;
    public static String id1;
    public static String title1;
    public static String sharepaperurl;
    public static int type;
}
