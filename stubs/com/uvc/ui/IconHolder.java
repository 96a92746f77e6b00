// Stand-in for the host framework's IconHolder: a component whose icon is chosen by name.
package com.uvc.ui;

public interface IconHolder {
   void setIconName(String name);
}
