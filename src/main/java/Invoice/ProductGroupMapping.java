/*
 * Holds one mapping's four ints as given. Nothing checks that parentCode and childCode differ or
 * that quantity is positive.
 */
package Invoice;

/**
 * One component of a group product: the group (parentCode) holds quantity units of childCode.
 */
class ProductGroupMapping {
   int code;
   int parentCode;
   int quantity;
   int childCode;

   ProductGroupMapping(int code, int parentCode, int quantity, int childCode) {
      this.code = code;
      this.parentCode = parentCode;
      this.quantity = quantity;
      this.childCode = childCode;
   }
}
