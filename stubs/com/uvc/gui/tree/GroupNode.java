// Stand-in for the host framework's tree group node under its gui name; the ui GroupNode extends it.
package com.uvc.gui.tree;

public abstract class GroupNode implements TreeParentInfo {
}
