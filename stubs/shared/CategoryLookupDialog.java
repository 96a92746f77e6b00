// Stand-in for the host's category chooser: the user's categories as check boxes for one or more items, and adding new ones.
package shared;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.data.CategoryData.ViewType;
import com.uvc.services.GlobalPoolInterface;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.function.Predicate;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CategoryLookupDialog extends JDialog {
   /** Test hook: when set, showDialog shows nothing and hands the dialog to it; true means OK. */
   public static Predicate<CategoryLookupDialog> autoAnswer;

   private final AbstractApplication application;
   private final GlobalPoolInterface pool;
   private final String[] original;
   private final ArrayList<JCheckBox> boxes = new ArrayList<>();
   private final ArrayList<Boolean> initial = new ArrayList<>();
   private final JPanel list = new JPanel();
   private final JTextField newField = new JTextField(12);
   private boolean accepted;

   /** selected holds the category links (comma-separated) of each item; null entries are skipped. */
   public CategoryLookupDialog(Frame owner, boolean modal, ViewType view, String[] selected, AbstractApplication application) {
      super(owner, "Categories", modal);
      this.application = application;
      pool = application.getGlobalPool();
      original = selected == null ? new String[0] : selected.clone();
      list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
      for (CategoryData c : CategoryData.load(pool, pool.getUserIDCode())) {
         addBox(c.name);
      }
      for (String links : original) {
         for (String name : links == null ? new String[0] : links.split(",")) {
            addBox(name);
         }
      }
      JButton add = new JButton("Add");
      add.addActionListener(e -> {
         addNewCategory(newField.getText());
         newField.setText("");
      });
      JButton ok = new JButton("OK");
      ok.addActionListener(e -> {
         accepted = true;
         dispose();
      });
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(e -> dispose());
      JPanel south = new JPanel(new BorderLayout());
      JPanel addPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      addPanel.add(newField);
      addPanel.add(add);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(ok);
      buttons.add(cancel);
      south.add(addPanel, BorderLayout.NORTH);
      south.add(buttons, BorderLayout.SOUTH);
      add(new JScrollPane(list), BorderLayout.CENTER);
      add(south, BorderLayout.SOUTH);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(320, 380);
   }

   /** Adds a box for name unless one exists; it starts checked when any item has the category. */
   private JCheckBox addBox(String name) {
      name = name.trim();
      for (JCheckBox box : boxes) {
         if (box.getText().equalsIgnoreCase(name)) {
            return box;
         }
      }
      boolean has = false;
      for (String links : original) {
         has |= contains(links, name);
      }
      JCheckBox box = new JCheckBox(name, has);
      if (!name.isEmpty()) {
         boxes.add(box);
         initial.add(has);
         list.add(box);
         list.revalidate();
      }
      return box;
   }

   /** Checks (or unchecks) the named category; an unknown name gets a box first. */
   public void setChecked(String name, boolean checked) {
      addBox(name).setSelected(checked);
   }

   /** Adds the category to the user's categories (unless it exists) and checks it. */
   public void addNewCategory(String name) {
      if (name == null || name.trim().isEmpty()) {
         return;
      }
      name = name.trim();
      CategoryData[] known = CategoryData.load(pool, pool.getUserIDCode());
      if (CategoryData.getCategoriesFromString(known, name, true).length == 0) {
         try (PreparedStatement ps = pool.getConnection().prepareStatement("INSERT INTO categories (user_code, name, icon) VALUES (?, ?, ?)")) {
            ps.setInt(1, pool.getUserIDCode());
            ps.setString(2, name);
            ps.setInt(3, known.length + 1);
            ps.executeUpdate();
         } catch (Exception e) {
            e.printStackTrace();
         }
         // as the host does when the categories change: the modules reload them
         if (application.getUserPreferenceData() instanceof app.UserPreferenceData) {
            app.UserPreferenceData prefs = (app.UserPreferenceData)application.getUserPreferenceData();
            prefs.reloadCategories();
            prefs.firePreferencesChanged();
         }
      }
      setChecked(name, true);
   }

   /** Each item's category links with the boxes the user changed applied; null items stay null. */
   public String[] getCategories() {
      String[] out = new String[original.length];
      for (int i = 0; i < out.length; i++) {
         out[i] = original[i];
         for (int b = 0; out[i] != null && b < boxes.size(); b++) {
            boolean on = boxes.get(b).isSelected();
            if (on != initial.get(b)) {
               out[i] = on ? addCategory(out[i], boxes.get(b).getText()) : removeCategory(out[i], boxes.get(b).getText());
            }
         }
      }
      return out;
   }

   /** The first item's new category links, or null when no box was changed. */
   public String getSelectedCategories() {
      for (int b = 0; b < boxes.size(); b++) {
         if (boxes.get(b).isSelected() != initial.get(b)) {
            return original.length > 0 ? getCategories()[0] : null;
         }
      }
      return null;
   }

   public boolean isAccepted() {
      return accepted;
   }

   public boolean isConfirmed() {
      return accepted;
   }

   /** Shows the dialog over glass; onClose runs on the event thread once it is closed (OK or not). */
   public void showDialog(JRootPane glass, Runnable onClose, boolean unused) {
      if (autoAnswer != null) {
         accepted = autoAnswer.test(this);
         dispose();
         onClose.run();
         return;
      }
      ContactInfoLookup.showModal(this, glass, onClose);
   }

   private static boolean contains(String links, String cat) {
      for (String s : links == null ? new String[0] : links.split(",")) {
         if (s.trim().equalsIgnoreCase(cat.trim())) {
            return true;
         }
      }
      return false;
   }

   /** links (comma-separated) with cat appended unless already there. */
   public static String addCategory(String links, String cat) {
      links = links == null ? "" : links.trim();
      if (cat == null || cat.trim().isEmpty() || contains(links, cat)) {
         return links;
      }
      return links.isEmpty() ? cat.trim() : links + "," + cat.trim();
   }

   /** links (comma-separated) without cat; "" when none remain. */
   public static String removeCategory(String links, String cat) {
      ArrayList<String> kept = new ArrayList<>();
      for (String s : links == null ? new String[0] : links.split(",")) {
         if (!s.trim().isEmpty() && (cat == null || !s.trim().equalsIgnoreCase(cat.trim()))) {
            kept.add(s.trim());
         }
      }
      return String.join(",", kept);
   }
}
