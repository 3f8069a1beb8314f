/*
 * Public static constants for the filter panel: four type codes, a no-id value of -1, three ids
 * counting down from Integer.MAX_VALUE, and the favorite group id.
 */
package com.lemon.faceu.filter.filterpanel;

public class FilterPanelConstants {
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    public static int TYPE_FOUR = 4;

    public static long NO_ID = -1;
    public static long MAX_ID = Integer.MAX_VALUE;
    public static long MAX_ID_MINUS_ONE = MAX_ID - 1;
    public static long MAX_ID_MINUS_TWO = MAX_ID_MINUS_ONE - 1;

    public static long FAVORITE_GROUP_ID = -216;
}
