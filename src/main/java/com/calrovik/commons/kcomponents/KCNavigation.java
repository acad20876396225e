/*
 * Builds a panel of named buttons, where clicking one shows that name's page right after its
 * button and drops any other page. KC_AddPage registers a button and an empty page under a name.
 * The names keep their insertion order in navigations, and the button and page sit in two maps
 * keyed by the same name. A click resets every button to normal, makes the clicked one active, and
 * calls KC_SelectNavigation. That method rebuilds the children from scratch: each button in order,
 * with the chosen page inserted after its own button under the FILL constraint.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;

public class KCNavigation extends KCDiv
{
  /**
   * The size constraint, as a string, given to every button when it is added.
   */
  private static final int NavigationButtonHeight = 28;
  
  private ArrayList<String> navigations = new ArrayList<String>();
  private HashMap<String, KCBackgroundButton> navigation_button = new HashMap<String, KCBackgroundButton>();
  private HashMap<String, KCDiv> navigation_page = new HashMap<String, KCDiv>();
  
  public KCNavigation()
  {
    this.KC_SetLayout_AutoZoom();
    this.KC_SetGap(1);
    this.KC_SetMargin(0, 0, 0, 0);
    this.KC_SetLayout_Left();
    this.KC_SetLayout_Top();
  }
  
  /**
   * Names are compared ignoring case. A repeated name adds nothing and returns the page stored
   * under the given name. A new page is an empty KCDiv kept only in the map until its button is
   * selected.
   */
  public KCDiv KC_AddPage(final String navigation_name, Icon icon)
  {
    boolean exists = false;
    
    if(this.navigations.size()>0)
    {
      for(int i=0; i<navigations.size(); i++)
      {
        if(this.navigations.get(i).equalsIgnoreCase(navigation_name))
        {
          exists = true;
          break;
        }
      }
    }
    
    if(exists)
    {
      return this.navigation_page.get(navigation_name);
    }else{
      final KCBackgroundButton button = new KCBackgroundButton(navigation_name, icon);
      button.KC_SetTextLeft();
      this.KC_Add(button, String.valueOf(KCNavigation.NavigationButtonHeight));
      button.KC_OnClick(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          for(int i=0; i<navigations.size(); i++)
          {
            navigation_button.get(navigations.get(i)).KC_SetButtonNormal();
          }
          button.KC_SetButtonActive();
          KC_SelectNavigation(navigation_name);
        }
      });
      
      KCDiv page_div = new KCDiv();
      this.navigations.add(navigation_name);
      this.navigation_button.put(navigation_name, button);
      this.navigation_page.put(navigation_name, page_div);
      return page_div;
    }    
  }

  public KCDiv KC_GetPage(int index)
  {
    String navigation_name = this.navigations.get(index);
    return this.navigation_page.get(navigation_name);
  }

  public int KC_GetPageCount()
  {
    return this.navigations.size();
  }
  
  /**
   * Indices outside 0 to count-1 are ignored. doClick runs the button's listeners just as a user
   * click does, including the selection.
   */
  public void KC_SetSelectedPage(int index)
  {
    int count = KC_GetPageCount();
    if(index<0 || index>=count)
    {
      return;
    }else{
      String navigation_name = this.navigations.get(index);
      this.navigation_button.get(navigation_name).doClick();
    }
  }
  
  /**
   * The index must be valid, or ArrayList.get throws. The added listener runs alongside the
   * selection listener on every click.
   */
  public void KC_OnClickPage(int index, ActionListener l)
  {
    String navigation_name = this.navigations.get(index);
    KCBackgroundButton btn = this.navigation_button.get(navigation_name);
    btn.addActionListener(l);
  }
  
  private void KC_SelectNavigation(final String navigation_name)
  {
    if(navigation_name==null || navigation_name.length()==0)
    {
      return;
    }
    
    if(this.navigations.size()<0)
    {
      return;
    }
    
    // Clearing and re-adding keeps the buttons in registration order, which is also the order
    // KC_GetPage uses for its index.
    this.KC_RemoveAll();
    for(int i=0; i<this.navigations.size(); i++)
    {
      final String navname = this.navigations.get(i);
      this.KC_Add(this.navigation_button.get(navname), String.valueOf(KCNavigation.NavigationButtonHeight));
      this.navigation_button.get(navname).KC_OnClick(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          navigation_button.get(navname).KC_SetButtonActive();
          for(int j=0; j<navigations.size(); j++)
          {
            navigation_button.get(navigations.get(j)).KC_SetButtonNormal();
          }
          navigation_button.get(navname).KC_SetButtonActive();
        }
      });
      
      if(navname.equalsIgnoreCase(navigation_name))
      {
        this.KC_Add(this.navigation_page.get(navname), KCLayout.FILL);
        this.navigation_button.get(navname).KC_SetButtonActive();
      }
    }
    this.KC_Refresh();
  }
}
