/*
 * The class is public, but its constructor and fields are package-private, so only Invoice code
 * creates and reads tax types. rate keeps whatever scale the caller passed.
 */
package Invoice;

import java.math.BigDecimal;

/**
 * One company tax type; the constructor stores each argument as given.
 */
public class TaxType {
  int code;
  String name;
  String region;
  String subRegion;
  String description;
  BigDecimal rate;
  
  TaxType(int code, String name, String region, String subRegion, String description, BigDecimal rate)
  {
    this.code = code;
    this.name = name;
    this.region = region;
    this.subRegion = subRegion;
    this.description = description;
    this.rate = rate;
  }
}
