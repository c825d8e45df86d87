/*
 * Sets up a file processor that matches .png, .jpg, .jpeg and .bmp names in any letter case and
 * passes .etc1 as the output suffix.
 */
package com.dradenix.dorsaren.util;

public class ETC1Compressor {
    static class ETC1FileProcessor extends FileProcessor {
        ETC1FileProcessor() {
            addSuffixes(".png");
            addSuffixes(".jpg");
            addSuffixes(".jpeg");
            addSuffixes(".bmp");
            setOutputSuffix(".etc1");
        }
    }
}
