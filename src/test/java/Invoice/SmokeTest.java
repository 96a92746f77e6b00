package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SmokeTest extends HostTestBase {
   @Test
   void newInvoiceOpensAnEditor() throws Exception {
      click(null, "New Invoice");
      assertEquals(1, editors().size());
   }
}
