// Stand-in for the host framework's busy pane: a glass pane that dims the window, shows a label and blocks input.
package com.uvc.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class BusyPane {
   /** With progress, an endless progress bar shows under the label. */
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
      JLabel text = new JLabel(label == null || label.isEmpty() ? "Busy..." : label);
      text.setName("busyLabel");
      box.add(text);
      if (progress) {
         JProgressBar bar = new JProgressBar();
         bar.setIndeterminate(true);
         box.add(bar);
      }
      pane.add(box);
      // A listener makes the glass pane take the clicks meant for the window below.
      pane.addMouseListener(new MouseAdapter() {
      });
      return pane;
   }
}
