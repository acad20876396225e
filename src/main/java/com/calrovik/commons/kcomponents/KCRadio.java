/*
 * Radio button labelled with the given text. Its component name serves as the id that KCRadioGroup
 * looks up and reports.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

public class KCRadio extends JRadioButton
{
  public KCRadio(String str)
  {
    this.setText(str);
  }
  
  public KCRadio KC_SetName(String name_str)
  {
    this.setName(name_str);
    return this;
  }
  
  public String KC_GetName()
  {
    return this.getName();
  }
  
  public void KC_SetSelected(boolean flg)
  {
    this.setSelected(flg);
  }
  
  public boolean KC_IsSelected()
  {
    return this.isSelected();
  }
  
  public void KC_OnClick(ActionListener l)
  {
    super.addActionListener(l);
  }
}
