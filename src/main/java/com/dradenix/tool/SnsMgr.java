/*
 * Holds one process-wide instance that maps emotion tag strings to decoded bitmaps. The
 * constructor fills a table from the keys e1 to e65 to drawable ids. The first getEmotionBitmap
 * call decodes one drawable for each entry of the face_emotion_array string array, pairing the
 * i-th string with drawable e(i+1), and caches the bitmap under that string. Later calls only read
 * the cache, so a tag works only if its exact string appears in that array.
 */
package com.dradenix.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class SnsMgr {

    /**
     * Keys e1 to e65 mapped to drawable resource ids; filled once by initEmotionIds and read by
     * position in getEmotionBitmap.
     */
    private final Map<String, Integer> emotionIds = new HashMap<String, Integer>() {

    };

    /**
     * Tag string to scaled bitmap. An empty map is the only signal that decoding has not happened
     * yet.
     */
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Created eagerly when the class loads, so the id table is filled before any lookup.
     */
    private static final SnsMgr instance = new SnsMgr();

    public static SnsMgr getInstance() {

        return instance;
    }

    private SnsMgr() {

        initEmotionIds();
    }

    public Bitmap getEmotionBitmap(String key) {

        // Decoding runs only while the cache is empty, so in practice on the first call. If memory
        // runs out partway, the bitmaps decoded so far stay cached and the load is not tried
        // again.
        if (bitmapCache.isEmpty()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            // Source images are treated as 320 dpi and scaled to the screen density; a 64 px image
            // on a 480 dpi screen decodes to 96 px.
            options.inDensity = 320;
            options.inTargetDensity = DeviceTool.getScreenDensityDpi();
            String[] emotions = DeviceTool.getStringArray(R.array.face_emotion_array);

            try {
                Bitmap bitmap = null;
                for (int i = 0; i < emotions.length; i++) {
                    // The position in the string array picks the drawable: emotions[0] gets e1 and
                    // emotions[4] gets e5, so the array order must follow the drawable numbering.
                    bitmap = BitmapFactory.decodeResource(DeviceTool.getResources(), emotionIds.get("e" + (i + 1)), options);
                    bitmapCache.put(emotions[i], bitmap);
                }
            } catch (OutOfMemoryError e) {
            }
        }

        // Returns null for an unknown tag, for a tag whose decode was never reached, or for a null
        // key.
        return bitmapCache.get(key);
    }

    /**
     * Public, but a second call only rewrites the same 65 entries.
     */
    public void initEmotionIds() {

        emotionIds.put("e1", R.drawable.e1);
        emotionIds.put("e2", R.drawable.e2);
        emotionIds.put("e3", R.drawable.e3);
        emotionIds.put("e4", R.drawable.e4);
        emotionIds.put("e5", R.drawable.e5);
        emotionIds.put("e6", R.drawable.e6);
        emotionIds.put("e7", R.drawable.e7);
        emotionIds.put("e8", R.drawable.e8);
        emotionIds.put("e9", R.drawable.e9);
        emotionIds.put("e10", R.drawable.e10);
        emotionIds.put("e11", R.drawable.e11);
        emotionIds.put("e12", R.drawable.e12);
        emotionIds.put("e13", R.drawable.e13);
        emotionIds.put("e14", R.drawable.e14);
        emotionIds.put("e15", R.drawable.e15);
        emotionIds.put("e16", R.drawable.e16);
        emotionIds.put("e17", R.drawable.e17);
        emotionIds.put("e18", R.drawable.e18);
        emotionIds.put("e19", R.drawable.e19);
        emotionIds.put("e20", R.drawable.e20);
        emotionIds.put("e21", R.drawable.e21);
        emotionIds.put("e22", R.drawable.e22);
        emotionIds.put("e23", R.drawable.e23);
        emotionIds.put("e24", R.drawable.e24);
        emotionIds.put("e25", R.drawable.e25);
        emotionIds.put("e26", R.drawable.e26);
        emotionIds.put("e27", R.drawable.e27);
        emotionIds.put("e28", R.drawable.e28);
        emotionIds.put("e29", R.drawable.e29);
        emotionIds.put("e30", R.drawable.e30);
        emotionIds.put("e31", R.drawable.e31);
        emotionIds.put("e32", R.drawable.e32);
        emotionIds.put("e33", R.drawable.e33);
        emotionIds.put("e34", R.drawable.e34);
        emotionIds.put("e35", R.drawable.e35);
        emotionIds.put("e36", R.drawable.e36);
        emotionIds.put("e37", R.drawable.e37);
        emotionIds.put("e38", R.drawable.e38);
        emotionIds.put("e39", R.drawable.e39);
        emotionIds.put("e40", R.drawable.e40);
        emotionIds.put("e41", R.drawable.e41);
        emotionIds.put("e42", R.drawable.e42);
        emotionIds.put("e43", R.drawable.e43);
        emotionIds.put("e44", R.drawable.e44);
        emotionIds.put("e45", R.drawable.e45);
        emotionIds.put("e46", R.drawable.e46);
        emotionIds.put("e47", R.drawable.e47);
        emotionIds.put("e48", R.drawable.e48);
        emotionIds.put("e49", R.drawable.e49);
        emotionIds.put("e50", R.drawable.e50);
        emotionIds.put("e51", R.drawable.e51);
        emotionIds.put("e52", R.drawable.e52);
        emotionIds.put("e53", R.drawable.e53);
        emotionIds.put("e54", R.drawable.e54);
        emotionIds.put("e55", R.drawable.e55);
        emotionIds.put("e56", R.drawable.e56);
        emotionIds.put("e57", R.drawable.e57);
        emotionIds.put("e58", R.drawable.e58);
        emotionIds.put("e59", R.drawable.e59);
        emotionIds.put("e60", R.drawable.e60);
        emotionIds.put("e61", R.drawable.e61);
        emotionIds.put("e62", R.drawable.e62);
        emotionIds.put("e63", R.drawable.e63);
        emotionIds.put("e64", R.drawable.e64);
        emotionIds.put("e65", R.drawable.e65);
    }
}
