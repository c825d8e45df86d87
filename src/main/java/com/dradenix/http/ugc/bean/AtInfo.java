/*
 * Holds a mentioned user's sns id and nickname, with an optional face bitmap. Custom serialization
 * writes only the two strings' values, so a deserialized copy always has a null bitmap.
 */
package com.dradenix.http.ugc.bean;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AtInfo implements Serializable {
  public String snsId;
  public String nick;
  public Bitmap bitmap;

  public AtInfo(String id, String nickname) {
    this.snsId = id;
    this.nick = nickname;
  }

  public AtInfo(String id, String nickname, Bitmap faceBitmap) {
    this.snsId = id;
    this.nick = nickname;
    this.bitmap = faceBitmap;
  }

  /**
   * Writes the bitmap field as null, since Bitmap cannot be serialized.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    ObjectOutputStream.PutField fields = out.putFields();
    fields.put("snsId", snsId);
    fields.put("nick", nick);
    // The names passed to put must match declared field names exactly, or PutField throws
    // IllegalArgumentException. Renaming a field means updating these strings too.
    fields.put("bitmap", null);
    out.writeFields();
  }
}
