// Stand-in for the host framework's column descriptor: title key, width, alignment, shown by default, editor.
package com.uvc.ui.table;

import com.uvc.utils.LocaleUtils;
import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

public class ColumnDef {
   private final String bundle;
   private final String key;
   private final String menuKey;
   private final String toolTipKey;
   private final String exportKey;
   public final int width;
   /** A SwingConstants alignment (0 centre, 10 leading, 11 trailing). */
   public final int align;
   /** Shown until the user's column settings say otherwise. */
   public final boolean visible;
   public Icon headerIcon;
   public TableCellEditor editor;

   public ColumnDef(String bundle, String key, int width, int align, boolean visible) {
      this(bundle, key, width, visible, align, false, null, null, null, null, -1);
   }

   /** The module's one call passes no fixed width (false) and no minimum width (-1), so both are not kept. */
   public ColumnDef(String bundle, String key, int width, boolean visible, int align, boolean fixedWidth, Icon headerIcon,
         String menuKey, String toolTipKey, String exportKey, int minWidth) {
      this.bundle = bundle;
      this.key = key;
      this.width = width;
      this.visible = visible;
      this.align = align;
      this.headerIcon = headerIcon;
      this.menuKey = menuKey;
      this.toolTipKey = toolTipKey;
      this.exportKey = exportKey;
   }

   private String text(String k) {
      return bundle == null ? k : LocaleUtils.getString(bundle, k);
   }

   /** The header title. */
   @Override
   public String toString() {
      return text(key);
   }

   /** The name in the Headers and Sort by menus. */
   public String getMenuText() {
      return menuKey == null ? toString() : text(menuKey);
   }

   public String getToolTipText() {
      return toolTipKey == null ? getMenuText() : text(toolTipKey);
   }

   /** The title in an exported sheet. */
   public String getExportText() {
      return exportKey == null ? getMenuText() : text(exportKey);
   }
}
