// Stand-in for the host framework's contract of a module that opens its items for other modules.
package com.uvc.module;

import com.uvc.data.ModuleItemData;

public interface ModuleItemHandlerInterface {
   /** True when the handler took the item. */
   boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable saveRunnable);
}
