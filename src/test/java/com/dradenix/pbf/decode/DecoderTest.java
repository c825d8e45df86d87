/*
 * Builds a tiny vector tile by hand in protocol buffer wire format and checks what Decoder makes
 * of it. tile() nests a feature and a value inside one layer and that layer inside the tile, using
 * field() for length-delimited fields and varintField() for varints. The tests cover the feature's
 * level tag and corner coordinates, the layer's extent written either before or after the
 * features, and a tag whose key index has no matching key, which makes decode() return null.
 */
package com.dradenix.pbf.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dradenix.pbf.decode.geojson.GeoJson;
import com.dradenix.pbf.decode.geojson.PolygonGeometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The radar's rain areas come as Mapbox vector tiles; Decoder turns them into GeoJson polygons.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    /** A square over the tile's top-left quarter: move to 0,0, lines to 2048,0 2048,2048 0,2048, close. */
    private static final int[] SQUARE = {9, 0, 0, 26, 4096, 0, 0, 4096, 4095, 0, 15};

    @Test
    public void decodesRainPolygonWithItsLevel() {
        List<GeoJson> tiles = new Decoder(tile(true, 0, SQUARE), 0, 0, 0).decode();

        com.dradenix.pbf.decode.geojson.Feature feature = tiles.get(0).features.get(0);
        // The level property comes from the value message's varint field 4 set to 2 in tile().
        assertEquals(2L, ((Number) feature.properties.get("level")).longValue());
        float[] ring = ((PolygonGeometry) feature.geometry).exteriorRing;
        // lon, lat pairs: the tile's corner, then the tile's centre is lon 0, lat 0
        assertEquals(-180f, ring[0], 0.01f);
        assertEquals(85.05f, ring[1], 0.01f);
        assertEquals(0f, ring[4], 0.01f);
        assertEquals(0f, ring[5], 0.01f);
    }

    @Test
    public void decodesTileWithItsExtentAfterTheFeatures() {
        // The same centre point comes out only if the layer's extent is used for scaling even when
        // it appears after the feature.
        List<GeoJson> tiles = new Decoder(tile(false, 0, SQUARE), 0, 0, 0).decode();

        float[] ring = ((PolygonGeometry) tiles.get(0).features.get(0).geometry).exteriorRing;
        assertEquals(0f, ring[4], 0.01f);
        assertEquals(0f, ring[5], 0.01f);
    }

    @Test
    public void rejectsFeatureWithTagOutsideTheKeys() {
        // The layer has one key ("level") at index 0, so key index 5 points past the keys and the
        // whole decode returns null.
        assertNull(new Decoder(tile(true, 5, SQUARE), 0, 0, 0).decode());
    }

    /** One layer with one polygon tagged level = 2; the extent (4096) before or after the feature. */
    private static byte[] tile(boolean extentFirst, int keyIndex, int[] geometry) {
        ByteArrayOutputStream feature = new ByteArrayOutputStream();
        // Tags are pairs of key index and value index; the value index is always 0 here.
        field(feature, 2, packed(keyIndex, 0));
        // Feature field 3 is set to 3, the type the decoder reads as a polygon, as the cast in the
        // tests shows.
        varintField(feature, 3, 3);
        field(feature, 4, packed(geometry));
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        varintField(value, 4, 2);
        ByteArrayOutputStream layer = new ByteArrayOutputStream();
        field(layer, 1, "radar".getBytes(StandardCharsets.UTF_8));
        if (extentFirst) {
            varintField(layer, 5, 4096);
        }
        field(layer, 2, feature.toByteArray());
        field(layer, 3, "level".getBytes(StandardCharsets.UTF_8));
        field(layer, 4, value.toByteArray());
        if (!extentFirst) {
            varintField(layer, 5, 4096);
        }
        ByteArrayOutputStream tile = new ByteArrayOutputStream();
        // The layer is written as field 3 of the tile, the only field the tile has.
        field(tile, 3, layer.toByteArray());
        return tile.toByteArray();
    }

    private static byte[] packed(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int v : values) {
            varint(out, v);
        }
        return out.toByteArray();
    }

    private static void field(ByteArrayOutputStream out, int number, byte[] bytes) {
        // A field key is the field number shifted left by 3 and combined with wire type 2,
        // length-delimited; for field 3 that gives 3 << 3 | 2 = 26.
        varint(out, number << 3 | 2);
        varint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void varintField(ByteArrayOutputStream out, int number, long value) {
        // Wire type 0, varint, leaves the low three bits clear: field 5 gives key 40.
        varint(out, number << 3);
        varint(out, value);
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        // Writes 7 bits at a time, low bits first, setting the top bit on every byte but the last;
        // 4096 becomes 0x80 then 0x20. The unsigned shift keeps a negative value from looping
        // forever.
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
