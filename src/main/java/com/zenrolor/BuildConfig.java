package com.zenrolor;

/**
 * Build constants, as Gradle would generate them. The URLs point at the site stand-in
 * (stubs/site/server.py) on this machine.
 */
public final class BuildConfig {
    public static final String BASEURL = "http://localhost:8580/";
    public static final String GALLARYURL = "api/gallery/";
    public static final String HOMEEPAPERURL = "api/recent_posts/";
    public static final String ALLEPAPERSUBURL = "api/section_posts/?id=";
    public static final String EPAPERSECTIONURL = "api/sections/";
    public static final String POSTURL = "api/post/?id=";
    public static final String HEADERURL = "api/header/";
    public static final String ABOUTURL = BASEURL + "api/page/?slug=about-us";
    public static final String CONTACTUSURL = BASEURL + "api/page/?slug=contact-us";
}
