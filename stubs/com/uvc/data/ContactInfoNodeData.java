// Stand-in for the host framework's contact detail node: one part of a contact's address (e.g. its country).
package com.uvc.data;

public class ContactInfoNodeData {
   /** B = billing (business) address, H = shipping (home) address. */
   public enum ContactInfoNodeType {BCOUNTRY, BPROVINCE, HCOUNTRY, HPROVINCE}

   private final String name;

   public ContactInfoNodeData(String name) {
      this.name = name == null ? "" : name;
   }

   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return name;
   }
}
