// Stand-in for the host framework's combo auto completer (same as AutoCompletion.install).
package com.uvc.ui.autocomplete;

import com.uvc.ui.combo.AutoCompletion;

public class ComboAutoCompleter extends AutoCompletion {
}
