/*
 * An empty class with no fields or methods.
 */
package com.dradenix.pbf.decode.geojson;

public class LatLon {

}
