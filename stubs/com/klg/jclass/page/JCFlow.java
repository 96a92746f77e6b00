// Stand-in for the page layout library's flow: prints text, tables, lines and paragraphs into a document's body.
package com.klg.jclass.page;

public class JCFlow {
   private static final double PARAGRAPH_GAP = 6;
   private final JCDocument document;
   private JCTextStyle style = JCTextStyle.NORMAL;

   public JCFlow(JCDocument document) {
      this.document = document;
   }

   public void setCurrentTextStyle(JCTextStyle style) {
      this.style = style;
   }

   public JCTextStyle getCurrentTextStyle() {
      return style;
   }

   public JCFrame getCurrentFrame() {
      return document.body;
   }

   public void print(String text) {
      document.body.print(style, text);
   }

   public void print(JCPageTable table) {
      if (table != null) {
         document.body.add(table);
      }
   }

   public void newLine() {
      document.body.newLine(style);
   }

   public void newParagraph() {
      document.body.add(PARAGRAPH_GAP);
   }
}
