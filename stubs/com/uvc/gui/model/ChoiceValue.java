// Stand-in for the host framework's choice cell value: the value behind a shown choice.
package com.uvc.gui.model;

public class ChoiceValue {
   public Object value;
}
