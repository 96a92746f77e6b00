// Stand-in for the host's session context: the application object seen by the tree model.
package com.uvc;

import com.uvc.core.AbstractApplication;
import com.uvc.services.GlobalPoolInterface;

import java.io.File;

public abstract class SessionContext extends AbstractApplication {
   protected SessionContext(GlobalPoolInterface pool, File settingsFolder) {
      super(pool, settingsFolder);
   }
}
