// Stand-in for the host's address book record: a contact with its billing, shipping and other address.
package data.model;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;

/** Every String is "" when unknown, never null, and all four parts always exist. */
public class ApplicationRecord {
   protected final AbstractApplication application;
   public final Contact contact = new Contact();
   public final Address billingInfo = new Address();
   public final Address shippingInfo = new Address();
   public final Address otherInfo = new Address();

   public ApplicationRecord(AbstractApplication application) {
      this.application = application;
   }

   /**
    * Reads a GV_SelectContact_320 row from column first on: first name, last name, company,
    * customer number, phone format, then the billing, shipping and other address (9 columns each).
    */
   public boolean readFromResultSet(ResultSetInterface rs, int first) {
      try {
         int col = first;
         contact.firstName = rs.getStringNoNull(col++);
         contact.lastName = rs.getStringNoNull(col++);
         contact.companyName = rs.getStringNoNull(col++);
         contact.customerNumber = rs.getStringNoNull(col++);
         int phoneFormat = rs.getLong(col++);
         for (Address address : new Address[] {billingInfo, shippingInfo, otherInfo}) {
            address.address1 = rs.getStringNoNull(col++);
            address.address2 = rs.getStringNoNull(col++);
            address.city = rs.getStringNoNull(col++);
            address.province = rs.getStringNoNull(col++);
            address.country = rs.getStringNoNull(col++);
            address.postalCode = rs.getStringNoNull(col++);
            address.email = rs.getStringNoNull(col++);
            address.secondaryEmail = rs.getStringNoNull(col++);
            address.phone = rs.getStringNoNull(col++);
            address.phoneFormat = phoneFormat;
         }
         return true;
      } catch (RuntimeException e) {
         return false;
      }
   }

   public static class Contact {
      public String firstName = "";
      public String lastName = "";
      public String companyName = "";
      public String customerNumber = "";
   }

   public static class Address {
      public String address1 = "";
      public String address2 = "";
      public String city = "";
      public String province = "";
      public String country = "";
      public String postalCode = "";
      public String email = "";
      public String secondaryEmail = "";
      public String phone = "";
      /** 0 = the user's default format, otherwise format index + 1. */
      public int phoneFormat;

      /** The printable address: street lines, "city, province  postal code", country. */
      public String formatAddress(Object unused) {
         StringBuilder text = new StringBuilder();
         String place = (city + (city.isEmpty() || province.isEmpty() ? "" : ", ") + province
               + (postalCode.isEmpty() ? "" : "  " + postalCode)).trim();
         for (String line : new String[] {address1, address2, place, country}) {
            if (!line.isEmpty()) {
               text.append(text.length() > 0 ? "\n" : "").append(line);
            }
         }
         return text.toString();
      }
   }
}
