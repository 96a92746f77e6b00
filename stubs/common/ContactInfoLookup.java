// Stand-in for the host's contact link reader: parses an invoice's contact links (see shared.ContactInfoLookup.toLinkString).
package common;

import com.uvc.data.ContactInfoData;
import java.util.ArrayList;

public class ContactInfoLookup {
   /** The contacts of a "codes\ruserCodes\rnames" link string (lists split on ';'); never null. */
   public static ContactInfoData[] getContacts(String links) {
      ArrayList<ContactInfoData> list = new ArrayList<>();
      String[] f = links == null ? new String[0] : links.split("\r", -1);
      if (f.length >= 3 && !f[0].isEmpty()) {
         String[] codes = f[0].split(";");
         String[] users = f[1].split(";");
         String[] names = f[2].split(";", -1);
         for (int i = 0; i < codes.length; i++) {
            try {
               list.add(new ContactInfoData(Integer.parseInt(codes[i].trim()), i < users.length ? Integer.parseInt(users[i].trim()) : 0,
                     i < names.length ? names[i] : ""));
            } catch (NumberFormatException e) {
               // a damaged entry is skipped
            }
         }
      }
      return list.toArray(new ContactInfoData[0]);
   }
}
