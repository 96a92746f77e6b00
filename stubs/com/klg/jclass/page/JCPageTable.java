// Stand-in for the page layout library's table: a grid of cell frames with column widths, margins and borders.
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class JCPageTable {
   final JCDocument document;
   final int columns;
   private final List<JCUnit.Measure> widths;
   final List<JCFrame[]> rows = new ArrayList<>();
   private JCPageTable headers;
   private double topMargin = 2;
   private JCDrawStyle border = JCDrawStyle.BLANK, bottomBorder = border, headerBorder = border;

   /** A table whose columns share the width of the frame it is printed in. */
   public JCPageTable(JCDocument document, int columns) {
      this.document = document;
      this.columns = columns;
      this.widths = null;
   }

   /** A table with the given column widths (scaled down when wider than the frame). */
   public JCPageTable(JCDocument document, List<JCUnit.Measure> widths) {
      this.document = document;
      this.columns = widths.size();
      this.widths = widths;
   }

   public void setDefaultTopMargin(JCUnit.Measure margin) {
      topMargin = margin.points;
   }

   public void setAllBorders(JCDrawStyle style) {
      border = bottomBorder = headerBorder = style;
   }

   public void setBottomBorder(JCDrawStyle style) {
      bottomBorder = style;
   }

   public void setHeaderBorder(JCDrawStyle style) {
      headerBorder = style;
   }

   /** The header rows, printed above the first row, with the same columns. */
   public JCPageTable createHeaders() {
      if (headers == null) {
         headers = widths == null ? new JCPageTable(document, columns) : new JCPageTable(document, widths);
         headers.topMargin = topMargin;
      }
      return headers;
   }

   /** The frame of a cell; rows are added as needed, a column past the last throws EndOfFrameException. */
   public JCFrame getCellFrame(int row, int column) {
      if (column < 0 || column >= columns || row < 0) {
         throw new EndOfFrameException("No cell " + row + "," + column + " in a table of " + columns + " columns");
      }
      while (rows.size() <= row) {
         rows.add(new JCFrame[columns]);
      }
      JCFrame[] cells = rows.get(row);
      if (cells[column] == null) {
         cells[column] = new JCFrame();
      }
      return cells[column];
   }

   /** Rows top to bottom, cells of a row separated by tabs. */
   void text(StringBuilder sb) {
      if (headers != null) {
         headers.text(sb);
      }
      for (JCFrame[] cells : rows) {
         for (int c = 0; c < columns; c++) {
            sb.append(c > 0 ? "\t" : "").append(cells[c] == null ? "" : cells[c].cellText());
         }
         sb.append('\n');
      }
   }

   double[] columnWidths(double available) {
      double[] w = new double[columns];
      double sum = 0;
      for (int c = 0; c < columns; c++) {
         w[c] = widths == null ? available / columns : widths.get(c).points;
         sum += w[c];
      }
      for (int c = 0; sum > available && c < columns; c++) {
         w[c] *= available / sum;
      }
      return w;
   }

   void slices(List<JCDocument.Slice> out, double available) {
      double[] w = columnWidths(available);
      List<JCDocument.Slice> head = new ArrayList<>();
      if (headers != null) {
         headers.rowSlices(head, w, headerBorder);
         out.addAll(head);
      }
      int first = out.size();
      rowSlices(out, w, bottomBorder);
      for (int i = first; i < out.size() && !head.isEmpty(); i++) {
         out.get(i).header = head;
      }
   }

   private void rowSlices(List<JCDocument.Slice> out, double[] w, JCDrawStyle lastBorder) {
      for (int r = 0; r < rows.size(); r++) {
         JCFrame[] cells = rows.get(r);
         List<List<JCDocument.Slice>> content = new ArrayList<>();
         double[] inner = new double[columns];
         double h = topMargin;
         for (int c = 0; c < columns; c++) {
            List<JCDocument.Slice> s = new ArrayList<>();
            content.add(s);
            if (cells[c] != null) {
               JCUnit.Margins m = margins(cells[c]);
               double clip = w[c];
               for (int n = c + 1; n < columns && cells[n] == null; n++) {
                  clip += w[n]; // text may run on over empty cells to its right
               }
               inner[c] = clip - m.left - m.right;
               cells[c].slices(s, w[c] - m.left - m.right);
               double ch = m.top + m.bottom;
               for (JCDocument.Slice x : s) {
                  ch += x.h;
               }
               h = Math.max(h, ch);
            }
         }
         double height = h;
         JCDrawStyle under = r == rows.size() - 1 ? lastBorder : null;
         out.add(new JCDocument.Slice(height, (g, x, y) -> {
            double cx = x;
            for (int c = 0; c < columns; c++) {
               if (cells[c] != null) {
                  JCUnit.Margins m = margins(cells[c]);
                  Graphics2D cg = (Graphics2D) g.create();
                  cg.clip(new Rectangle2D.Double(cx + m.left, y, inner[c], height));
                  double cy = y + m.top;
                  for (JCDocument.Slice s : content.get(c)) {
                     if (s.painter != null) {
                        s.painter.paint(cg, cx + m.left, cy);
                     }
                     cy += s.h;
                  }
                  cg.dispose();
               }
               if (border.width > 0) {
                  line(g, border, new Rectangle2D.Double(cx, y, w[c], height));
               }
               cx += w[c];
            }
            if (under != null && under.width > 0) {
               line(g, under, new Line2D.Double(x, y + height, cx, y + height));
            }
         }));
      }
   }

   private JCUnit.Margins margins(JCFrame cell) {
      return cell.margins != null ? cell.margins : new JCUnit.Margins(topMargin, 2, 1, 2);
   }

   private static void line(Graphics2D g, JCDrawStyle style, java.awt.Shape shape) {
      g.setColor(style.color);
      g.setStroke(new BasicStroke((float) style.width));
      g.draw(shape);
   }
}
