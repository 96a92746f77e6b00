// Stand-in for the host framework's database record base: field names, dirty fields, insert SQL parts.
package com.uvc.database;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDatabaseObject {
   private final String[] fieldNames;
   private final Set<String> dirtyFields = new HashSet<>();

   protected AbstractDatabaseObject(String[] fieldNames) {
      this.fieldNames = fieldNames;
   }

   public int getNumFields() {
      return fieldNames.length;
   }

   /** Names that are not fields of this record are ignored. */
   public void setFieldDirty(String name, boolean dirty) {
      if (!Arrays.asList(fieldNames).contains(name)) {
         return;
      }
      if (dirty) {
         dirtyFields.add(name);
      } else {
         dirtyFields.remove(name);
      }
   }

   /** The field names joined by commas, for an INSERT column list. */
   public String buildAddQueryFieldNames() {
      return String.join(",", fieldNames);
   }

   /** One parameter marker per field, for an INSERT value list: the values go as parameters, not literals. */
   public String buildAddQueryFieldValues() {
      return String.join(",", Collections.nCopies(fieldNames.length, "?"));
   }
}
