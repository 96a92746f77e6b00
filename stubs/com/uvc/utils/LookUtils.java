// Stand-in for the host framework's look helpers.
package com.uvc.utils;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class LookUtils {
   /** True on a small screen (under 800 pixels high), where rows are drawn tighter. */
   public static boolean isCompact() {
      return !GraphicsEnvironment.isHeadless() && Toolkit.getDefaultToolkit().getScreenSize().height < 800;
   }
}
