// Stand-in for the page layout library's exception: a print went past the frame (here: past the table's last column).
package com.klg.jclass.page;

public class EndOfFrameException extends RuntimeException {
   public EndOfFrameException(String message) {
      super(message);
   }
}
