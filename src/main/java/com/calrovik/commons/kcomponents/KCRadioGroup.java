/*
 * Button group that creates its own KCRadio members and selects or reports them by component name.
 * Every lookup casts each member to KCRadio, so only KCRadio buttons may be added.
 */
package com.calrovik.commons.kcomponents;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;

public class KCRadioGroup extends ButtonGroup
{
  public KCRadio KC_NewRadio(String name_str)
  {
    return this.KC_NewRadio(name_str, "");
  }
  
  public KCRadio KC_NewRadio(String name_str, String label_str)
  {
    KCRadio radio = new KCRadio(label_str);
    radio.KC_SetName(name_str);
    this.add(radio);
    return radio;
  }

  /**
   * Selects the first radio whose name equals id. An unknown id changes nothing, and a radio with
   * an empty or null name never matches.
   */
  public void KC_SetSelectedRadio(String id)
  {
    Enumeration<AbstractButton> em = this.getElements();
    
    if(em!=null)
    {
      while(em.hasMoreElements())
      {
        KCRadio myradio = (KCRadio)em.nextElement();
        String myid = myradio.getName();
        if(myid!=null && myid.length()>0 && myid.equals(id))
        {
          myradio.setSelected(true);
          return;
        }
      }      
    }
  }
  
  /**
   * Returns the selected radio's name, or an empty string when no radio is selected.
   */
  public String KC_GetSelectedRadioId()
  {
    String out = "";
    Enumeration<AbstractButton> em = this.getElements();
    
    if(em!=null)
    {
      while(em.hasMoreElements())
      {
        KCRadio myradio = (KCRadio)em.nextElement();
        if(myradio.isSelected())
        {
          out = myradio.getName();
          return out;
        }
      }      
    }    
    return out;
  }

  public void KC_ClearAllSelects()
  {
    Enumeration<AbstractButton> em = this.getElements();
    
    if(em!=null)
    {
      while(em.hasMoreElements())
      {
        KCRadio myradio = (KCRadio)em.nextElement();
        if(myradio.isSelected())
        {
          myradio.setSelected(false);
        }
      }      
    }
    
    // ButtonGroup keeps one model selected, so selecting a fresh model that belongs to no radio
    // moves the selection off every radio.
    this.setSelected(new DefaultButtonModel(), true);
  }
  
}
