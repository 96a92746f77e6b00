// Stand-in for the host's custom fields: one labelled text field per template in a panel; values kept as one '\r'-separated string.
package shared;

import java.awt.BorderLayout;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class CustomFieldsManager {
   private final JTabbedPane tabs;
   private final JPanel panel;
   private final ArrayList<JTextField> fields = new ArrayList<>();
   private String initialValues = "";

   public CustomFieldsManager(JTabbedPane tabs, JPanel panel) {
      this.tabs = tabs;
      this.panel = panel;
   }

   public void removeFields() {
      panel.removeAll();
      fields.clear();
      initialValues = "";
      tabs.revalidate();
   }

   /** One row per template (its text is the label), filled from values in the same order. */
   public void addFields(String[] templates, String values) {
      String[] v = values == null ? new String[0] : values.split("\r", -1);
      for (String t : templates) {
         JTextField field = new JTextField(fields.size() < v.length ? v[fields.size()] : "", 20);
         JPanel row = new JPanel(new BorderLayout(6, 0));
         row.add(new JLabel(t), BorderLayout.WEST);
         row.add(field, BorderLayout.CENTER);
         panel.add(row);
         fields.add(field);
      }
      initialValues = getFieldValues();
      tabs.revalidate();
   }

   public String getFieldValues() {
      ArrayList<String> v = new ArrayList<>();
      for (JTextField f : fields) {
         v.add(f.getText());
      }
      return String.join("\r", v);
   }

   public boolean isChanged() {
      return !getFieldValues().equals(initialValues);
   }
}
