// Stand-in for the host framework's gui LimitedDocument: the ui LimitedDocument under another name.
package com.uvc.gui;

public class LimitedDocument extends com.uvc.ui.LimitedDocument {
   public LimitedDocument(int maxLength, boolean flag) {
      super(maxLength, flag);
   }
}
