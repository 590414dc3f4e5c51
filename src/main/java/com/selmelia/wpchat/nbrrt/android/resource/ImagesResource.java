/*
 * Holds the drawable resource ids for the chat tool icons and the emoticon set, each built lazily
 * on the first call of its getter and cached in a static field so later calls return that same
 * object. The emoticons come in two shapes over the same 30 drawables: an array indexed by
 * position and a map keyed by two-digit strings, where index n and key n zero-padded to two digits
 * name the same drawable. ImgGetter4Bq takes a map of the second shape.
 */
package com.selmelia.wpchat.nbrrt.android.resource;

import com.selmelia.wpchat.nbrrt.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片资源
 */
public abstract class ImagesResource {

    private static Map<String, Integer> bqImageMap;
    private static Integer[] bqImages;
    private static Integer[] weiXinToolImages;

    /**
     * Builds the three tool icons in the order photo, camera, smile on first call; the returned
     * array is the cached one itself, so writing into it changes what every later caller sees.
     */
    public static Integer[] getWeiXinToolImages() {
        if (weiXinToolImages == null) {
            ArrayList<Integer> wexinToolImageList = new ArrayList<Integer>();
            wexinToolImageList.add(R.drawable.chat_tool_photo);
            wexinToolImageList.add(R.drawable.chat_tool_camera);
            wexinToolImageList.add(R.drawable.chat_tool_smile);
            // Sizing the target array to the list size lets toArray fill it directly instead of
            // allocating another.
            weiXinToolImages = wexinToolImageList.toArray(new Integer[wexinToolImageList.size()]);

        }
        return weiXinToolImages;
    }

    /**
     * Position in this array is the emoticon number: index 0 holds bq0 and index 29 holds bq29, 30
     * entries in all, so a valid index runs from 0 to 29.
     */
    public static Integer[] getBqImages() {
        if (bqImages == null) {
            ArrayList<Integer> bqImageList = new ArrayList<Integer>();
            bqImageList.add(R.drawable.bq0);
            bqImageList.add(R.drawable.bq1);
            bqImageList.add(R.drawable.bq2);
            bqImageList.add(R.drawable.bq3);
            bqImageList.add(R.drawable.bq4);
            bqImageList.add(R.drawable.bq5);
            bqImageList.add(R.drawable.bq6);
            bqImageList.add(R.drawable.bq7);
            bqImageList.add(R.drawable.bq8);
            bqImageList.add(R.drawable.bq9);
            bqImageList.add(R.drawable.bq10);
            bqImageList.add(R.drawable.bq11);
            bqImageList.add(R.drawable.bq12);
            bqImageList.add(R.drawable.bq13);
            bqImageList.add(R.drawable.bq14);
            bqImageList.add(R.drawable.bq15);
            bqImageList.add(R.drawable.bq16);
            bqImageList.add(R.drawable.bq17);
            bqImageList.add(R.drawable.bq18);
            bqImageList.add(R.drawable.bq19);
            bqImageList.add(R.drawable.bq20);
            bqImageList.add(R.drawable.bq21);
            bqImageList.add(R.drawable.bq22);
            bqImageList.add(R.drawable.bq23);
            bqImageList.add(R.drawable.bq24);
            bqImageList.add(R.drawable.bq25);
            bqImageList.add(R.drawable.bq26);
            bqImageList.add(R.drawable.bq27);
            bqImageList.add(R.drawable.bq28);
            bqImageList.add(R.drawable.bq29);

            bqImages = bqImageList.toArray(new Integer[bqImageList.size()]);
        }

        return bqImages;
    }

    /**
     * Keys are zero-padded to two digits, so "07" finds bq7 while "7" finds nothing and get
     * returns null; keys "00" to "29" line up with indices 0 to 29 of getBqImages. Like the array,
     * the map is built once and the same instance is returned each time.
     */
    public static Map<String, Integer> getBqImageMap() {
        if (bqImageMap == null) {
            bqImageMap = new HashMap<String, Integer>();
            bqImageMap.put("00", R.drawable.bq0);
            bqImageMap.put("01", R.drawable.bq1);
            bqImageMap.put("02", R.drawable.bq2);
            bqImageMap.put("03", R.drawable.bq3);
            bqImageMap.put("04", R.drawable.bq4);
            bqImageMap.put("05", R.drawable.bq5);
            bqImageMap.put("06", R.drawable.bq6);
            bqImageMap.put("07", R.drawable.bq7);
            bqImageMap.put("08", R.drawable.bq8);
            bqImageMap.put("09", R.drawable.bq9);
            bqImageMap.put("10", R.drawable.bq10);
            bqImageMap.put("11", R.drawable.bq11);
            bqImageMap.put("12", R.drawable.bq12);
            bqImageMap.put("13", R.drawable.bq13);
            bqImageMap.put("14", R.drawable.bq14);
            bqImageMap.put("15", R.drawable.bq15);
            bqImageMap.put("16", R.drawable.bq16);
            bqImageMap.put("17", R.drawable.bq17);
            bqImageMap.put("18", R.drawable.bq18);
            bqImageMap.put("19", R.drawable.bq19);
            bqImageMap.put("20", R.drawable.bq20);
            bqImageMap.put("21", R.drawable.bq21);
            bqImageMap.put("22", R.drawable.bq22);
            bqImageMap.put("23", R.drawable.bq23);
            bqImageMap.put("24", R.drawable.bq24);
            bqImageMap.put("25", R.drawable.bq25);
            bqImageMap.put("26", R.drawable.bq26);
            bqImageMap.put("27", R.drawable.bq27);
            bqImageMap.put("28", R.drawable.bq28);
            bqImageMap.put("29", R.drawable.bq29);
        }

        return bqImageMap;
    }

}
