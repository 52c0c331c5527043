package c.g.a;

import android.graphics.Bitmap;

public interface Transformation {
  /**
   * Transforms the source bitmap.
   */
  Bitmap transform(Bitmap source);

  /**
   * Returns a key identifying this transformation.
   */
  String key();
}
