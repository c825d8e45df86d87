/*
 * Subclasses androidx FileProvider without overrides, inheriting all of its behaviour.
 */
package com.dradenix.mjad;

import androidx.core.content.FileProvider;

public class TouTiaoFileProvider
  extends FileProvider
{}
