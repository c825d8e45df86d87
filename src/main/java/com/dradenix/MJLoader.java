/*
 * Process-wide static slot for an MJLibraryLoader. getLibraryLoader returns null until
 * setLibraryLoader runs, and each later set replaces the held loader.
 */
package com.dradenix;

import androidx.annotation.Nullable;

public class MJLoader {

  private static MJLibraryLoader libraryLoader;

  @Nullable
  public static MJLibraryLoader getLibraryLoader() {
    return libraryLoader;
  }

  public static void setLibraryLoader(MJLibraryLoader libraryLoader) {
    MJLoader.libraryLoader = libraryLoader;
  }
}
