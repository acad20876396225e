/*
 * JPasswordField with KC_ helpers for name, text and focus. The setters for name and editability
 * return this so calls can be chained.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JPasswordField;

public class KCPassword extends JPasswordField
{
  public KCPassword()
  {
    this("");
  }
  
  public KCPassword(String initial_text)
  {
    super(initial_text);
  }
  
  public KCPassword KC_SetName(String name_str)
  {
    this.setName(name_str);
    return this;
  }
  
  public String KC_GetName()
  {
    return this.getName();
  }
  
  public void KC_SetPassword(String str)
  {
    super.setText(str);
  }
  
  /**
   * Copies the field's char array into a new String.
   */
  public String KC_GetPassword()
  {
    return new String(super.getPassword());
  }
  
  public KCPassword KC_SetEditable(boolean flg)
  {
    super.setEditable(flg);
    return this;
  }
  
  public void KC_RequestFocus()
  {
    this.requestFocus();
  }
  
}
