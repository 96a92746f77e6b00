// Stand-in for the page layout library's units: inches and points, with measures, sizes and margins.
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

public class JCUnit {
   public static final JCUnit INCHES = new JCUnit(72);
   public static final JCUnit POINTS = new JCUnit(1);

   final double points;

   private JCUnit(double points) {
      this.points = points;
   }

   public static List<Measure> doublesToMeasures(JCUnit unit, double[] values) {
      List<Measure> list = new ArrayList<>();
      for (double v : values) {
         list.add(new Measure(unit, v));
      }
      return list;
   }

   public static class Measure {
      final double points;

      public Measure(JCUnit unit, double value) {
         points = value * unit.points;
      }
   }

   public static class Dimension {
      final double width, height;

      public Dimension(JCUnit unit, double width, double height) {
         this.width = width * unit.points;
         this.height = height * unit.points;
      }
   }

   /** Margins in points. */
   public static class Margins {
      final double top, left, bottom, right;

      public Margins(double top, double left, double bottom, double right) {
         this.top = top;
         this.left = left;
         this.bottom = bottom;
         this.right = right;
      }
   }
}
