// Stand-in for the host framework's window menu: lists the open detail windows.
package com.uvc.services;

import java.awt.Component;

public interface WindowMenuInterface {
   Component getWindowMenu();
}
