/*
 * Implements ReLinker's library loader with plain System.loadLibrary and System.load, maps between
 * short and file names, and reports the device ABIs from Build.
 */
package com.dradenix;

import android.annotation.SuppressLint;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Loads native libraries through System, as ReLinker's own loader does.
 */
public class MJSystemLibraryLoader implements ReLinker.LibraryLoader {

  @SuppressLint("UnsafeDynamicallyLoadedCode")
  @Override
  public void loadLibrary(String libraryName) {
    System.loadLibrary(libraryName);
  }

  @SuppressLint("UnsafeDynamicallyLoadedCode")
  @Override
  public void loadPath(String libraryPath) {
    System.load(libraryPath);
  }

  @Override
  public String mapLibraryName(String libraryName) {
    // "foo" gives "libfoo.so"; a name already in that form is kept.
    if (libraryName.startsWith("lib") && libraryName.endsWith(".so")) {
      return libraryName;
    }
    return System.mapLibraryName(libraryName);
  }

  /**
   * Expects the form mapLibraryName makes: it drops the first three and last three characters, and
   * a name shorter than six characters throws.
   */
  @Override
  public String unmapLibraryName(String mappedLibraryName) {
    // "libfoo.so" gives "foo".
    return mappedLibraryName.substring(3, mappedLibraryName.length() - 3);
  }

  @Override
  public String[] supportedAbis() {
    // The ABIs are listed in the device's order of preference.
    return Build.SUPPORTED_ABIS;
  }
}
