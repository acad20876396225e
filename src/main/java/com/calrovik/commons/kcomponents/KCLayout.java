/*
 * Lays out a container's children in one row or column, giving each a length along that axis from
 * a string constraint and stretching each across the whole cross axis. addLayoutComponent or
 * KC_SetComponentSize checks and stores a constraint per component. layoutContainer asks
 * KC_CalculateSize for the lengths, then walks the children from the aligned edge and places them
 * with the set gap. Style flags, gap and margins are plain fields read on every pass, so a change
 * takes effect at the next layout. preferredLayoutSize sums the children's own preferred sizes and
 * does not read the constraints.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class KCLayout implements LayoutManager2
{
  /**
   * Bit flags combined with | for the constructor or KC_SetFlag. STYLE_Y selects a column, and
   * without it the layout is a row. STYLE_RIGHT and STYLE_BOTTOM pack children against the far
   * edge. STYLE_X, STYLE_LEFT and STYLE_TOP are never tested, because their effect is the default.
   */
  public final static int STYLE_X = 1;
  public final static int STYLE_Y = 1 << 1;
  public final static int STYLE_LEFT = 1 << 2;
  public final static int STYLE_RIGHT = 1 << 3;
  public final static int STYLE_TOP = 1 << 4;
  public final static int STYLE_BOTTOM = 1 << 5;
  public final static int STYLE_AUTOZOOM = 1 << 6;  
  
  /**
   * Special constraint values. PREFERRED sizes a component from its own preferred size, raised to
   * its minimum; FILL splits the leftover space evenly among all FILL components. Both strings
   * also parse as integers, so code must test for them before parsing.
   */
  public final static String PREFERRED = "-1";
  public final static String FILL = "-2";
  
  /**
   * Holds the normalized constraint for each component: trimmed, lower-cased, and one of
   * PREFERRED, FILL, an integer pixel length, or an integer followed by %.
   */
  private ConcurrentHashMap<Component, String> m_ComponentSizeMap = null;
  private int m_StyleFlag = 0;
  /**
   * Derived from m_StyleFlag by initStyle. Only the alignment flag for the current axis is
   * refreshed; the other one keeps its previous value.
   */
  private boolean m_IsXaxis = true;
  private boolean m_IsAlignLeft = true;
  private boolean m_IsAlignTop = true;
  private boolean m_IsAutoZoom = false;
  
  /**
   * Gap is the pixel space between neighbours along the layout axis. Each margin adds space inside
   * the container's insets on its own side.
   */
  private int m_Gap = 0;
  private int m_MarginTop = 0;
  private int m_MarginRight = 0;
  private int m_MarginBottom = 0;
  private int m_MarginLeft = 0;
  
  public KCLayout()
  {
    this(KCLayout.STYLE_LEFT | KCLayout.STYLE_X);
  }
  
  public KCLayout(int flag)
  {
    m_StyleFlag = flag;
    initStyle(m_StyleFlag);
    m_ComponentSizeMap = new ConcurrentHashMap<Component, String>();
  }
  
  public KCLayout KC_SetFlag(int flag)
  {
    m_StyleFlag = flag;
    initStyle(m_StyleFlag);
    return this;
  }
  
  public int KC_GetFlag()
  {
    return m_StyleFlag;
  }
  
  private void initStyle(int flag)
  {
    // If STYLE_Y is set the layout is a column, even when STYLE_X is also set.
    if((flag&KCLayout.STYLE_Y)==KCLayout.STYLE_Y)
    {
      this.m_IsXaxis = false;
    }else{
      this.m_IsXaxis = true;
    }
    
    if(m_IsXaxis)
    {
      if((flag&KCLayout.STYLE_RIGHT)==KCLayout.STYLE_RIGHT)
      {
        this.m_IsAlignLeft = false;
      }else{
        this.m_IsAlignLeft = true;
      }
    }else{
      if((flag&KCLayout.STYLE_BOTTOM)==KCLayout.STYLE_BOTTOM)
      {
        this.m_IsAlignTop = false;
      }else{
        this.m_IsAlignTop = true;
      }
    }
    
    if((flag&KCLayout.STYLE_AUTOZOOM)==KCLayout.STYLE_AUTOZOOM)
    {
      this.m_IsAutoZoom = true;
    }else{
      this.m_IsAutoZoom = false;
    }
  }

  public KCLayout KC_SetGap(int gap)
  {
    m_Gap = gap;
    return this;
  }
  
  public int KC_GetGap()
  {
    return m_Gap;
  }
  
  /**
   * The argument order is left, right, top, bottom.
   */
  public KCLayout KC_SetMargin(int margin_left, int margin_right, int margin_top, int margin_bottom)
  {
    m_MarginLeft = margin_left;
    m_MarginRight = margin_right;
    m_MarginTop = margin_top;
    m_MarginBottom = margin_bottom;
    return this;
  }
  
  public int KC_GetMargin_Left()
  {
    return m_MarginLeft;
  }
  
  public int KC_GetMargin_Right()
  {
    return m_MarginRight;
  }
  
  public int KC_GetMargin_Top()
  {
    return m_MarginTop;
  }
  
  public int KC_GetMargin_Bottom()
  {
    return m_MarginBottom;
  }
  
  /**
   * Checks and stores a constraint without changing the component's preferred size. Null or empty
   * input becomes "0", meaning zero length. Whitespace-only input is trimmed to empty after that
   * check and so is rejected. Anything other than the two markers, an integer, or an integer
   * followed by % throws IllegalArgumentException; "abc" and a bare "%" are both rejected.
   */
  public void KC_SetComponentSize(Component component, String constraints)
  {
    String tmp_str = constraints;
    if(tmp_str==null || tmp_str.length()==0)
    {
      tmp_str = "0";
    }
    tmp_str = tmp_str.trim().toLowerCase();
    
    if(!(
        tmp_str.equalsIgnoreCase(KCLayout.PREFERRED) || 
        tmp_str.equalsIgnoreCase(KCLayout.FILL) ))
    {
      if(tmp_str.endsWith("%"))
      {
        if(!this.isInt(tmp_str.substring(0,tmp_str.length()-1)))
        {
          throw(new IllegalArgumentException("KCXLayout constraints string format error: " + tmp_str));
        }
      }else{
        if(!this.isInt(tmp_str))
        {
          throw(new IllegalArgumentException("KCXLayout constraints string format error: " + tmp_str));
        }
      }
    }
    m_ComponentSizeMap.put(component, tmp_str);
  }
  
  /**
   * Called when a component is added with a constraint, which must be a non-null String. After the
   * constraint is stored, a plain integer such as "80" also becomes the component's preferred
   * length on the layout axis, and its other preferred dimension is kept.
   */
  public void addLayoutComponent(Component component, Object constraints)
  {
    if(constraints==null)
    {
      throw(new IllegalArgumentException("KCXLayout constraints can't be null"));
    }else{
      if(constraints instanceof String)
      {
        String tmp_str = (String)constraints;
        this.KC_SetComponentSize(component, tmp_str);
        
        if(tmp_str.equalsIgnoreCase(KCLayout.PREFERRED) || 
            tmp_str.equalsIgnoreCase(KCLayout.FILL))
        {
          return;
        }
        // Percentages such as "20%" fail to parse and end here, so they leave the preferred size
        // untouched.
        if(!isInt(tmp_str))
        {
          return;
        }
        
        int tmp_width = Integer.parseInt(tmp_str);
        if(m_IsXaxis)
        {
          component.setPreferredSize(new Dimension( tmp_width, component.getPreferredSize().height ));
        }else{
          component.setPreferredSize(new Dimension( component.getPreferredSize().width, tmp_width ));
        }
        
      }else{
        throw(new IllegalArgumentException("KCXLayout constraints must be a string(format example: '20' / '20%')"));
      }
    }    
  }

  /**
   * Delegates to the Object form, so the name string is used as the size constraint.
   */
  public void addLayoutComponent(String s, Component component)
  {
    this.addLayoutComponent(component, s);
  }

  /**
   * A component that stays in the container after its entry is removed is sized as a fixed 0.
   */
  public void removeLayoutComponent(Component component)
  {
    this.m_ComponentSizeMap.remove(component);
  }

  public float getLayoutAlignmentX(Container container)
  {
    return 0f;
  }

  public float getLayoutAlignmentY(Container container)
  {
    return 0f;
  }

  /**
   * The layout caches nothing between passes, so there is nothing to invalidate.
   */
  public void invalidateLayout(Container container)
  {
  }

  public Dimension maximumLayoutSize(Container container)
  {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public Dimension minimumLayoutSize(Container container)
  {
    return new Dimension(0, 0);
  }

  /**
   * Adds up the children's preferred lengths along the axis and takes the largest cross dimension,
   * then adds margins, insets and one gap between each neighbouring pair. For example, a row with
   * preferred sizes 50x20 and 60x30, gap 5, and no margins or insets gives 50+60+5 = 115 wide and
   * 30 high.
   */
  public Dimension preferredLayoutSize(Container container)
  {
    int total_length = 0;
    int total_height = 0;
    Component[] components = container.getComponents();
    int components_count = container.getComponentCount();
    
    if(components!=null)
    {
      for(int i=0; i<components.length; i++)
      {
        Dimension item_pdimension = components[i].getPreferredSize();
        if(this.m_IsXaxis)
        {
          total_length += item_pdimension.width;
          if(total_height<item_pdimension.height)
          {
            total_height = item_pdimension.height;
          }
        }else{    // if Y Style
          total_height += item_pdimension.height;
          if(total_length<item_pdimension.width)
          {
            total_length = item_pdimension.width;
          }
        }
      }
    }
    total_length += (this.m_MarginLeft + this.m_MarginRight + container.getInsets().left + container.getInsets().right);
    total_height += (this.m_MarginTop + this.m_MarginBottom + container.getInsets().top + container.getInsets().bottom);

    if(components_count>1)
    {
      if(this.m_IsXaxis)
      {
        total_length += (components_count - 1) * this.m_Gap;
      }else{
        total_height += (components_count - 1) * this.m_Gap;
      }
    }
    
    return new Dimension(total_length, total_height);
  }
  
  /**
   * Returns one length per child, in child order, along the layout axis. The space left after
   * margins, insets and gaps is handed out in stages. Percentages become pixels of that space,
   * fixed values are subtracted, PREFERRED children take their preferred length, and FILL children
   * split what remains. With auto zoom, all lengths are then rescaled. For example, a row 500 wide
   * with gap 10 and constraints "100", "20%", "-2" has 480 of space: 20% is 96, and the FILL child
   * gets 480-196 = 284, giving [100, 96, 284].
   */
  public int[] KC_CalculateSize(Container container)
  {
    int container_length = this.getWidth(container);
    int container_height = this.getHeight(container);
    
    //組件數量
    Component[] components = container.getComponents();
    int components_count = container.getComponentCount();
    
    //系統分配用的空間
    int[] sizes = new int[components_count];
    for(int i=0; i<components_count; i++)
    {
      sizes[i] = 0;
    }
    
    //從長度/高度,扣掉margin以及gap剩餘之長度可用來分配
    int surplus_values=0;
    if(this.m_IsXaxis)
    {
      surplus_values = container_length - this.m_MarginLeft - this.m_MarginRight - (components_count - 1)*this.m_Gap - container.getInsets().left - container.getInsets().right;
    }else{
      surplus_values = container_height - this.m_MarginTop - this.m_MarginBottom - (components_count - 1)*this.m_Gap - container.getInsets().top - container.getInsets().bottom;
    }
    
    //if no surplus
    if(surplus_values<=0)
    {
      // When there is no room, every child is laid out with zero length.
      return sizes;
    }
    
    //由hashtable取出每個組件需要分配的x軸/Y軸空間，格式僅有：
    //1. 以'長度%'，表示佔可用空間百分比
    //2. 以'長度'（整數），表示固定pixel空間
    //3. -1，表示由該組件依其自身的外圍大小決定所需要的空間
    //4. -2，表示填滿扣除所有組件後的剩餘空間（依其個數平分）
    String[] constraints_origin = new String[components_count];
    // A child with no stored constraint counts as a fixed 0.
    for(int i=0; i<components.length; i++)
    {
      constraints_origin[i] = this.m_ComponentSizeMap.get(components[i]);
      if(constraints_origin[i]==null || constraints_origin[i].length()==0)
      {
        constraints_origin[i] = "0";
      }
    }
    
    //將百分比轉換成px長度
    for(int i=0; i<constraints_origin.length; i++)
    {
      if(constraints_origin[i].endsWith("%") && constraints_origin[i].length()>1)
      {
        // The percentage is taken of the remaining space, not of the container, and integer
        // division rounds down: 33% of 100 is 33.
        constraints_origin[i] = String.valueOf(Integer.parseInt(constraints_origin[i].substring(0, constraints_origin[i].length()-1)) * surplus_values / 100);
      }
    }
    
    //扣除有指定寬度/高度後，剩下可用之空間數值（含指定為FILL）
    int assigned = 0;     //已分配空間
    for(int i=0; i<constraints_origin.length; i++)
    {
      if (!(constraints_origin[i].equals(KCLayout.PREFERRED) || constraints_origin[i].equals(KCLayout.FILL)))
      {
        assigned += Integer.parseInt(constraints_origin[i]);
      }
    }
    // Fixed sizes can add up to more than the space. In that case available is floored at 0, and
    // FILL children get 0 instead of a negative length.
    int available = surplus_values - assigned;
    if(available<0)
    {
      available = 0;
    }
    
    //將長度-1的元件依其preferred值取得其所需尺寸
    if(available>0)
    {
      // Each PREFERRED child takes its preferred length, raised to its minimum, and that amount is
      // subtracted from available. Available can go negative here, which also leaves the FILL
      // children with 0.
      for(int i=0; i<constraints_origin.length; i++)
      {
        if (constraints_origin[i].equals(KCLayout.PREFERRED))
        {
          int element_length = 0;
          if(this.m_IsXaxis)
          {
            element_length = components[i].getPreferredSize().width;
            if(element_length<components[i].getMinimumSize().width)
            {
              element_length = components[i].getMinimumSize().width;
            }            
          }else{
            element_length = components[i].getPreferredSize().height;
            if(element_length<components[i].getMinimumSize().height)
            {
              element_length = components[i].getMinimumSize().height;
            }            
          }
          if(element_length>0)
          {
            constraints_origin[i] = String.valueOf(element_length);
            available -= element_length;
          }else{
            // A child that reports zero length is switched to FILL and shares the remainder
            // instead.
            constraints_origin[i] = KCLayout.FILL;
          }
        }
      }
    }    

    //將剩餘空間依FILL個數平分
    int fill_count = 0;
    for(int i=0; i<constraints_origin.length; i++)
    {
      if (constraints_origin[i].equals(KCLayout.FILL))
      {
        fill_count ++;
      }
    }
    if(fill_count>0)
    {
      int avg = 0;
      if(available>0)
      {
        // Integer division leaves the remainder unused: 100 pixels over 3 FILL children gives 33
        // each, with one pixel to spare.
        avg = available / fill_count;
      }
      for(int i=0; i<constraints_origin.length; i++)
      {
        if (constraints_origin[i].equals(KCLayout.FILL))
        {
          constraints_origin[i] = String.valueOf(avg);
        }
      }
    }    
    
    //自動縮放
    if(this.m_IsAutoZoom)
    {
      // Auto zoom scales every length by space divided by total, so together they fill the space
      // up to rounding. For example, lengths 100 and 100 in 400 pixels become 200 and 200. A zero
      // total leaves the lengths unchanged.
      int total_preferred = 0;
      for(int i=0; i<constraints_origin.length; i++)
      {
        total_preferred += Integer.parseInt(constraints_origin[i]);
      }
      if(total_preferred>0)
      {
        for(int i=0; i<constraints_origin.length; i++)
        {
          constraints_origin[i] = String.valueOf( Integer.parseInt(constraints_origin[i])*surplus_values/total_preferred );
        }        
      }
    }
    
    for(int i=0; i<constraints_origin.length; i++)
    {
      sizes[i] = Integer.parseInt(constraints_origin[i]);
    }      
    return sizes;
  }

  /**
   * Places every child using the lengths from KC_CalculateSize. The cross-axis size is the full
   * inner extent minus margins and insets, so every child stretches across it.
   */
  public void layoutContainer(Container container)
  {
    int container_length = this.getWidth(container);
    int container_height = this.getHeight(container);
    
    //組件數量
    Component[] components = container.getComponents();
    
    //系統分配用的空間
    int[] sizes = this.KC_CalculateSize(container);
    
    //position each component
    if(m_IsXaxis)
    {
      //x-axis: components take the full height
      if(this.m_IsAlignLeft)
      {
        int x=this.m_MarginLeft + container.getInsets().left;
        for(int i=0; i<components.length; i++)
        {
          int y=this.m_MarginTop + container.getInsets().top;
          int height = container_height - this.m_MarginTop - this.m_MarginBottom - container.getInsets().top - container.getInsets().bottom;
          int width = sizes[i];
          components[i].setBounds(x, y, width, height);
          x += width + m_Gap;
        }
      }else{
        // Right alignment walks the children from last to first, with x measured from the right
        // edge, so they still read left to right. For example, with width 300, no margin, gap 10
        // and sizes [50, 70], child 1 sits at 230 and child 0 at 300-80-50 = 170.
        int x=this.m_MarginRight + container.getInsets().right;
        for(int i=components.length-1; i>=0; i--)
        {
          int y=this.m_MarginTop + container.getInsets().top;
          int height = container_height - this.m_MarginTop - this.m_MarginBottom - container.getInsets().top - container.getInsets().bottom;
          int width = sizes[i];
          components[i].setBounds(container_length-x-width, y, width, height);
          x += width + m_Gap;
        }
      }
    }else{
      //y-axis: components take the full width
      if(this.m_IsAlignTop)
      {
        int y=this.m_MarginTop + container.getInsets().top;
        for(int i=0; i<components.length; i++)
        {
          int x=this.m_MarginLeft + container.getInsets().left;
          int width = container_length - this.m_MarginLeft - this.m_MarginRight - container.getInsets().left - container.getInsets().right;
          int height = sizes[i];
          components[i].setBounds(x, y, width, height);
          y += height + m_Gap;
        }
      }else{
        // Bottom alignment uses the same scheme from the bottom edge: the last child sits lowest
        // and earlier children stack above it.
        int y=this.m_MarginBottom + container.getInsets().bottom;
        for(int i=components.length-1; i>=0; i--)
        {
          int x=this.m_MarginLeft + container.getInsets().left;
          int width = container_length - this.m_MarginLeft - this.m_MarginRight - container.getInsets().left - container.getInsets().right;
          int height = sizes[i];
          components[i].setBounds(x, container_height-y-height, width, height);
          y += height + m_Gap;
        }
      }
    }
  }
  
  /**
   * For a KCScrollDiv inside a KCScroll whose horizontal bar is set to never, the visible viewport
   * width replaces the div's own width, so the children fit what is visible. The casts assume the
   * div's parent is a JViewport whose parent is a KCScroll, which is how KCScroll's constructor
   * builds it.
   */
  private int getWidth(Container container)
  {
    int container_length = container.getWidth();
    if(container instanceof KCScrollDiv)
    {
      JViewport vp = (JViewport)((KCScrollDiv)container).getParent();
      KCScroll sc = (KCScroll)vp.getParent();
      if(sc.getHorizontalScrollBarPolicy()==ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)
      {
        container_length = vp.getExtentSize().width;
      }
    }
    return container_length;
  }
  
  /**
   * Vertical counterpart of getWidth, keyed to the vertical scroll bar policy.
   */
  private int getHeight(Container container)
  {
    int container_height = container.getHeight();
    if(container instanceof KCScrollDiv)
    {
      JViewport vp = (JViewport)((KCScrollDiv)container).getParent();
      KCScroll sc = (KCScroll)vp.getParent();
      if(sc.getVerticalScrollBarPolicy()==ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER)
      {
        container_height = vp.getExtentSize().height;
      }
    }
    return container_height;
  }
  
  /**
   * Returns true for anything Integer.parseInt accepts, including signed values and the -1 and -2
   * markers. The empty string and null return false.
   */
  private boolean isInt(String s)
  {
    try{
      Integer.parseInt(s);
      return true;
    }catch(Exception e){
      return false;
    }
  }  
}
