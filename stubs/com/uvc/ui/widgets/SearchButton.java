// Stand-in for the host framework's search button: sends "FindAction" to its owner.
package com.uvc.ui.widgets;

import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionListener;
import javax.swing.JButton;

public class SearchButton extends JButton {
   public SearchButton(ActionListener owner) {
      super(LocaleUtils.getString("Resources/LocaleInfo", "Search"));
      setActionCommand("FindAction");
      addActionListener(owner);
   }
}
