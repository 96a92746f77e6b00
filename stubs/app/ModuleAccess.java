// Stand-in for the host's module access entry: a user and the access type granted (low four bits 2 = full).
package app;

public class ModuleAccess {
   public final int userCode;
   public final int accessType;

   /** details is not kept: nothing reads it. */
   public ModuleAccess(int userCode, int accessType, Object details) {
      this.userCode = userCode;
      this.accessType = accessType;
   }
}
