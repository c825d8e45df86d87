/*
 * Turns one tile's protobuf bytes into GeoJson lists, one per layer, by passing them with the tile
 * column, row and zoom to MapboxVectorTile.
 */
package com.dradenix.pbf.decode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.pbf.decode.geojson.GeoJson;
import com.dradenix.pbf.decode.mvt.MapboxVectorTile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okio.Okio;

public class Decoder {

  public static class TileNum {
  }

  private InputStream inputStream = null;
  private byte[] data = null;

  private final int tileX, tileY, zoom;

  public Decoder(@NonNull byte[] data,int x, int y, int zoom) {
    this.data = data;
    this.tileX = x;
    this.tileY = y;
    this.zoom = zoom;
  }


  /**
   * Reads the stream to its end through Okio; on IOException it prints the trace and returns null.
   */
  @Nullable
  private byte[] readBytes(@NonNull InputStream inputStream) {
    byte[] bytes = null;
    try {
      bytes =  Okio.buffer(Okio.source(inputStream)).readByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bytes;
  }


  /**
   * Reads the stream only when no byte array was given; input of 10 bytes or fewer, or a failed
   * parse, gives null.
   */
  @Nullable
  public List<GeoJson> decode() {
    byte[] data = this.data;

    if (null == this.data) {
      data = readBytes(inputStream);
    }

    if (data == null || data.length <= 10) {
      return null;
    }

    final MapboxVectorTile tile = new MapboxVectorTile(data, tileX, tileY, zoom);
    if (tile.parse()) {
      return tile.toGeoJson();
    }
    return null;
  }


}
