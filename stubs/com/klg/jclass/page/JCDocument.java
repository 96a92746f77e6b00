// Stand-in for the page layout library's document: holds the flowed content, reads it back as text and draws it on pages.
package com.klg.jclass.page;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

public class JCDocument {
   final JCFrame body = new JCFrame();
   private final PageFormat format;

   interface Painter {
      void paint(Graphics2D g, double x, double y);
   }

   /** A horizontal band of a page: a line, a gap (no painter) or a table row. */
   static class Slice {
      final double h;
      final Painter painter;
      List<Slice> header; // table header rows, repeated when a table row starts a page
      double y;

      Slice(double h, Painter painter) {
         this.h = h;
         this.painter = painter;
      }
   }

   public JCDocument(PageFormat format) {
      this.format = format;
   }

   public PageFormat getPageFormat() {
      return format;
   }

   /** All text in reading order: lines end with '\n'; a table row's cells are separated by '\t'. */
   public String getText() {
      StringBuilder sb = new StringBuilder();
      body.text(sb);
      return sb.toString();
   }

   private List<List<Slice>> pages() {
      List<Slice> slices = new ArrayList<>();
      body.slices(slices, format.getImageableWidth());
      List<List<Slice>> pages = new ArrayList<>();
      List<Slice> page = new ArrayList<>();
      pages.add(page);
      double y = 0;
      for (Slice s : slices) {
         if (y + s.h > format.getImageableHeight() && !page.isEmpty()) {
            page = new ArrayList<>();
            pages.add(page);
            y = 0;
            for (Slice h : s.header != null ? s.header : new ArrayList<Slice>()) {
               Slice copy = new Slice(h.h, h.painter);
               copy.y = y;
               page.add(copy);
               y += h.h;
            }
         }
         if (s.painter == null && page.isEmpty()) {
            continue; // no gap at the top of a page
         }
         s.y = y;
         page.add(s);
         y += s.h;
      }
      return pages;
   }

   public int getPageCount() {
      return pages().size();
   }

   /** Draws a page in page coordinates (points, origin at the paper's corner). */
   public void drawPage(Graphics2D g, int pageIndex) {
      List<List<Slice>> pages = pages();
      if (pageIndex < 0 || pageIndex >= pages.size()) {
         return;
      }
      g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      double x = format.getImageableX(), y = format.getImageableY();
      for (Slice s : pages.get(pageIndex)) {
         if (s.painter != null) {
            s.painter.paint(g, x, y + s.y);
         }
      }
   }
}
