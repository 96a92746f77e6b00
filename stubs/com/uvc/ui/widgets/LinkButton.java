// Stand-in for the host framework's widgets LinkButton: the buttons LinkButton with a named icon.
package com.uvc.ui.widgets;

import com.uvc.ui.IconHolder;
import com.uvc.ui.buttons.ButtonStyle;

public class LinkButton extends com.uvc.ui.buttons.LinkButton implements IconHolder {
   public LinkButton(LinkButtonStyle style, int option) {
      super(ButtonStyle.LINK, option);
   }
}
