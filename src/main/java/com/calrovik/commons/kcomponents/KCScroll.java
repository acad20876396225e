/*
 * Scroll pane whose viewport holds a KCScrollDiv that callers fill through KC_GetScrollDiv. Both
 * scroll bars start as needed. Turning one off sets its policy to never, which KCLayout reads to
 * fit the div to the viewport along that axis.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class KCScroll extends JScrollPane
{
  /**
   * Created once in the constructor and kept for the life of the pane.
   */
  private KCScrollDiv sdiv = null;
  
  public KCScroll()
  {
    super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    sdiv = new KCScrollDiv();
    super.getViewport().add(this.sdiv);
  }
  
  public KCDiv KC_GetScrollDiv()
  {
    return this.sdiv;
  }
  
  public void KC_SetHorizontalScroll(boolean flg)
  {
    if(flg)
    {
      super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }else{
      super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);      
    }
  }

  public void KC_SetVerticalScroll(boolean flg)
  {
    if(flg)
    {
      super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    }else{
      super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);      
    }
  }
}
