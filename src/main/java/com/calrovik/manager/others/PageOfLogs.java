/*
 * Lists the files of one log directory in a window, newest first, and lets the user zip the
 * checked files into a chosen folder or delete them. The constructor stores the directory, builds
 * the frame and fills the grid through doRefresh. doExport and doDelete read the selection back
 * from the grid's checkbox and name columns, and doDelete calls doRefresh again so the rows match
 * the directory.
 */
package com.calrovik.manager.others;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PageOfLogs
{
	/**
	 * Set only when the constructor gets a non-empty path; every file path is built as this plus
	 * "/" plus the name from column 1.
	 */
	private String m_logdir		= null;

	/**
	 * Column 0 holds a KCCheckbox and column 1 the bare file name; doExport and doDelete cast by
	 * these positions, so the column order must stay.
	 */
	private KCDatagrid datagrid		= new KCDatagrid(new String[][]{{"选择","10%"},{"日志文件名称","40%"},{"文件大小(字节)","25%"},{"最后修改时间","25%"}});
	
	public PageOfLogs(String title,String m_logdir)
	{
		if(m_logdir == null || m_logdir.length() == 0)
		{
			return;
		}
		
		this.m_logdir		= m_logdir;
		
		KCFrame frame		= new KCFrame("查看日志",600,400);
		KCDiv div			= frame.KC_GetRootDiv();
		
		div.KC_SetMargin(10,10,10,20);
		div.KC_SetGap(5);
		div.KC_SetLayout_Top();
		
		div.KC_Add(new KCLabel("查看日志-" + title),"-1");
		div.KC_Add(datagrid,"-2");
		
		KCDiv buttonDiv		= new KCDiv();
		
		div.KC_Add(buttonDiv,"-1");
		buttonDiv.KC_SetLayout_Right();
		buttonDiv.KC_SetGap(5);
		{
			KCButton button_export	= new KCButton("导出");
			
			button_export.KC_OnClick(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doExport();
				}
			});
			
			buttonDiv.KC_Add(button_export,"-1");
			
			KCButton button_delete	= new KCButton("删除");
			
			button_delete.KC_OnClick(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doDelete();
				}
			});
			
			buttonDiv.KC_Add(button_delete,"-1");
		}
		frame.KC_Show();

		// Filled after the frame is shown, so the window appears first and the rows follow.
		doRefresh();
	}
	
	private void doRefresh()
	{
		datagrid.KC_RemoveAllRows();
		
		try
		{
			String[] files		= KFileTools.getDirList(m_logdir, false, true);
			
			if(files == null)
			{
				return;
			}
			
			// Orders names newest first: position i is swapped with any later, newer file. E.g.
			// times 5, 9, 7 become 9, 5, 7 after i=0 and 9, 7, 5 after i=1.
			if(files.length > 1)
			{
				for(int i = 0; i < files.length; i++)
				{
					for(int j = i + 1; j < files.length; j++)
					{
						long time_j		= KFileTools.getModifyTime(m_logdir + "/" + files[j]);
						long time_i		= KFileTools.getModifyTime(m_logdir + "/" + files[i]);
						
						if(time_j > time_i)
						{
							String temp		= files[i];
							
							files[i]		= files[j];
							files[j]		= temp;
						}
					}
				}
			}
			
			// Groups digits by thousands, e.g. 1234567 bytes shows as 1,234,567.
			DecimalFormat df	= new DecimalFormat("###,###,###,###");
			
			for(int i = 0; i < files.length; i++)
			{
				String fileName		= files[i];
				String fileTemp		= m_logdir + "/" + fileName;
				long fileSize		= KFileTools.getFileSize(fileTemp);
				long modifyTime		= KFileTools.getModifyTime(fileTemp);
				String fileSizeStr	= df.format(fileSize);
				String modifyTimeStr= KTimeTools.parseTime(KTimeTools.Long2String(modifyTime));
				
				datagrid.KC_AddRow(new Object[]{new KCCheckbox(),fileName,fileSizeStr,modifyTimeStr});
			}
		}
		catch(Exception ex)
		{
			KLog.error(ex);
		}
		
		// Reached after a full listing or an error, but not when the listing is null, which
		// returns earlier.
		datagrid.KC_Refresh();
	}
	
	private void doExport()
	{
		String[] selects	= null;
		
		for(int i = 0; i < datagrid.KC_GetRowCount(); i++)
		{
			KCCheckbox checkbox		= (KCCheckbox) datagrid.KC_GetValueAt(i, 0);
			
			if(checkbox.KC_IsSelected())
			{
				selects				= KStringTools.stringsAppend(selects, (String)datagrid.KC_GetValueAt(i, 1));
			}
		}
		
		if(selects == null)
		{
			return;
		}
		
		String path		= KDialogTools.SelectLocalFolder(null);
		
		if(path == null || path.length() == 0)
		{
			return;
		}

		// Fixed name, so exporting twice into the same folder writes over the earlier LOG.ZIP.
		String zipfile	= KStringTools.parsePath(path + "/LOG.ZIP");
		
		try
		{
			byte[] buffer	= new byte[1024];
			ZipOutputStream out	= new ZipOutputStream(new FileOutputStream(zipfile));
			
			for(int i = 0; i < selects.length; i++)
			{
				String file				= selects[i];
				// Entries are named by the bare file name, so the zip has no folders.
				InputStream in			= KFileTools.getFileInputStream(m_logdir + "/" + selects[i]);

				// 加入到zip文件中
				out.putNextEntry(new ZipEntry(file));
				
				int cnt	= 0;
				
				while((cnt = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, cnt);
				}
				
				out.closeEntry();
				in.close();
			}
			
			out.close();
			
			KDialogTools.Message("操作完毕. 导出文件位于: " + zipfile);
		}
		catch(Exception e)
		{
			KDialogTools.Error(e);
		}
	}
	
	private void doDelete()
	{
		String[] selects	= null;
		
		for(int i = 0; i < datagrid.KC_GetRowCount(); i++)
		{
			KCCheckbox checkbox		= (KCCheckbox) datagrid.KC_GetValueAt(i, 0);
			
			if(checkbox.KC_IsSelected())
			{
				selects				= KStringTools.stringsAppend(selects, (String)datagrid.KC_GetValueAt(i, 1));
			}
		}
		
		if(selects == null)
		{
			return;
		}
		
		if(!KDialogTools.Confirm("您确定执行该操作?"))
		{
			return;
		}

		try
		{
			// Files go in grid order; an exception stops at that file, leaves later ones in place
			// and shows an error instead of the success message.
			for(int i = 0; i < selects.length; i++)
			{
				KFileTools.deleteFile(m_logdir + "/" + selects[i]);
			}
			
			KDialogTools.Message("操作完毕");
		}
		catch(Exception ex)
		{
			KDialogTools.Error(ex);
		}
		
		// Runs after success or failure so rows of removed files disappear.
		this.doRefresh();
	}
}
