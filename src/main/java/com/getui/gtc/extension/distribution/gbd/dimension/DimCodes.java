/*
 * Defines dimension codes as string constants. Each code joins a shared root prefix, a stage
 * prefix and a two-part numeric suffix. Fields in an interface are implicitly public, static and
 * final. Every piece is a literal or another constant, so each result is a compile-time constant.
 */
package com.getui.gtc.extension.distribution.gbd.dimension;

public interface DimCodes {

    /**
     * This is the start of every code below. Because the codes are compile-time constants, classes
     * that read them keep inlined copies, so changing this value means recompiling those classes.
     */
    String rootPrefix = "dim-2-";

    interface DimStage {

        /**
         * Evaluates to "dim-2-1-"; every DimStage code starts with it.
         */
        String dimPrefix = rootPrefix + "1-";

        /**
         * Field names mirror the suffix. For example, dimCode1_1_1 is "dim-2-1-" + "1-1", giving
         * "dim-2-1-1-1".
         */
        String dimCode1_1_1 = dimPrefix + "1-1";
        String dimCode1_1_3 = dimPrefix + "1-3";
        String dimCode1_1_4 = dimPrefix + "1-4";

        String dimCode1_2_1 = dimPrefix + "2-1";
        String dimCode1_2_3 = dimPrefix + "2-3";
        String dimCode1_2_4 = dimPrefix + "2-4";

        String dimCode1_3_1 = dimPrefix + "3-1";
        String dimCode1_3_2 = dimPrefix + "3-2";

        String dimCode1_4_1 = dimPrefix + "4-1";

        String dimCode1_5_1 = dimPrefix + "5-1";

        String dimCode1_6_1 = dimPrefix + "6-1";
        String dimCode1_6_3 = dimPrefix + "6-3";
        String dimCode1_6_4 = dimPrefix + "6-4";

        String dimCode1_7_1 = dimPrefix + "7-1";

        String dimCode1_8_1 = dimPrefix + "8-1";

        String dimCode1_9_1 = dimPrefix + "9-1";

        /**
         * Multi-digit groups keep their full number, so this yields "dim-2-1-10-1".
         */
        String dimCode1_10_1 = dimPrefix + "10-1";

        String dimCode1_11_1 = dimPrefix + "11-1";

        String dimCode1_12_1 = dimPrefix + "12-1";

        String dimCode1_13_1 = dimPrefix + "13-1";

        String dimCode1_14_1 = dimPrefix + "14-1";

        String dimCode1_15_1 = dimPrefix + "15-1";

        String dimCode1_16_1 = dimPrefix + "16-1";
        String dimCode1_16_2 = dimPrefix + "16-2";

        String dimCode1_17_1 = dimPrefix + "17-1";
        String dimCode1_17_2 = dimPrefix + "17-2";
        String dimCode1_17_3 = dimPrefix + "17-3";
        String dimCode1_17_4 = dimPrefix + "17-4";

        String dimCode1_18_1 = dimPrefix + "18-1";
        String dimCode1_18_2 = dimPrefix + "18-2";
        String dimCode1_18_3 = dimPrefix + "18-3";
        String dimCode1_18_4 = dimPrefix + "18-4";

        String dimCode1_19_1 = dimPrefix + "19-1";
        String dimCode1_19_2 = dimPrefix + "19-2";

        String dimCode1_21_1 = dimPrefix + "21-1";
        String dimCode1_21_2 = dimPrefix + "21-2";
        String dimCode1_21_3 = dimPrefix + "21-3";
        String dimCode1_21_4 = dimPrefix + "21-4";
        String dimCode1_21_5 = dimPrefix + "21-5";

        String dimCode1_22_1 = dimPrefix + "22-1";

    }
}
