// Stand-in for the host framework's user preference contract.
package com.uvc.services;

import com.uvc.data.CategoryData;
import com.uvc.utils.PreferenceProperties;

public interface UserPreferenceDataInterface {
   enum StoreType { LOCALSTORE, REMOTESTORE }

   PreferenceProperties getUserProperties(StoreType type);

   /** The user's categories; never null. */
   CategoryData[] getCategoryData(CategoryData.ViewType type);

   boolean isSubscribedUser(String level, boolean refresh, Object unused1, Object unused2);

   /** True when the user may store one more item of the module. */
   boolean checkAvailableSpace(int module, int userCode, boolean unused1, boolean unused2);
}
