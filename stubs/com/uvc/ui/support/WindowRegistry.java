// Stand-in for the host framework's window registry: a module's open detail windows and their saved bounds.
package com.uvc.ui.support;

import com.uvc.services.WindowInterface;
import com.uvc.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class WindowRegistry {
   private final String key;
   private final List<WindowInterface> windows = new ArrayList<>();
   private PreferenceProperties properties;
   private Rectangle savedBounds;

   /** key names the saved bounds ("x,y,width,height"); the module opens its windows without cascade (false). */
   public WindowRegistry(String key, boolean cascade) {
      this.key = key;
   }

   /** Reads the saved bounds; they are written back here when a window closes. */
   public void loadPositions(PreferenceProperties properties) {
      this.properties = properties;
      String[] parts = properties.getValue(null, this.key, "").split(",");
      this.savedBounds = null;
      if (parts.length == 4) {
         try {
            this.savedBounds = new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
         } catch (NumberFormatException e) {
            this.savedBounds = null;
         }
      }
   }

   /** The bounds a new window takes, or null when none were saved. */
   public synchronized Rectangle getWindowBounds(WindowInterface window) {
      return this.savedBounds == null ? null : new Rectangle(this.savedBounds);
   }

   public synchronized void add(WindowInterface window) {
      if (!this.windows.contains(window)) {
         this.windows.add(window);
      }
   }

   /** Unregisters the window and keeps its last bounds as the saved position. */
   public synchronized void windowClosed(WindowInterface window, Rectangle bounds) {
      this.windows.remove(window);
      if (bounds != null && bounds.width > 0 && bounds.height > 0) {
         this.savedBounds = new Rectangle(bounds);
         this.properties.setValue(null, this.key, bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
      }
   }

   /** A copy of the open windows, so callers may close them while iterating. */
   public synchronized List<WindowInterface> getWindows() {
      return new ArrayList<>(this.windows);
   }

   public void applyOrientation(ComponentOrientation orientation) {
      for (WindowInterface window : this.getWindows()) {
         if (window instanceof Component) {
            ((Component)window).applyComponentOrientation(orientation);
         }
      }
   }
}
