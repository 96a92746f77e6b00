// Stand-in for the host framework's database record base: field names, dirty fields, insert SQL parts.
package com.uvc.database;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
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

   /**
    * The SQL literals of the fields, in name order. Field "UserCode" is the subclass's public
    * field userCode; a missing field gives NULL.
    */
   public String buildAddQueryFieldValues() {
      StringBuilder values = new StringBuilder();
      for (String name : fieldNames) {
         if (values.length() > 0) {
            values.append(',');
         }
         Object value = null;
         try {
            value = getClass().getField(Character.toLowerCase(name.charAt(0)) + name.substring(1)).get(this);
         } catch (ReflectiveOperationException e) {
            // no such field: NULL
         }
         if (value == null) {
            values.append("NULL");
         } else if (value instanceof Number) {
            values.append(value);
         } else if (value instanceof Date) {
            values.append("TIMESTAMP '").append(new Timestamp(((Date)value).getTime())).append('\'');
         } else {
            values.append('\'').append(value.toString().replace("'", "''")).append('\'');
         }
      }
      return values.toString();
   }
}
