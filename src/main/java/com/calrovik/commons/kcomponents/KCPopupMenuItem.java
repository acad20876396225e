/*
 * JMenuItem for popup menus, with KC_-prefixed helpers that call the matching JMenuItem methods
 * for enabling, action listeners, text and icon.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class KCPopupMenuItem extends JMenuItem
{
  public KCPopupMenuItem(String name_str)
  {
    super(name_str);
  }
  
  public KCPopupMenuItem(String name_str, Icon icon)
  {
    super(name_str, icon);
  }
  
  public void KC_SetEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
  }
  
  public void KC_AddActionListener(ActionListener l)
  {
    super.addActionListener(l);
  }
  
  public void KC_SetText(String text)
  {
    super.setText(text);
  }
  
  public void KC_SetIcon(Icon icon)
  {
    super.setIcon(icon);
  }
}
