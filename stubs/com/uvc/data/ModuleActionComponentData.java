// Stand-in for the host framework's menu/toolbar item a module hands to the host, with where it goes.
package com.uvc.data;

import com.uvc.module.ModuleActionComponentInterface;

import java.awt.Component;

public class ModuleActionComponentData {
   private final ModuleActionComponentInterface.ParentType parentType;
   private final Component component;

   /** position -1 appends; the stand-in host always appends. */
   public ModuleActionComponentData(ModuleActionComponentInterface.ParentType parentType, int position, Component component) {
      this.parentType = parentType;
      this.component = component;
   }

   public ModuleActionComponentInterface.ParentType getParentType() {
      return this.parentType;
   }

   public Component getComponent() {
      return this.component;
   }
}
