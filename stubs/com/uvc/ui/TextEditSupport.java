// Stand-in for the host framework's text edit support type (the module passes null).
package com.uvc.ui;

public interface TextEditSupport {
}
