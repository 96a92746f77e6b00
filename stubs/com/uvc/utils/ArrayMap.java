// Stand-in for the host framework's small map: keys and values in two parallel lists.
package com.uvc.utils;

import java.util.ArrayList;
import java.util.List;

public class ArrayMap {
   private final List<Object> keys = new ArrayList<>();
   private final List<Object> values = new ArrayList<>();

   public synchronized Object put(Object key, Object value) {
      int index = this.keys.indexOf(key);
      if (index >= 0) {
         return this.values.set(index, value);
      }
      this.keys.add(key);
      this.values.add(value);
      return null;
   }

   public synchronized Object get(Object key) {
      int index = this.keys.indexOf(key);
      return index >= 0 ? this.values.get(index) : null;
   }

   public synchronized Object remove(Object key) {
      int index = this.keys.indexOf(key);
      if (index < 0) {
         return null;
      }
      this.keys.remove(index);
      return this.values.remove(index);
   }
}
