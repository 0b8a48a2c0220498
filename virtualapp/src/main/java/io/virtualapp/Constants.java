/*
 * Holds public, mutable static values shared across the whole app.
 */
package io.virtualapp;

public class Constants {
    public static String Umeng_Appkey = "YOUR_UMENG_APPKEY";

    /**
     * Both fields start as null until some code assigns them.
     */
    public static String pkg1;
    public static String pkg2;
}
