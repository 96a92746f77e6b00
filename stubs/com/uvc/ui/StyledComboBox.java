// Stand-in for the host framework's styled combo box: a WideComboBox (its popup may be wider than the box).
package com.uvc.ui;

public class StyledComboBox extends WideComboBox {
}
