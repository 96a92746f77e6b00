// Stand-in for the host framework's user entry (user lists, owner combos); sorts by its shown name.
package com.uvc.data;

public class UserInfoData implements Comparable<UserInfoData>, Cloneable {
   private final int userCode;
   private String name;
   private final String fullName;
   private int accessType;

   /** code, screenName, icon, status, email and flags are not kept: nothing reads them. */
   public UserInfoData(int code, int userCode, String name, String fullName, String screenName, Object icon, int status, String email, int accessType, int flags) {
      this.userCode = userCode;
      this.name = name;
      this.fullName = fullName;
      this.accessType = accessType;
   }

   public int getUserCode() {
      return this.userCode;
   }

   /** Low four bits 2 means full access. */
   public int getAccessType() {
      return this.accessType;
   }

   public void setAccessType(int accessType) {
      this.accessType = accessType;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getFullName() {
      return this.fullName;
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public int compareTo(UserInfoData other) {
      return String.valueOf(this.name).compareToIgnoreCase(String.valueOf(other.name));
   }

   @Override
   public String toString() {
      return this.name;
   }
}
