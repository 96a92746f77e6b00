package Invoice;

import java.math.BigDecimal;

/**
 * Holds one item's fields; the constructor stores each argument as given.
 */
public class InvoiceItem {
  int id;
  String title;
  String code;
  String reference;
  String note;
  BigDecimal amount;
  
  InvoiceItem(int id, String title, String code, String reference, String note, BigDecimal amount)
  {
    this.id = id;
    this.title = title;
    this.code = code;
    this.reference = reference;
    this.note = note;
    this.amount = amount;
  }
}
