/*
 * Loads a native library by name, and MJLoader holds the loader in use.
 */
package com.dradenix;

public interface MJLibraryLoader {

  void loadLibrary(String libraryName);
}
