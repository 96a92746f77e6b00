// Stand-in for the host framework's result set: rows read with moveNext(), columns 0-based.
package com.uvc.database;

import java.math.BigDecimal;
import java.util.Date;

/** Getters throw an unchecked exception for a missing row or column or a wrong type. */
public interface ResultSetInterface {
   boolean moveNext();

   void close();

   /** The column as an int (the server's long is 32 bits here); null reads as 0. */
   int getLong(int column);

   short getShort(int column);

   String getString(int column);

   /** As getString, with "" for null. */
   String getStringNoNull(int column);

   BigDecimal getDecimal(int column);

   Date getDate(int column);

   float getFloat(int column);

   byte[] getBlob(int column);
}
