/*
 * Creates an MJLinkerInstance with the given logger attached, ready to load native libraries.
 */
package com.dradenix;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;

public class MJRelinker {

  public static ReLinkerInstance createInstance(ReLinker.Logger logger) {
    final ReLinkerInstance instance = new MJLinkerInstance();
    instance.log(logger);
    return instance;
  }

}
