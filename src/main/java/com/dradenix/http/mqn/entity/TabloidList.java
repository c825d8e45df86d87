/*
 * Holds a list of Tabloid entries; Tabloid is non-static, so serializing one also serializes its
 * enclosing TabloidList.
 */
package com.dradenix.http.mqn.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TabloidList implements Serializable {

    public ArrayList<Tabloid> list = new ArrayList<>();

    public class Tabloid implements Serializable {
        
        public String name;
        public String icon;
        
        public int id;
        
    }

}
