// Stand-in for the host's user preferences (shared layer): busy label and custom field templates.
package shared;

import com.uvc.core.AbstractApplication;

import java.io.File;

public abstract class UserPreferenceData extends common.UserPreferenceData {
   /** Text shown while a save is busy. */
   public String label = "Please wait...";

   protected UserPreferenceData(AbstractApplication application, File folder) {
      super(application, folder);
   }

   /** The module's custom field templates: none, custom fields stay hidden for the unpaid account. */
   public String[] getModuleCustomFieldsTemplates(int module, int userCode) {
      return null;
   }
}
