/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.dradenix.mjad;

import androidx.core.content.FileProvider;

public class GDTFileProvider extends FileProvider {
}
