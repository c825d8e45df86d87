/*
 * Holds vector tile metadata. The top-level strings describe bounds, center, zoom range and
 * format, and the nested classes mirror layer and attribute statistics. @Keep stops shrinking from
 * renaming the classes and fields, so names such as vector_layers stay as written.
 */
package com.dradenix.mjweather.shorttimedetail.model;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class RadarVectorData {

    public String description;
    public String bounds;
    public String format;
    public String version;
    public String minzoom;
    public String maxzoom;
    public String json;
    public String type;
    public String center;

    /**
     * These are inner rather than static classes, so each instance is tied to an enclosing
     * RadarVectorData.
     */
    @Keep
    public class TileJson {
        public List<VectorLayer> vector_layers;
        public TileStats tilestats;
    }

    @Keep
    public class VectorLayer {

        public String id;
        public String description;
        public Map<String, String> fields;
        public double maxzoom;
        public double minzoom;
    }

    @Keep
    public class TileStats {

        public int layerCount;
        public List<Layer> layers;
    }

    @Keep
    public class Layer {
        public String layer;
        public long count;
        public String geometry;
        public int attributeCount;
        public List<Attribute> attributes;
    }

    @Keep
    public class Attribute {
        public String attribute;
        public int count;
        public String type;
        public double min;
        public double max;
        public List values;
    }
}
