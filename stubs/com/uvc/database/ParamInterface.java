// Stand-in for the host framework's procedure parameters: values set by 0-based index.
package com.uvc.database;

import java.math.BigDecimal;
import java.util.Date;

public interface ParamInterface {
   void setParamValue(int index, int value);

   void setParamValue(int index, short value);

   void setParamValue(int index, float value);

   void setParamValue(int index, String value);

   void setParamValue(int index, BigDecimal value);

   void setParamValue(int index, Date value, boolean unused);
}
