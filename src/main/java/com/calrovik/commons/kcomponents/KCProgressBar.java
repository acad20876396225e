/*
 * Progress bar that starts at 0 and paints its progress string. The constructor without arguments
 * uses the range 0 to 100.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JProgressBar;

public class KCProgressBar extends JProgressBar
{
  public KCProgressBar()
  {
    super(0, 100);
    super.setValue(0);
    super.setStringPainted(true);
  }
  
  public KCProgressBar(int min, int max)
  {
    super(min, max);
    super.setValue(0);
    super.setStringPainted(true);
  }
  
  public KCProgressBar KC_SetName(String name_str)
  {
    this.setName(name_str);
    return this;
  }
  
  public String KC_GetName()
  {
    return this.getName();
  }
  
  public void KC_SetValue(int value)
  {
    super.setValue(value);
  }
  
  public void KC_SetMaximum(int max_num)
  {
    super.setMaximum(max_num);
  }

  public void KC_SetMinimum(int min_num)
  {
    super.setMinimum(min_num);
  }

  /**
   * Both helpers reset the range to 0 to 100 before setting the value, which discards any custom
   * minimum or maximum.
   */
  public void KC_SetValue_0()
  {
    super.setMinimum(0);
    super.setMaximum(100);
    super.setValue(0);    
  }
  
  public void KC_SetValue_100()
  {
    super.setMinimum(0);
    super.setMaximum(100);
    super.setValue(100);    
  }
}
