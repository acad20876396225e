/*
 * Opaque popup menu that uses lightweight popups and shows at coordinates relative to the given
 * component.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Component;

import javax.swing.JPopupMenu;

public class KCPopupMenu extends JPopupMenu
{
  public KCPopupMenu()
  {
    super.setOpaque(true);
    super.setLightWeightPopupEnabled(true); 
  }
  
  public void KC_AddItem(KCPopupMenuItem menu_item)
  {
    super.add(menu_item);
  }
  
  public void KC_AddSeparator()
  {
    super.addSeparator();
  }
  
  public void KC_Show(Component component, int dim_x, int dim_y)
  {
    super.show(component, dim_x, dim_y);
  }
  
}
