// Stand-in for the host framework's LimitedLengthDocument: the ui LimitedDocument under another name.
package com.uvc.gui;

public class LimitedLengthDocument extends com.uvc.ui.LimitedDocument {
   public LimitedLengthDocument(int maxLength, boolean flag) {
      super(maxLength, flag);
   }
}
