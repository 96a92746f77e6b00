/*
 * A mutable holder whose constructor copies its nine int arguments into the public fields of the
 * same names, with no checks.
 */
package Invoice;

/**
 * The key of a link between an invoice and another module's item: the link row, this side's module
 * (35 = invoices) and invoice, and the linked item's module type, code and qualifiers.
 */
public class ModuleItemKey {
   public int linkId;
   public int linkFlags;
   public int moduleType;
   public int invoiceId;
   public int type;
   public int code;
   public int invoiceUserCode;
   public int group;
   public int index;

   /**
    * Arguments follow field order exactly. Two swapped ints still compile, so callers must keep
    * that order.
    */
   public ModuleItemKey(int linkId, int linkFlags, int moduleType, int invoiceId, int type, int code, int invoiceUserCode, int group, int index) {
      this.linkId = linkId;
      this.linkFlags = linkFlags;
      this.moduleType = moduleType;
      this.invoiceId = invoiceId;
      this.type = type;
      this.code = code;
      this.invoiceUserCode = invoiceUserCode;
      this.group = group;
      this.index = index;
   }
}
