/*
 * Parses vector-tile protobuf bytes into layers, then converts them to GeoJson lists, one per
 * layer. parse must run before toGeoJson. It walks the top-level layer messages and reads each
 * layer's keys, values, extent and features. It then decodes every feature's command stream into
 * projected vertices stored on that feature. toGeoJson turns each feature's tag pairs into named
 * properties and groups its vertices into point, line or polygon shapes by feature type. The
 * layers list is the only state the two methods share.
 */
package com.dradenix.pbf.decode.mvt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.pbf.decode.geojson.GeoJson;
import com.dradenix.pbf.decode.geojson.LineStringGeometry;
import com.dradenix.pbf.decode.geojson.MultiLineStringGeometry;
import com.dradenix.pbf.decode.geojson.MultiPointGeometry;
import com.dradenix.pbf.decode.geojson.MultiPolygonGeometry;
import com.dradenix.pbf.decode.geojson.PointGeometry;
import com.dradenix.pbf.decode.geojson.PolygonGeometry;
import com.dradenix.pbf.decode.mvt.entity.Feature;
import com.dradenix.pbf.decode.mvt.entity.Layer;
import com.dradenix.pbf.decode.mvt.entity.LonLat;
import com.dradenix.pbf.decode.mvt.entity.Value;
import com.dradenix.pbf.decode.reader.DataView;
import com.dradenix.pbf.decode.reader.PbfReader;

import java.util.ArrayList;
import java.util.List;

public class  MapboxVectorTile {

  /**
   * parse fills this list and toGeoJson reads it; before parse runs, toGeoJson returns an empty
   * list.
   */
  private final List<Layer> layers;

  private final byte[] data;

  /**
   * Tile column, row and zoom; parse uses them to place tile-local coordinates on the world grid.
   */
  private final int tileX, tileY, zoom;

  public MapboxVectorTile(@NonNull byte[] data,int x,int y,int zoom) {
    this.data = data;
    this.layers = new ArrayList<Layer>();
    this.tileX = x;
    this.tileY = y;
    this.zoom = zoom;
  }


  /**
   * Inverse spherical Mercator: it reads globalX and globalY as positions on a 2^zoom grid and
   * writes degrees, latitude to index 0 and longitude to index 1. Example at zoom 32: globalX =
   * globalY = 2^31 is the grid centre, giving longitude 2^31*360/2^32 - 180 = 0 and latitude
   * atan(sinh(0)) = 0.
   */
  private void projectToLatLon(long globalX, long globalY, int zoom, float[] outputLatLng) {
    double n = 1L << zoom;
    double lon = globalX * 360.0 / n - 180.0;
    double lat = Math.atan(Math.sinh(Math.PI * (1 - 2 * globalY / n)));
    outputLatLng[0] = (float) (lat * 180.0 / Math.PI);
    outputLatLng[1] = (float) lon;
  }

  /**
   * Clears earlier layers so it can be rerun. A layer without its extent (field 5) takes the
   * default of 4096.
   */
  public boolean parse() {

    layers.clear();

    // Decode the feature from protobuf binary.
    final PbfReader pbReader = new PbfReader(data);

    // Only top-level field 3 is read as a layer; any other field is skipped.
    while (pbReader.nextField()) {
      if (pbReader.getFieldNumber() == 3) {
        // is layer
        final PbfReader subReader = pbReader.readMessage();

        final Layer layer = new Layer();
        // Holds the raw command arrays in step with layer.features, so entry f belongs to feature
        // f.
        final List<int[]> geometries = new ArrayList<int[]>();

        while (subReader.nextField()) {
          switch (subReader.getFieldNumber()) {
            case 1:  // name
              subReader.readString();  // Read and ignore the name.
              break;

            case 2:  // feature
              final PbfReader featureReader = subReader.readMessage();
              final Feature feature = new Feature();
              int[] geometry = null;

              while (featureReader.nextField()) {
                switch (featureReader.getFieldNumber()) {
                  case 1:  // id
                    featureReader.readUint64();
                    break;
                  case 2:  // tags
                    DataView tags = featureReader.readSubView();
                    // Counts the packed varints first, so the array has exactly one slot per value
                    // before readPackedInt32s fills it.
                    int[] tagValues = new int[featureReader.countVarints(tags)];

                    featureReader.readPackedInt32s(tags, tagValues);
                    // Tags come in pairs: an index into layer.keys followed by an index into
                    // layer.values; toGeoJson resolves them.
                    feature.tags = tagValues;
                    break;
                  case 3:  // type
                    feature.type = featureReader.readInt32();
                    break;
                  case 4:  // geometry
                    DataView geometryView = featureReader.readSubView();
                    geometry = new int[featureReader.countVarints(geometryView)];

                    featureReader.readPackedInt32s(geometryView, geometry);
                    break;
                  default:
                    featureReader.skipField();
                    break;
                }
              }

              // Added even when the feature had no geometry field (entry null), so both lists keep
              // the same length and order.
              geometries.add(geometry);

              layer.features.add(feature);

              break;
            case 3:  // keys
              // Keys keep their message order because tag indices refer to positions in this list.
              layer.keys.add(subReader.readString());
              break;

            case 4:
              final PbfReader valueReader = subReader.readMessage();
              final Value value = new Value();
              while (valueReader.nextField()) {
                // Each field overwrites type with its own code, so if one value message carries
                // several fields, the last one read decides.
                switch (valueReader.getFieldNumber()) {
                  case 1:  // string
                    value.type = 1;
                    value.stringValue = valueReader.readString();
                    break;
                  case 2:  // float
                    value.type = 2;
                    value.numberValue = valueReader.readFloat();
                    break;
                  case 3:  // double
                    value.type = 3;
                    value.numberValue = valueReader.readDouble();
                    break;
                  case 4:  // int
                    value.type = 4;
                    value.numberValue = valueReader.readInt64();
                    break;
                  case 5:  // uint
                    value.type = 5;
                    value.numberValue = valueReader.readUint64();
                    break;
                  case 6:  // sint
                    value.type = 6;
                    long raw = valueReader.readVarint64();
                    // Zigzag decoding maps even raw values to non-negative numbers and odd ones to
                    // negative: raw 4 gives 2 ^ 0 = 2, and raw 3 gives 1 ^ -1 = -2.
                    value.numberValue = (raw >>> 1) ^ -(raw & 1);
                    break;
                  case 7:  // bool
                    value.type = 7;
                    value.boolValue = valueReader.readBool();
                    break;
                  default:
                    valueReader.skipField();
                    break;
                }
              }
              layer.values.add(value);
              break;

            case 5:
              // Field 5 is stored in version; the default after the loop and the coordinate
              // scaling below both use it as the layer's extent.
              layer.version = subReader.readUint32();
              break;

            case 15:
              subReader.readUint32();  // Read and ignore.
              break;

            default:
              subReader.skipField();
              break;
          }
        }

        if (layer.version == 0) {
          layer.version = 4096;
        }
        for (int f = 0; f < layer.features.size(); f++) {
          final Feature feature = layer.features.get(f);
          final int[] geometry = geometries.get(f);
          if(null !=geometry){
            // Cursors start at zero for each feature, then accumulate every zigzag delta, so each
            // vertex is relative to the one before it across all commands of the feature.
            long cursorX = 0, cursorY = 0;

            float[] lonlat = new float[2];
            for(int i = 0; i < geometry.length; i++) {
              // 读取第一个command,xxxxx xxx,高5位是参数(Param)的数量，低3位是命令(Command)的ID
              int command = geometry[i];

              // Example: 9 gives id 9 & 7 = 1 (MoveTo) with count 9 >> 3 = 1 pair; 18 gives id 2
              // (LineTo) with 2 pairs.
              int id = command & 0x7;
              int count = command >> 3;

              switch (id) {
                case 1:  // MoveTo
                case 2:  // LineTo
                  // version divides the tile span below; geometry is decoded after the whole
                  // layer, so field 5 may appear anywhere in it.
                  for (int j = 0; j < count; ++j) {
                    // Each pair needs two more entries after i. If the array runs short, the
                    // remaining pairs of this command are dropped and the outer loop goes on.
                    if (i + 2 >= geometry.length) {
                      break;
                    }
                    cursorX += PbfReader.decodeZigZag(geometry[++i]);
                    cursorY += PbfReader.decodeZigZag(geometry[++i]);

                    // World position in 2^32 units. The tile's left edge is tileX shifted left by
                    // 32 - zoom, and one tile unit is 2^(32-zoom)/extent, divided as integers
                    // before the multiply. At zoom 14 with extent 4096 that unit is 2^18/4096 =
                    // 64, so cursorX 10 adds 640. projectToLatLon then gets zoom 32 to match.
                    long x = (tileX * 1L << (32 - zoom)) + (1L << (32 - zoom)) / layer.version * cursorX;
                    long y = (tileY * 1L << (32 - zoom)) + (1L << (32 - zoom)) / layer.version * cursorY;

                    lonlat[0] = lonlat[1] = 0.0f;
                    projectToLatLon(x,y, 32, lonlat);

                    // toGeoJson later reads command, lon, lat, x and y from each vertex.
                    LonLat vertex = new LonLat((byte) id, lonlat[1], lonlat[0], cursorX, cursorY);
                    feature.points.add(vertex);
                  }
                  break;
                // ClosePath and any unknown id each add one zero vertex carrying the id; they
                // consume no parameters, whatever the count.
                case 7:  // ClosePath
                default:
                  { LonLat vertex = new LonLat((byte) id, 0.0f, 0.0f, 0, 0); feature.points.add(vertex); }

              }
            }
          }
        }

        // Builds reverse lookups from each key and each value to its position, once the lists are
        // complete.
        for (int i = 0; i < layer.keys.size(); i++) {
          layer.keyIndex.put(layer.keys.get(i), i);
        }

        for (int i = 0; i < layer.values.size(); i++) {
          layer.valueIndex.put(layer.values.get(i), i);
        }
        // Layers are appended in message order, and toGeoJson keeps that order in its output.
        layers.add(layer);

      } else {
        pbReader.skipField();
      }
    }
    return true;
  }

  /**
   * 转为GeoJson 结构
   */
  @Nullable
  public List<GeoJson> toGeoJson() {
    List<GeoJson> list = new ArrayList<>();
    for (Layer layer : this.layers) {
      GeoJson geoJson = new GeoJson();

      for (Feature feature : layer.features) {
        com.dradenix.pbf.decode.geojson.Feature f = new com.dradenix.pbf.decode.geojson.Feature();

        // options
        for (int index = 0; index + 1 < feature.tags.length; index += 2) {

          // A tag index outside keys, or outside values below, makes the whole call return null
          // and discards layers already converted.
          if (feature.tags[index] < 0 || feature.tags[index] >= layer.keys.size()) {
            String error = "Error: out of bounds feature key (" +
                feature.tags[index] + " in " + layer.keys.size() + ")\n";

            return null;
          }

          if (feature.tags[index + 1] < 0 || feature.tags[index + 1] >= layer.values.size()) {
            String error = "Error: out of bounds feature value (" +
                feature.tags[index + 1] + " in " + layer.values.size() + ")\n";

            return null;
          }

          String key = layer.keys.get(feature.tags[index]);
          Value value = layer.values.get(feature.tags[index + 1]);

          // Every numeric kind goes in as the same numberValue; a type code not listed here makes
          // the whole call return null.
          switch (value.type) {
            case 8:  // null
              f.properties.put(key,"null");
              break;
            case 7:  // bool
              f.properties.put(key,value.boolValue);
              break;
            case 3:  // double
            case 4:  // int
            case 2:  // float
            case 6:  // sint
            case 5:  // uint
              f.properties.put(key,value.numberValue);
              break;
            case 1:  // string
              f.properties.put(key,value.stringValue);
              break;
            default:
              return null;
          }
        }

        List<LonLat> points = feature.points;
        // differentiate between Point, MultiPoint, LineString, MultiLineString, Polygon, MultiPolygon
        if (feature.type == 1) {
          // A single vertex becomes a Point; zero or several vertices become a MultiPoint with one
          // Point per vertex.
          if (points.size() == 1) {
            f.geometry = new PointGeometry(points.get(0).lon,points.get(0).lat);

          } else {
            MultiPointGeometry multiPointGeometry = new MultiPointGeometry();
            f.geometry = multiPointGeometry;

            multiPointGeometry.points = new PointGeometry[points.size()];
            for (int i = 0; i < points.size(); i++) {
              multiPointGeometry.points[i] = new PointGeometry(points.get(i).lon,points.get(i).lat);
            }
          }
        } else if (feature.type == 2) {
          // Each MoveTo vertex starts a separate line, so the count of MoveTo vertices is the
          // number of lines.
          int components = 0;

          LineStringGeometry LineStringGeometry;
          for (int j = 0; j < points.size(); j++) {
            if (points.get(j).command == 1) {
              components++;
            }
          }

          // With fewer than two MoveTo vertices, every vertex goes into one LineString, two floats
          // per vertex.
          if (components < 2) {
            LineStringGeometry = new LineStringGeometry();
            f.geometry = LineStringGeometry;

            LineStringGeometry.coordinates = new float[points.size() * 2];
            int index = 0;
            for (int i = 0; i < points.size(); i++) {
              LineStringGeometry.coordinates[index++] = points.get(i).lon;
              LineStringGeometry.coordinates[index++] = points.get(i).lat;
            }
          } else {
            // Slot 0 already holds the first line, so later lines fill from slot 1.
            int j = 1;

            MultiLineStringGeometry MultiLineStringGeometry = new MultiLineStringGeometry();
            f.geometry = MultiLineStringGeometry;

            LineStringGeometry = new LineStringGeometry();
            MultiLineStringGeometry.lineStrings = new LineStringGeometry[components];
            MultiLineStringGeometry.lineStrings[0] = LineStringGeometry;

            boolean first = true;
            int index = 0;
            for (int i = 0; i < points.size(); i++) {
              if (points.get(i).command == 1) { // move to
                // the MoveTo point plus the points up to the next MoveTo
                int x = 1;
                // Counts the MoveTo vertex plus those before the next MoveTo: for M L L M L the
                // first line gets 3 vertices (6 floats) and the second gets 2.
                for (int k = i + 1; k < points.size() && (points.get(k).command != 1); k++) {
                  x++;
                }

                // The first MoveTo sizes the line already in slot 0; each later MoveTo allocates a
                // new line and restarts index.
                if (first) {
                  LineStringGeometry.coordinates = new float[x * 2];
                  first = false;
                } else {
                  LineStringGeometry = new LineStringGeometry();
                  LineStringGeometry.coordinates = new float[x * 2];
                  MultiLineStringGeometry.lineStrings[j] = LineStringGeometry;
                  j++;
                  index = 0;
                }
              }

              // Coordinates are still null only when the first vertex is not a MoveTo; the whole
              // call then returns null.
              if (LineStringGeometry.coordinates == null) {
                return null;
              }
              LineStringGeometry.coordinates[index++] = points.get(i).lon;
              LineStringGeometry.coordinates[index++] = points.get(i).lat;
            }
          }

        } else if (feature.type == 3) {

          //输入： Ring
          //输出： Polygon, MultiPolygon
          List<List<LonLat>> rings = new ArrayList<>();
          List<Double> areas = new ArrayList<>();

          for (int i = 0; i < points.size(); i++) {
            // Start a new Ring
            if (points.get(i).command == 1) {
              // A MoveTo starts a new ring; vertices before the first MoveTo belong to no ring and
              // are dropped.
              List<LonLat> ring = new ArrayList<>();
              rings.add(ring);
              areas.add(0.0);
            }

            // Add the point to current ring
            if (rings.size()-1 >= 0) {
              // ClosePath appends the ring's first vertex again, so a closed ring ends where it
              // began.
              if (points.get(i).command == 7) {
                rings.get(rings.size()-1).add(rings.get(rings.size()-1).get(0));
              } else {
                rings.get(rings.size()-1).add(points.get(i));
              }
            }

            if (i+1 >= points.size() || points.get(i+1).command == 1) {
              // end of ring
              if (points.get(i).command != 7) {
                String error = "Ring does not end with closepath (ends with " + points.get(i).command + ")\n";
              }
            }
          }

          int polygonCount = 0;
          // 大于0，顺时针，小于0逆时针
          for (int j = 0; j < rings.size(); j++) {
            for (int i = 0; i < rings.get(j).size(); i++) {
              if (rings.get(j).get(i).command != 7) {
                // Shoelace sum over tile-local x and y, halved below. For the square
                // (0,0),(10,0),(10,10),(0,10),(0,0) the terms are 0, 100, 100, 0, plus 0 for the
                // wrap from the repeated start, so area = 200 / 2 = 100.
                areas.set(j, areas.get(j) +
                    (double) rings.get(j).get(i).x * rings.get(j).get(((i + 1) % rings.get(j).size())).y
                    - (double) rings.get(j).get(i).y * rings.get(j).get(((i + 1) % rings.get(j).size())).x);
              }
            }
            areas.set(j, areas.get(j) / 2.0);

            // the first ring and every ring with non-negative area start a polygon
            if (areas.get(j) >= 0 || j == 0) {
              polygonCount++;
            }
          }
          // No rings, meaning no MoveTo vertex, makes the whole call return null.
          if (rings.isEmpty()) {
            return null;
          }
          // ringStatus is 0 before any ring is written and 1 while the current ring is an outer
          // ring. It becomes 2 after a ring's coordinates are copied, which makes the next
          // negative ring a hole.
          int ringStatus = 0;
          PolygonGeometry polygon = new PolygonGeometry();
          MultiPolygonGeometry MultiPolygon = null;

          // More than one polygon start gives a MultiPolygon whose slots fill in ring order.
          // Example: areas 100, -20, 50 give two polygons: ring 0 with hole ring 1, then ring 2.
          if (polygonCount > 1) {
            MultiPolygon = new MultiPolygonGeometry();
            f.geometry = MultiPolygon;
            MultiPolygon.polygons = new PolygonGeometry[polygonCount];
            MultiPolygon.polygons[0] = polygon;

          } else {
            f.geometry = polygon;

          }

          // Ring 0 is always the first polygon's outer ring, whatever the sign of its area.
          polygon.exteriorRing = new float[rings.get(0).size() * 2];
          float[] coordinates = polygon.exteriorRing;

          int index = 0;
          int polygonIndex = 0;

          for (int j = 0; j < rings.size(); j++) {
            // figure out which
            // is exterior ring

            if (j == 0) {
              double firstArea = areas.get(j);
              int clockwise = firstArea < 0.0 ? -1 : firstArea == 0.0 ? 0 : 1;
            }

            if (areas.get(j) >= 0) {

              // A non-negative ring after the first opens the next MultiPolygon slot with its own
              // outer ring. MultiPolygon is set here, because such a ring raised polygonCount
              // above 1.
              if (ringStatus != 0 && MultiPolygon != null) {
                polygonIndex++;

                polygon = new PolygonGeometry();
                MultiPolygon.polygons[polygonIndex] = polygon;

                polygon.exteriorRing = new float[rings.get(j).size() * 2];
                coordinates = polygon.exteriorRing;

                index = 0;
              }

              ringStatus = 1;

            }

            // interior ring
            if (ringStatus == 2) {
              // interior ring
              coordinates = new float[rings.get(j).size() * 2];

              // interiorRings stays null until the polygon gets its first hole.
              if (polygon.interiorRings == null) {
                polygon.interiorRings = new ArrayList<>();
              }
              polygon.interiorRings.add(coordinates);

              index = 0;
            }

            // Writes two floats per ring vertex; the repeated closing vertex is copied too, so
            // each ring array ends at its start point.
            for (int i = 0; i < rings.get(j).size(); i++) {
              if (rings.get(j).get(i).command != 7) {
                coordinates[index++] = rings.get(j).get(i).lon;
                coordinates[index++] = rings.get(j).get(i).lat;
              } else {
                coordinates[index++] = rings.get(j).get(0).lon;
                coordinates[index++] = rings.get(j).get(0).lat;
              }
            }

            ringStatus = 2;
          }
        }

        // Every feature is added; a type other than 1, 2 or 3 leaves its geometry null.
        geoJson.features.add(f);

      } // for features

      list.add(geoJson);
    } // for layers

    return list;
  }

}
