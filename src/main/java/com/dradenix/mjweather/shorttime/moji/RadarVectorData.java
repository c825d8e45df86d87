/*
 * Plain data holders for vector tile metadata. @Keep keeps public field names such as
 * vector_layers as they stand, so code shrinking does not rename them.
 */
package com.dradenix.mjweather.shorttime.moji;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class RadarVectorData {
    /**
     * Statistics for one attribute of a layer: value count, numeric range, type and the values
     * list.
     */
    @Keep
    public class Attribute {
        public String attribute;
        public int count;
        public double min;
        public double max;
        public String type;
        public List values;

    }

    @Keep
    public class Layer {
        public int attributeCount;
        public String geometry;
        public String layer;
        public long count;
        public List<Attribute> attributes;
    }

    /**
     * Per-tile statistics: the number of layers and each layer's attribute statistics.
     */
    @Keep
    public class TileStats {
        public int layerCount;
        public List<Layer> layers;
    }

    @Keep
    public class VectorLayer {
        public double minzoom;
        public String description;
        public Map<String, String> fields;
        public double maxzoom;
        public String id;
    }

    @Keep
    public class TileJson {
        public TileStats tilestats;
        public List<VectorLayer> vector_layers;
    }

    /**
     * All top-level metadata is stored as strings, including the zoom bounds, while VectorLayer
     * stores its zooms as doubles.
     */
    public String type;
    public String description;
    public String center;
    public String json;
    public String version;
    public String bounds;
    public String maxzoom;
    public String minzoom;
    public String format;
}
