// Stand-in for the host framework's date field: a text field holding a date in the short date format.
package com.uvc.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shows and parses dates with DateFormat.SHORT of the default locale. A date set by code comes
 * back unchanged (time of day included) until the user edits the text.
 */
public class DateField extends JPanel {
   private final JTextField textField = new JTextField(10);
   private Calendar value;
   private boolean allowEmpty;

   public DateField() {
      super(new BorderLayout());
      add(textField, BorderLayout.CENTER);
   }

   private static DateFormat format() {
      DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
      format.setLenient(false);
      return format;
   }

   public void setAllowEmpty(boolean allowEmpty) {
      this.allowEmpty = allowEmpty;
   }

   /** null empties the field. */
   public void setCalendar(Calendar calendar) {
      value = calendar == null ? null : (Calendar) calendar.clone();
      textField.setText(value == null ? "" : format().format(value.getTime()));
   }

   public void setDate(Date date) {
      Calendar calendar = null;
      if (date != null) {
         calendar = Calendar.getInstance();
         calendar.setTime(date);
      }
      setCalendar(calendar);
   }

   /** The date shown, or null when the text is empty or not a date. */
   public Calendar getCalendar() {
      String text = textField.getText().trim();
      if (text.isEmpty()) {
         return null;
      }
      if (value != null && text.equals(format().format(value.getTime()))) {
         return (Calendar) value.clone();
      }
      ParsePosition pos = new ParsePosition(0);
      Date date = format().parse(text, pos);
      if (date == null || pos.getIndex() != text.length()) {
         return null;
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      return calendar;
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      textField.setEnabled(enabled);
   }

   /**
    * False, after showing the tab holding page (when given), focusing the field and naming
    * fieldName in a warning, when the text is not a date or is empty while empty is not allowed.
    * The module always asks for the warning and the focus (showMessage and focus are true).
    */
   public boolean validateDate(boolean emptyOk, boolean showMessage, boolean focus, String fieldName, JTabbedPane tabs,
         JPanel page) {
      String text = textField.getText().trim();
      if (text.isEmpty() ? emptyOk || allowEmpty : getCalendar() != null) {
         return true;
      }
      if (tabs != null && page != null) {
         for (int i = 0; i < tabs.getTabCount(); i++) {
            Component tab = tabs.getComponentAt(i);
            if (tab == page || SwingUtilities.isDescendingFrom(page, tab)) {
               tabs.setSelectedIndex(i);
            }
         }
      }
      textField.requestFocusInWindow();
      String example = format().format(new Date());
      OptionDialog.showMessage(this, fieldName + ": \"" + text + "\" is not a valid date (example: " + example + ").", fieldName,
            JOptionPane.WARNING_MESSAGE, true);
      return false;
   }
}
