// Stand-in for the host framework's application contract: the module and panel kinds it names.
package com.uvc.core;

public interface ApplicationInterface {
   enum ModuleType { INVOICE, CONTACT }

   enum PluggablePanelType { INVOICEFRAME }
}
