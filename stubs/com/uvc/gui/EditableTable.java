// Stand-in for the host framework's editable table: the JTable the cell editors belong to.
package com.uvc.gui;

import javax.swing.JTable;

public class EditableTable extends JTable {
}
