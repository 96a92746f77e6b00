// Stand-in for the host framework's busy pane: a glass pane that dims the window, shows a label and takes the mouse clicks.
package com.uvc.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BusyPane {
   /** The module asks for no progress bar (progress is false); none is drawn. */
   public static JComponent create(String label, boolean progress) {
      JPanel pane = new JPanel(new GridBagLayout()) {
         @Override
         protected void paintComponent(Graphics g) {
            g.setColor(new Color(255, 255, 255, 140));
            g.fillRect(0, 0, getWidth(), getHeight());
         }
      };
      pane.setOpaque(false);
      JPanel box = new JPanel();
      box.setBorder(BorderFactory.createEmptyBorder(8, 16, 8, 16));
      box.add(new JLabel(label));
      pane.add(box);
      // A listener makes the glass pane take the clicks meant for the window below.
      pane.addMouseListener(new MouseAdapter() {
      });
      return pane;
   }
}
