// Stand-in for the page layout library's frame: a column of text lines (and, for the body, tables) it can lay out and draw.
package com.klg.jclass.page;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;

public class JCFrame {
   static final FontRenderContext FRC = new FontRenderContext(null, true, true);

   /** Line, JCPageTable, or Double (a paragraph gap in points). */
   final List<Object> items = new ArrayList<>();
   JCUnit.Margins margins;
   private Line open;

   static class Run {
      final JCTextStyle style;
      final String text;
      final ImageIcon icon;
      final double w, h;

      Run(JCTextStyle style, String text, ImageIcon icon, double w, double h) {
         this.style = style;
         this.text = text;
         this.icon = icon;
         this.w = w;
         this.h = h;
      }
   }

   static class Line {
      final List<Run> runs = new ArrayList<>();
      final JCTextStyle style;

      Line(JCTextStyle style) {
         this.style = style == null ? JCTextStyle.NORMAL : style;
      }
   }

   /** Appends text to the current line; a '\n' in the text starts a new line. */
   public void print(JCTextStyle style, String text) {
      String[] parts = String.valueOf(text == null ? "" : text).split("\r?\n", -1);
      for (int i = 0; i < parts.length; i++) {
         if (i > 0) {
            newLine(style);
         }
         line(style).runs.add(new Run(style, parts[i], null, 0, 0));
      }
   }

   /** Ends the current line; with no open line it adds an empty one of the style's height. */
   public void newLine(JCTextStyle style) {
      if (open == null) {
         line(style);
      }
      open = null;
   }

   public void embedIcon(JCTextStyle style, ImageIcon icon, JCUnit.Dimension size) {
      line(style).runs.add(new Run(style, null, icon, size.width, size.height));
   }

   public void setMargins(JCUnit.Margins margins) {
      this.margins = margins;
   }

   void add(Object block) {
      open = null;
      items.add(block);
   }

   private Line line(JCTextStyle style) {
      if (open == null) {
         open = new Line(style);
         items.add(open);
      }
      return open;
   }

   // ---- text read-back

   void text(StringBuilder sb) {
      for (Object item : items) {
         if (item instanceof Line) {
            for (Run r : ((Line) item).runs) {
               if (r.text != null) {
                  sb.append(r.text);
               }
            }
            sb.append('\n');
         } else if (item instanceof JCPageTable) {
            ((JCPageTable) item).text(sb);
         }
      }
   }

   String cellText() {
      StringBuilder sb = new StringBuilder();
      text(sb);
      int n = sb.length();
      while (n > 0 && sb.charAt(n - 1) == '\n') {
         n--;
      }
      return sb.substring(0, n);
   }

   // ---- layout: a frame becomes a list of slices (one per line, gap or table row)

   void slices(List<JCDocument.Slice> out, double width) {
      for (Object item : items) {
         if (item instanceof Line) {
            for (Line line : wrap((Line) item, width)) {
               double[] m = metrics(line);
               out.add(new JCDocument.Slice(m[0] + m[1], (g, x, y) -> drawLine(g, line, x, y, width, m[0])));
            }
         } else if (item instanceof JCPageTable) {
            ((JCPageTable) item).slices(out, width);
         } else {
            out.add(new JCDocument.Slice((Double) item, null));
         }
      }
   }

   /** The line broken after spaces into lines no wider than width (a longer word stays whole). */
   private static List<Line> wrap(Line line, double width) {
      List<Line> out = new ArrayList<>();
      Line cur = new Line(line.style);
      out.add(cur);
      double x = 0;
      for (Run r : line.runs) {
         String[] words = r.icon != null ? new String[] { null } : r.text.split("(?<= )");
         for (String word : words) {
            double w = word == null ? r.w : r.style.font().getStringBounds(word, FRC).getWidth();
            double ink = word == null ? w : r.style.font().getStringBounds(word.stripTrailing(), FRC).getWidth();
            if (x > 0 && x + ink > width) {
               cur = new Line(line.style);
               out.add(cur);
               x = 0;
            }
            cur.runs.add(word == null ? r : new Run(r.style, word, null, 0, 0));
            x += w;
         }
      }
      return out;
   }

   /** {ascent, descent + leading} of a line. */
   private static double[] metrics(Line line) {
      double a = 0, d = 0;
      for (Run r : line.runs) {
         if (r.icon != null) {
            a = Math.max(a, r.h);
         } else {
            LineMetrics lm = r.style.font().getLineMetrics("Xg", FRC);
            a = Math.max(a, lm.getAscent());
            d = Math.max(d, lm.getDescent() + lm.getLeading());
         }
      }
      if (line.runs.isEmpty()) {
         LineMetrics lm = line.style.font().getLineMetrics("Xg", FRC);
         a = lm.getAscent();
         d = lm.getDescent() + lm.getLeading();
      }
      return new double[] { a, d };
   }

   private static void drawLine(Graphics2D g, Line line, double x, double y, double width, double ascent) {
      double total = 0;
      for (Run r : line.runs) {
         total += r.icon != null ? r.w : r.style.font().getStringBounds(r.text, FRC).getWidth();
      }
      int align = line.runs.isEmpty() ? line.style.alignment : line.runs.get(0).style.alignment;
      if (align == JCTextStyle.CENTER) {
         x += (width - total) / 2;
      } else if (align == JCTextStyle.RIGHT) {
         x += width - total;
      }
      double base = y + ascent;
      for (Run r : line.runs) {
         if (r.icon != null) {
            g.drawImage(r.icon.getImage(), (int) Math.round(x), (int) Math.round(base - r.h),
               (int) Math.round(r.w), (int) Math.round(r.h), null);
            x += r.w;
         } else {
            Font f = r.style.font();
            g.setFont(f);
            g.setColor(r.style.color);
            g.drawString(r.text, (float) x, (float) base);
            x += f.getStringBounds(r.text, FRC).getWidth();
         }
      }
   }
}
