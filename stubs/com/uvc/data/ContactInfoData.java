// Stand-in for the host framework's contact reference: an address book contact (code, owner, name).
package com.uvc.data;

public class ContactInfoData {
   private final int code;
   private final int userCode;
   private final String name;

   public ContactInfoData(int code, int userCode, String name) {
      this.code = code;
      this.userCode = userCode;
      this.name = name == null ? "" : name;
   }

   public int getCode() {
      return code;
   }

   public int getUserCode() {
      return userCode;
   }

   public String getName() {
      return name;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ContactInfoData && ((ContactInfoData) o).code == code && ((ContactInfoData) o).userCode == userCode;
   }

   @Override
   public int hashCode() {
      return code * 31 + userCode;
   }

   @Override
   public String toString() {
      return name;
   }
}
