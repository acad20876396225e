/*
 * Lists the modules defined in models.xml with their version and enabled state, and lets the user
 * enable or disable one selected module by editing the comma-separated DisabledModels element in
 * kbus.xml. refreshInfos joins getTotalModels, which drops the modules SnManager.getIllegalModels
 * returns, with getDisabledModels to build the grid. actionPerformed rereads the list, rewrites
 * the element and calls refreshInfos again; the success dialog says a Tomcat restart is needed.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class PageOfModel extends KCDiv implements ActionListener
{
	KCButton					button_1		= new KCButton("启用模块");
	KCButton					button_2		= new KCButton("禁用模块");
	KCDatagrid					datagrid		= new KCDatagrid(new String[][]{{"选择","10%"},{"模块ID","20%"},{"模块描述信息","40%"},{"模块版本编号","15%"},{"启用状态","15%"}});
	/**
	 * Recreated on every refresh; each radio's id is the module ID, which actionPerformed reads
	 * back.
	 */
	KCRadioGroup				radiogroup		= null;
	
	public PageOfModel()
	{
		this.KC_SetMargin(10,10,10,10);
		this.KC_SetGap(5);
		this.KC_SetLayout_Top();
		
		this.KC_Add(new KCLabel("功能模块列表:"),"-1");
		this.KC_Add(datagrid,"-2");
		
		KCDiv div			= new KCDiv();
		
		div.KC_SetGap(5);
		div.KC_SetLayout_Right();
		this.KC_Add(div,"-1");
		
		button_1.KC_OnClick(this);
		button_2.KC_OnClick(this);
		div.KC_Add(button_1,"-1");
		div.KC_Add(button_2,"-1");
		
		refreshInfos();
	}
	
	public void refreshInfos()
	{
		radiogroup	= new KCRadioGroup();
		
		datagrid.KC_RemoveAllRows();
		
		String[][] models	= getTotalModels();
		String[] disabledModels	= getDisabledModels();
		
		// No modules, or an error while reading them, leaves an empty grid.
		if(models == null)
		{
			return;
		}
		
		for(int i = 0; i < models.length; i++)
		{
			String modelId	= models[i][0];
			String modelDesc= models[i][2];
			String modelVersion= models[i][3];
			boolean dis		= false;
			
			// A module is disabled when its ID equals an entry exactly; entries are not trimmed,
			// so spaces around commas prevent a match.
			if(disabledModels != null)
			{
				for(int m = 0; m < disabledModels.length; m++)
				{
					if(models[i][0].equals(disabledModels[m]))
					{
						dis		= true;
					}
				}
			}
			
			String status	= "已启用";
			
			if(dis)
			{
				status		= "已禁用";
			}
			
			datagrid.KC_AddRow(new Object[]{radiogroup.KC_NewRadio(modelId),modelId,modelDesc,modelVersion,status});
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// button_1 enables and button_2 disables; both return silently when nothing is
			// selected or the module is already in the requested state.
			if(e.getSource() == button_1)
			{
				// 启用模块
				if(radiogroup == null)
				{
					return;
				}
				
				String value		= radiogroup.KC_GetSelectedRadioId();
				
				if(value == null || value.length() == 0)
				{
					return;
				}
				
				String[] disabledModels	= getDisabledModels();
				boolean dis			= false;
				
				if(disabledModels != null)
				{
					for(int m = 0; m < disabledModels.length; m++)
					{
						if(value.equals(disabledModels[m]))
						{
							dis		= true;
						}
					}
				}
				
				if(!dis)
				{
					return;
				}
				
				// Same file and node as getDisabledModels, so the list shown and the list edited
				// are one.
				String kbusFilename	= KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml");
				String gNodePath	= "/KASS/Model/DisabledModels";
				String models		= KXmlTools.getFileElement(kbusFilename, gNodePath).trim();
				
				// 重新设置属性
				if(("," + models + ",").indexOf("," + value + ",") >= 0)
				{
					// Removes the ID and one adjoining comma; the commas padded around the list
					// let the first and last IDs match. E.g. "A,B,C" without B: pos 2, string_1
					// "A,", string_2 "C", result "A,C"; without C: string_1 "A,B,", string_2
					// empty, trailing comma cut to "A,B".
					int pos			= ("," + models + ",").indexOf("," + value + ",");
					String string_1	= models.substring(0,pos);
					String string_2	= "";
					
					if(pos + value.length() < models.length())
					{
						string_2	= models.substring(pos + value.length() + 1);
					}
					
					models			= string_1 + string_2;
					
					if(models.endsWith(","))
					{
						models		= models.substring(0,models.length() - 1);
					}
				}
				
				KXmlTools.setFileElement(kbusFilename, gNodePath, models);

				this.refreshInfos();
				JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
			}
			else if(e.getSource() == button_2)
			{
				// 禁用模块
				if(radiogroup == null)
				{
					return;
				}
				
				String value		= radiogroup.KC_GetSelectedRadioId();
				
				if(value == null || value.length() == 0)
				{
					return;
				}
				
				String[] disabledModels	= getDisabledModels();
				boolean dis			= false;
				
				if(disabledModels != null)
				{
					for(int m = 0; m < disabledModels.length; m++)
					{
						if(value.equals(disabledModels[m]))
						{
							dis		= true;
						}
					}
				}
				
				if(dis)
				{
					return;
				}
				
				// Modules listed in _Constant.MustEnabledModels are refused with a dialog before
				// the file is touched.
				for(int n = 0; n < _Constant.MustEnabledModels.length; n++)
				{
					String r			= _Constant.MustEnabledModels[n];
					
					if(r.equals(value))
					{
						JOptionPane.showMessageDialog(null, "无法禁用该模块");
						return;
					}
				}
				
				String kbusFilename	= KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml");
				String gNodePath	= "/KASS/Model/DisabledModels";
				String models		= KXmlTools.getFileElement(kbusFilename, gNodePath).trim();
				
				// 重新设置属性
				models				= (models == null || models.length() <= 0) ? value : (models + "," + value);
				// Appends the ID, or writes it alone when the list is empty, e.g. "A" plus B gives
				// "A,B".
				KXmlTools.setFileElement(kbusFilename, gNodePath, models);

				this.refreshInfos();
				JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
			}
		}
		catch(Exception ex)
		{
			// Read or write failures are shown to the user and logged.
			JOptionPane.showMessageDialog(null, ex.toString());
			KLog.error(ex);
		}
	}
	
	public String[] getDisabledModels()
	{
		try
		{
			String kbusFilename	= KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml");
			String gNodePath	= "/KASS/Model/DisabledModels";
			String models		= KXmlTools.getFileElement(kbusFilename, gNodePath).trim();
			
			if(models == null || models.length() <= 0)
			{
				// An empty element and a read failure both give null, which callers treat as
				// nothing disabled.
				return null;
			}
			
			return models.split(",");
		}
		catch(Exception e)
		{
			KLog.error(e);
			return null;
		}
	}
	
	public String[][] getTotalModels()
	{
		try
		{
			// The serial number comes from SnManager.getDog by reflection, falling back to the Sn
			// element of system-info.xml when that gives nothing.
			String sn		= (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getDog", null, null);
			
			if(sn == null || sn.length() == 0)
			{
				sn	= KXmlTools.getFileElement(KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml"), "/KASS/Sn");
			}

			String[] illegal_models	= null;
			
			if(sn != null && sn.length() > 0)
			{
				// With no serial number no module is hidden.
				illegal_models	= (String[]) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getIllegalModels", new Class[]{String.class}, new Object[]{sn});
			}
			
			String[][] infos	= null;
			String modelfile	= KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/models.xml");
			String versionfile	= KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/modelversions.xml");
			String[] models		= KXmlTools.getFileElementChildren(modelfile, "/KASS/Models");
			
			for(int i = 0; i < models.length; i++)
			{
				String nodePath	= models[i];
				String modelId	= KXmlTools.getFileElement(modelfile, nodePath + "/ModelId");
				String modelClass= KXmlTools.getFileElement(modelfile, nodePath + "/ModelClass");
				String modelDesc= KXmlTools.getFileElement(modelfile, nodePath + "/ModelDescription");
				String version	= KXmlTools.getFileElement(versionfile, "/KASS/ModelVersion/" + modelId);
				
				// A module with no entry in modelversions.xml is still listed, marked as not
				// installed.
				if(version == null || version.length() == 0)
				{
					version		= "未安装";
				}
				
				boolean illegal_model	= false;
				
				if(illegal_models != null)
				{
					for(int m = 0; m < illegal_models.length; m++)
					{
						if(illegal_models[m].equals(modelId))
						{
							illegal_model	= true;
							break;
						}
					}
				}
				
				if(illegal_model)
				{
					continue;
				}
				
				// Rows are [id, class, description, version]; refreshInfos skips the class column.
				String[][] item	= new String[1][4];
				
				item[0][0]		= modelId;
				item[0][1]		= modelClass;
				item[0][2]		= modelDesc;
				item[0][3]		= version;
				
				infos			= KStringTools.stringsAdd(infos, item);
			}
			
			// Null when no module remains, which refreshInfos treats like an error.
			return infos;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return null;
		}
	}
}
