/*
 * Carries a user's allergy feedback for one city and position; each body-part string holds one
 * flag per checkbox.
 */
package com.dradenix.http.allergy.bean;

/**
 * How the user feels: level 1 (fine) to 4 (severe), and per body part a string of '0'/'1'
 * flags in checkbox order.
 */
public class AllergyFeedBean {
    public long cityId;
    public int level;
    public String head;
    public String eye;
    public String nose;
    public String throat;
    public String skin;
    public double latitude;
    public double longitude;
}
