/*
 * Provides fixed-capacity object pools built on the androidx Pools.Pool interface: a plain
 * array-backed stack and a subclass that locks around each call.
 */
package com.dradenix.pbf.decode.mvt;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

public final class DecoderPools {
  // Prevent construction
  private DecoderPools() {
  }


  /**
   * A stack of at most maxPoolSize objects. acquire pops the most recently released object, or
   * returns null when the stack is empty. release pushes and returns false, keeping nothing, when
   * the stack is full.
   */
  public static class SimplePool<T> implements Pools.Pool<T> {
    private Object[] items;

    private int size;

    public SimplePool(int maxPoolSize) {
      items = new Object[maxPoolSize];
    }

    public T acquire() {
      if (size > 0) {
        final int lastPooledIndex = size - 1;
        T instance = (T) items[lastPooledIndex];
        items[lastPooledIndex] = null;
        size--;
        return instance;
      }
      return null;
    }

    public boolean release(@NonNull T instance) {
      if (size < items.length) {
        items[size] = instance;
        size++;
        return true;
      }
      return false;
    }
  }

  /**
   * Runs both operations under a private lock, so threads sharing one pool never interleave
   * updates to size and items.
   */
  public static class SynchronizedPool<T> extends SimplePool<T> {
    private Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
      super(maxPoolSize);
    }

    @Override
    public T acquire() {
      synchronized (lock) {
        return super.acquire();
      }
    }

    @Override
    public boolean release(@NonNull T instance) {
      synchronized (lock) {
        return super.release(instance);
      }
    }
  }

}
