package com.dradenix.earcut;

public class NativeEarCut {
    // Loads the 'earcut' native library when the class is initialized.
    static {
        System.loadLibrary("earcut");
    }

    /**
     * Implemented natively; calling it needs the 'earcut' library loaded by the static block
     * above.
     */
    public static native int[] earcut(float[] vertices, int[] holeIndices);
}
