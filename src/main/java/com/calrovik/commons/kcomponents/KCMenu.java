/*
 * JMenu whose add helpers take KCMenuItem entries and separators.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JMenu;

public class KCMenu extends JMenu
{
  public KCMenu(String title)
  {
    super(title);
  }
  
  public void KC_AddItem(KCMenuItem item)
  {
    super.add(item); 
  }
  
  public void KC_AddSeparator()
  {
    super.addSeparator();
  }
}
