/*
 * Loads each library by making a new MJRelinker through createInstance with the stored logger and
 * asking it to load the name with the stored context.
 */
package com.dradenix;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

/**
 * MJLibraryLoader that loads through MJRelinker, logging to the given logger.
 */
public class ReLinkerLoader implements MJLibraryLoader {

  private final Context context;
  private final ReLinker.Logger logger;

  public ReLinkerLoader(Context context, ReLinker.Logger logger) {
    this.context = context;
    this.logger = logger;
  }

  @Override
  public void loadLibrary(String libraryName) {
    MJRelinker.createInstance(logger).loadLibrary(context, libraryName);
  }
}
