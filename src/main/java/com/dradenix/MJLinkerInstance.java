/*
 * ReLinker instance that loads through MJSystemLibraryLoader and uses ApkLibraryInstaller to take
 * libraries from the APK.
 */
package com.dradenix;

import com.getkeepsafe.relinker.ApkLibraryInstaller;
import com.getkeepsafe.relinker.ReLinkerInstance;

public class MJLinkerInstance extends ReLinkerInstance {

  public MJLinkerInstance() {
    super(new MJSystemLibraryLoader(), new ApkLibraryInstaller());
  }

}
