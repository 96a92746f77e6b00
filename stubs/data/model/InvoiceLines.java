// Stand-in for the host's invoice lines record sent with GV_Invoice_Trx_800: it adds no fields.
package data.model;

import com.uvc.database.ParamInterface;

public class InvoiceLines {
   /** The invoice's code; 0 for a new invoice. */
   public int id;

   public InvoiceLines(int id) {
      this.id = id;
   }

   public int getNumFields() {
      return 0;
   }

   /** Sends nothing: the lines are saved one by one with GV_InvoiceItem_900. */
   public void setParamValues(ParamInterface params, int index) {
   }
}
