/*
 * A Swing-style settings page that loads, edits and writes back a cluster configuration XML file
 * kept under the install directory. doRefresh runs once, at the end of the constructor. It fills
 * the server grid and the form fields from the file. The two "add" and "choose" flows then change
 * the grid and the text fields in memory. doSave reads the file again, puts the grid and form
 * values into it, and writes it back. The grid is the shared state. Its rows feed both
 * server-picker dialogs and the saved server list, so its column order (radio, name, internal IP,
 * internal port, web IP, web port, cache port) must stay the same in every method.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCScroll;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCTable;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTr;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PageOfCluster extends KCDiv
{
	/**
	 * Seven columns, with column 0 holding a KCRadio and columns 1 to 6 holding strings. doSave
	 * and the delete handler cast by these indexes, so adding or reordering a column means
	 * updating every KC_GetValueAt call. The widths add up to 95% (5% + 6 × 15%).
	 */
	private KCDatagrid				Datagrid_ServerList		= new KCDatagrid(
																new String[][]
																{
			{ "选择", "5%" },
			{ "服务器名称", "15%" },
			{ "服务器IP", "15%" },
			{ "服务器端口号", "15%" },
			{ "WEB请求分发IP", "15%" },
			{ "WEB请求分发端口号", "15%" },
			{ "缓存同步端口号", "15%" } });
	/**
	 * Created again on each doRefresh, and every row's radio comes from it. It is null until the
	 * constructor's doRefresh call, so doAddServer_After must not run before that.
	 */
	public KCRadioGroup				radiogroup				= null;

	/**
	 * Option keys are "true" and "false", matching the strings doRefresh produces with
	 * String.valueOf(boolean) and the strings doSave compares against.
	 */
	private KCSelect				Select_IsDispatchEnabled			= new KCSelect(
																new String[][]
																{
			{ "true", "是" },
			{ "false", "否" } });
	private KCSelect				Select_IsAlwaysDispatchRequest		= new KCSelect(
																new String[][]
																{
			{ "true", "是" },
			{ "false", "否" } });
	/**
	 * Filled only by the choose button's result or by doRefresh. It is made non-editable in the
	 * constructor.
	 */
	private KCText					Text_DispatchRemoteServers			= new KCText();
	KCButton						Btn_SelectDispatchRemoteServers		= new KCButton("选择");

	/**
	 * The five load-threshold fields. doSave checks them as integers only while dispatch is
	 * enabled.
	 */
	private KCText					Text_easylevel_cpuusagepercent		= new KCText();
	private KCText					Text_easylevel_concurrentsession	= new KCText();
	private KCText					Text_busylevel_cpuusagepercent		= new KCText();
	private KCText					Text_busylevel_concurrentsession	= new KCText();
	private KCText					Text_maxconcurrentsession			= new KCText();

	private KCSelect				Select_IsEhcacheClusterEnabled	= new KCSelect(
																new String[][]
																{
			{ "true", "是" },
			{ "false", "否" } });
	/**
	 * Holds the joined server names for cache sync, set by its choose button or loaded from the
	 * file.
	 */
	private KCText					Text_EhcacheRemoteServers		= new KCText();
	private KCText					Text_EhcacheLocalPort			= new KCText();

	KCButton						Btn_SelectEhcacheRemoteServers	= new KCButton("选择");

	public PageOfCluster()
	{
		super();
		this.KC_SetLayout_Top();
		this.KC_SetGap(5);
		this.KC_SetMargin(10, 10, 10, 10);

		KCScroll _Scroll = new KCScroll();
		// The content scrolls inside this div, while the save-button row added later sits outside
		// the scroll area, so the button stays visible.
		KC_Add(_Scroll, "-2");

		KCDiv mainDiv = _Scroll.KC_GetScrollDiv();
		mainDiv.KC_SetLayout_Top();
		mainDiv.KC_SetGap(5);
		mainDiv.KC_SetMargin(5, 5, 5, 5);

		{
			mainDiv.KC_Add(new KCLabel("定义集群中的远程服务器列表:"), "-1");

			mainDiv.KC_Add(Datagrid_ServerList, "90");

			KCDiv div2 = new KCDiv();
			div2.KC_SetLayout_Right();
			div2.KC_SetGap(5);
			mainDiv.KC_Add(div2, "-1");

			KCButton Btn_AddServer = new KCButton("添加服务器");
			Btn_AddServer.KC_OnClick(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					doAddServer();
				}
			});
			div2.KC_Add(Btn_AddServer, "-1");

			KCButton Btn_DelServer = new KCButton("删除服务器");
			Btn_DelServer.KC_OnClick(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Redundant with the loop bound, but it returns early on an empty grid.
					if (Datagrid_ServerList.KC_GetRowCount() == 0)
					{
						return;
					}

					// Removes only the first row whose radio is selected and then stops, so one
					// click deletes at most one row. With nothing selected, nothing happens.
					for (int i = 0; i < Datagrid_ServerList.KC_GetRowCount(); i++)
					{
						KCRadio _radio = (KCRadio) Datagrid_ServerList.KC_GetValueAt(i, 0);

						if (_radio.KC_IsSelected())
						{
							Datagrid_ServerList.KC_RemoveRow(i);
							return;
						}
					}
				}
			});
			div2.KC_Add(Btn_DelServer, "-1");

		}

		{
			KCDiv Div_WebRequestDispatch = new KCDiv();
			Div_WebRequestDispatch.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder("WEB请求分发相关配置"));
			Div_WebRequestDispatch.KC_SetLayout_Top();
			Div_WebRequestDispatch.KC_SetGap(5);
			mainDiv.KC_Add(Div_WebRequestDispatch, "-1");

			KCTable tab = new KCTable(new String[] { "40%", "60%" }, 5, 5);
			Div_WebRequestDispatch.KC_Add(tab, "-1");

			KCTr tr = null;

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("是否启用WEB请求分发功能:"));
				tr.KC_NewTd().KC_Put(Select_IsDispatchEnabled);
				Select_IsDispatchEnabled.KC_OnChange(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						// A change of selection fires a DESELECTED event for the old item as well
						// as a SELECTED one for the new item. Handling only SELECTED keeps the
						// toggle from running twice.
						if (e.getStateChange() != ItemEvent.SELECTED)
						{
							return;
						}

						KCSelect sel = (KCSelect) e.getSource();

						// Choosing "false" disables the always-dispatch select and the server
						// chooser and locks the five threshold fields. Their values are kept, not
						// cleared.
						boolean isE = "true".equalsIgnoreCase(sel.KC_GetSelectedOption());

						Select_IsAlwaysDispatchRequest.KC_SetEnabled(isE);
						Btn_SelectDispatchRemoteServers.KC_SetEnabled(isE);
						Text_easylevel_cpuusagepercent.KC_SetEditable(isE);
						Text_easylevel_concurrentsession.KC_SetEditable(isE);
						Text_busylevel_cpuusagepercent.KC_SetEditable(isE);
						Text_busylevel_concurrentsession.KC_SetEditable(isE);
						Text_maxconcurrentsession.KC_SetEditable(isE);
					}
				});
			}

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("是否总是将WEB请求分发至远程服务器:"));
				tr.KC_NewTd().KC_Put(Select_IsAlwaysDispatchRequest);
			}

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("WEB请求分发的目标远程服务器列表:"));

				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Left();
				div2.KC_SetGap(5);
				tr.KC_NewTd().KC_Put(div2);

				div2.KC_Add(Text_DispatchRemoteServers, "-2");

				Text_DispatchRemoteServers.KC_SetEditable(false);
				Btn_SelectDispatchRemoteServers.KC_OnClick(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String[] allLocalServerNames = null;

						// Collects the current grid names (column 1) as the picker's choices,
						// skipping null or empty names. If the grid is empty, allLocalServerNames
						// stays null when it reaches the dialog.
						for (int i = 0; i < Datagrid_ServerList.KC_GetRowCount(); i++)
						{
							String allLocalServerName = (String) Datagrid_ServerList.KC_GetValueAt(i, 1);

							if (allLocalServerName == null || allLocalServerName.length() <= 0)
							{
								continue;
							}

							allLocalServerNames = com.calrovik.commons.utils.KStringTools.stringsAppend(allLocalServerNames, allLocalServerName);
						}

						String[] servers = KDialogTools.SelectMultiItems("选择服务器", 400, 400, "请选择远程服务器:", "服务器名称", allLocalServerNames);
						// A null result is treated as the dialog being cancelled, so the field
						// keeps its previous value.
						if (servers == null)
						{
							return;
						}

						// The picked names are joined into one string by strings2string, and that
						// string is the value doSave later writes to the file.
						String sv = KStringTools.strings2string(servers);
						Text_DispatchRemoteServers.KC_SetText(sv);
					}
				});
				div2.KC_Add(Btn_SelectDispatchRemoteServers, "-1");
			}

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("定义本机'负载较轻'指标:"));

				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Left();

				// The row reads as a sentence: CPU below the first value and sessions below the
				// second count as lightly loaded. The empty KCDivs are fixed-width spacers.
				div2.KC_Add(new com.calrovik.commons.kcomponents.KCLabel("CPU使用率低于百分之 "), "-1");
				div2.KC_Add(Text_easylevel_cpuusagepercent, "50");
				div2.KC_Add(new KCDiv(), "10");
				div2.KC_Add(new com.calrovik.commons.kcomponents.KCLabel("并且 "), "-1");
				div2.KC_Add(new KCDiv(), "10");
				div2.KC_Add(new com.calrovik.commons.kcomponents.KCLabel("并发会话数低于 "), "-1");
				div2.KC_Add(Text_easylevel_concurrentsession, "50");

				tr.KC_NewTd().KC_Put(div2);
			}

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("定义本机'负载较重'指标:"));

				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Left();

				// Unlike the light-load row, the joining label here means "or", so either
				// threshold being exceeded counts as heavily loaded.
				div2.KC_Add(new com.calrovik.commons.kcomponents.KCLabel("CPU使用率高于百分之 "), "-1");
				div2.KC_Add(Text_busylevel_cpuusagepercent, "50");
				div2.KC_Add(new KCDiv(), "10");
				div2.KC_Add(new com.calrovik.commons.kcomponents.KCLabel("或者 "), "-1");
				div2.KC_Add(new KCDiv(), "10");
				div2.KC_Add(new com.calrovik.commons.kcomponents.KCLabel("并发会话数高于 "), "-1");
				div2.KC_Add(Text_busylevel_concurrentsession, "50");

				tr.KC_NewTd().KC_Put(div2);
			}

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("定义本机'并发会话峰值'指标:"));

				tr.KC_NewTd().KC_Put(Text_maxconcurrentsession);
			}
		}

		{
			KCDiv Div_EhCache = new KCDiv();
			Div_EhCache.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder("缓存同步相关配置"));
			Div_EhCache.KC_SetLayout_Top();
			Div_EhCache.KC_SetGap(5);
			mainDiv.KC_Add(Div_EhCache, "-1");

			KCTable tab = new KCTable(new String[] { "40%", "60%" }, 5, 5);
			Div_EhCache.KC_Add(tab, "-1");

			KCTr tr = null;

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("是否启用缓存同步功能:"));
				tr.KC_NewTd().KC_Put(Select_IsEhcacheClusterEnabled);
				Select_IsEhcacheClusterEnabled.KC_OnChange(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						if (e.getStateChange() != ItemEvent.SELECTED)
						{
							return;
						}

						KCSelect sel = (KCSelect) e.getSource();

						// Same SELECTED-only toggle as the dispatch select. Here it also makes the
						// remote-servers text editable while the feature is enabled, even though
						// the constructor set it non-editable.
						boolean isE = "true".equalsIgnoreCase(sel.KC_GetSelectedOption());

						Btn_SelectEhcacheRemoteServers.KC_SetEnabled(isE);
						Text_EhcacheRemoteServers.KC_SetEditable(isE);
						Text_EhcacheLocalPort.KC_SetEditable(isE);
					}
				});
			}

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("缓存同步的目标远程服务器列表:"));

				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Left();
				div2.KC_SetGap(5);
				tr.KC_NewTd().KC_Put(div2);

				div2.KC_Add(Text_EhcacheRemoteServers, "-2");

				Text_EhcacheRemoteServers.KC_SetEditable(false);
				Btn_SelectEhcacheRemoteServers.KC_OnClick(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String[] allLocalServerNames = null;

						// Same name collection as the dispatch chooser, so both pickers offer the
						// grid as it is at click time, including unsaved additions and deletions.
						for (int i = 0; i < Datagrid_ServerList.KC_GetRowCount(); i++)
						{
							String allLocalServerName = (String) Datagrid_ServerList.KC_GetValueAt(i, 1);

							if (allLocalServerName == null || allLocalServerName.length() <= 0)
							{
								continue;
							}

							allLocalServerNames = com.calrovik.commons.utils.KStringTools.stringsAppend(allLocalServerNames, allLocalServerName);
						}

						String[] servers = KDialogTools.SelectMultiItems("选择服务器", 400, 400, "请选择远程服务器:", "服务器名称", allLocalServerNames);
						if (servers == null)
						{
							return;
						}

						String sv = KStringTools.strings2string(servers);
						Text_EhcacheRemoteServers.KC_SetText(sv);
					}
				});
				div2.KC_Add(Btn_SelectEhcacheRemoteServers, "-1");
			}

			{
				tr = tab.KC_NewTr("25");

				tr.KC_NewTd().KC_Put(new KCLabel("本机提供缓存同步服务的端口号:"));
				tr.KC_NewTd().KC_Put(Text_EhcacheLocalPort);
			}
		}

		{
			KCDiv div2 = new KCDiv();
			div2.KC_SetLayout_Right();
			div2.KC_SetGap(5);
			KC_Add(div2, "-1");

			// The only way edits reach disk; closing the page without saving loses them.
			KCButton Btn_Save = new KCButton("保存配置");
			Btn_Save.KC_OnClick(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					doSave();
				}
			});
			div2.KC_Add(Btn_Save, "-1");

		}

		// Called last so every component and listener exists before the values are loaded.
		doRefresh();
	}

	private void doRefresh()
	{
		// Clears the grid and replaces the radio group, so rows from an earlier load or unsaved
		// additions are discarded.
		Datagrid_ServerList.KC_RemoveAllRows();
		radiogroup = new KCRadioGroup();

		// The same path is built in doSave, so both methods must keep it identical.
		String xmlURL = _Global.getInstallDir() + "/" + "tomcat6.0/webapps/kass/_CONFIG/model-cluster.xml";

		try
		{
			String xmlText = KXmlTools.readXmlFile(xmlURL);

			String[] servernames = KXmlTools.getXMLArray(xmlText, "/kass/remoteservers/server/servername", null);

			if (servernames != null)
			{
				for (int K = 0; K < servernames.length; K++)
				{
					String servername = servernames[K];

					// Each field is looked up by putting the server name into the "?" of the
					// query. Two servers with the same name produce identical queries and
					// therefore identical row values.
					String internalip = KXmlTools.getXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/internalip", new String[]
					{ servername });
					String internalport = KXmlTools.getXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/internalport", new String[]
					{ servername });
					String webserviceip = KXmlTools.getXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/webserviceip", new String[]
					{ servername });
					String webserviceport = KXmlTools.getXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/webserviceport", new String[]
					{ servername });
					String ehcachermiport = KXmlTools.getXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/ehcachermiport", new String[]
					{ servername });

					Datagrid_ServerList.KC_AddRow(new Object[] { radiogroup.KC_NewRadio(KStringTools.getRandomId()), servername, internalip,
							internalport, webserviceip, webserviceport, ehcachermiport });
				}
			}

			{
				// Any value other than "true" (case ignored), including a missing element, becomes
				// false. String.valueOf then gives exactly "true" or "false", which are the
				// select's option keys. For example, "TRUE" gives true, which gives "true".
				boolean isW = "true".equalsIgnoreCase(KXmlTools.getXML(xmlText, "/kass/loadbalance/enabled", null));
				Select_IsDispatchEnabled.KC_SetSelectedOption(String.valueOf(isW));

				boolean isR = "true".equalsIgnoreCase(KXmlTools.getXML(xmlText, "/kass/loadbalance/alwaysdispatchrequest", null));
				Select_IsAlwaysDispatchRequest.KC_SetSelectedOption(String.valueOf(isR));

				// These texts are taken from the file as they are, with no number checks on load.
				String str = KXmlTools.getXML(xmlText, "/kass/loadbalance/remoteservers", null);
				Text_DispatchRemoteServers.KC_SetText(str);

				str = KXmlTools.getXML(xmlText, "/kass/loadbalance/easylevel_cpuusagepercent", null);
				Text_easylevel_cpuusagepercent.KC_SetText(str);
				str = KXmlTools.getXML(xmlText, "/kass/loadbalance/easylevel_concurrentsession", null);
				Text_easylevel_concurrentsession.KC_SetText(str);
				str = KXmlTools.getXML(xmlText, "/kass/loadbalance/busylevel_cpuusagepercent", null);
				Text_busylevel_cpuusagepercent.KC_SetText(str);
				str = KXmlTools.getXML(xmlText, "/kass/loadbalance/busylevel_concurrentsession", null);
				Text_busylevel_concurrentsession.KC_SetText(str);

				str = KXmlTools.getXML(xmlText, "/kass/loadbalance/maxconcurrentsession", null);
				Text_maxconcurrentsession.KC_SetText(str);
			}

			{
				boolean isR = "true".equalsIgnoreCase(KXmlTools.getXML(xmlText, "/kass/ehcachecluster/enabled", null));
				Select_IsEhcacheClusterEnabled.KC_SetSelectedOption(String.valueOf(isR));

				String str = KXmlTools.getXML(xmlText, "/kass/ehcachecluster/remoteservers", null);
				Text_EhcacheRemoteServers.KC_SetText(str);

				str = KXmlTools.getXML(xmlText, "/kass/ehcachecluster/localport", null);
				Text_EhcacheLocalPort.KC_SetText(str);
			}
		}
		catch (Exception e)
		{
			// A failure partway leaves the fields loaded before it filled and the rest as they
			// were, then shows the error.
			KDialogTools.Error(e);
		}

	}

	private void doSave()
	{
		// The checks run only for enabled features. A failing check returns silently with no
		// message and writes nothing. For example, "12a" or a blank in any threshold field stops
		// the save.
		if ("true".equalsIgnoreCase(Select_IsDispatchEnabled.KC_GetSelectedOption()))
		{
			// Not trimmed, unlike the number checks below, because this field is only filled by
			// the chooser.
			if (Text_DispatchRemoteServers.KC_GetText().length() == 0)
			{
				return;
			}
			if (Text_easylevel_cpuusagepercent.KC_GetText().trim().length() == 0 || !KStringTools.isInt(Text_easylevel_cpuusagepercent.KC_GetText().trim()))
			{
				return;
			}
			if (Text_easylevel_concurrentsession.KC_GetText().trim().length() == 0 || !KStringTools.isInt(Text_easylevel_concurrentsession.KC_GetText().trim()))
			{
				return;
			}
			if (Text_busylevel_cpuusagepercent.KC_GetText().trim().length() == 0 || !KStringTools.isInt(Text_busylevel_cpuusagepercent.KC_GetText().trim()))
			{
				return;
			}
			if (Text_busylevel_concurrentsession.KC_GetText().trim().length() == 0 || !KStringTools.isInt(Text_busylevel_concurrentsession.KC_GetText().trim()))
			{
				return;
			}
			if (Text_maxconcurrentsession.KC_GetText().trim().length() == 0 || !KStringTools.isInt(Text_maxconcurrentsession.KC_GetText().trim()))
			{
				return;
			}
		}

		if ("true".equalsIgnoreCase(Select_IsEhcacheClusterEnabled.KC_GetSelectedOption()))
		{
			if (Text_EhcacheRemoteServers.KC_GetText().length() == 0)
			{
				return;
			}
			if (Text_EhcacheLocalPort.KC_GetText().trim().length() == 0 || !KStringTools.isInt(Text_EhcacheLocalPort.KC_GetText().trim()))
			{
				return;
			}
		}

		String xmlURL = _Global.getInstallDir() + "/" + "tomcat6.0/webapps/kass/_CONFIG/model-cluster.xml";

		try
		{
			String xmlText = KXmlTools.readXmlFile(xmlURL);

			// The whole server list element is removed and rebuilt from the grid in row order, so
			// deleted rows disappear from the file and the grid becomes the whole list.
			xmlText = KXmlTools.removeXML(xmlText, "/kass/remoteservers", null);

			for (int K = 0; K < Datagrid_ServerList.KC_GetRowCount(); K++)
			{
				// The casts rely on every non-radio cell being a String. Both doRefresh and
				// doAddServer_After store strings.
				String servername = (String) Datagrid_ServerList.KC_GetValueAt(K, 1);
				String internalip = (String) Datagrid_ServerList.KC_GetValueAt(K, 2);
				String internalport = (String) Datagrid_ServerList.KC_GetValueAt(K, 3);
				String webserviceip = (String) Datagrid_ServerList.KC_GetValueAt(K, 4);
				String webserviceport = (String) Datagrid_ServerList.KC_GetValueAt(K, 5);
				String ehcachermiport = (String) Datagrid_ServerList.KC_GetValueAt(K, 6);

				// The server's name element is added first, because the setXML calls after it find
				// that server by the same name.
				xmlText = KXmlTools.addXMLArray(xmlText, "/kass/remoteservers/server/servername", null, servername);
				xmlText = KXmlTools.setXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/internalip", new String[]
				{ servername }, internalip);
				xmlText = KXmlTools.setXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/internalport", new String[]
				{ servername }, internalport);
				xmlText = KXmlTools.setXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/webserviceip", new String[]
				{ servername }, webserviceip);
				xmlText = KXmlTools.setXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/webserviceport", new String[]
				{ servername }, webserviceport);
				xmlText = KXmlTools.setXML(xmlText, "/kass/remoteservers/server[servername=\"?\"]/ehcachermiport", new String[]
				{ servername }, ehcachermiport);
			}

			if ("true".equalsIgnoreCase(Select_IsDispatchEnabled.KC_GetSelectedOption()))
			{
				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/enabled", null, "true");

				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/alwaysdispatchrequest", null, Select_IsAlwaysDispatchRequest.KC_GetSelectedOption());

				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/remoteservers", null, Text_DispatchRemoteServers.KC_GetText());

				// The values are written as typed, without the trim the checks used. For example,
				// " 80 " passes the check and is saved with its spaces.
				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/easylevel_cpuusagepercent", null, Text_easylevel_cpuusagepercent.KC_GetText());
				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/easylevel_concurrentsession", null, Text_easylevel_concurrentsession.KC_GetText());
				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/busylevel_cpuusagepercent", null, Text_busylevel_cpuusagepercent.KC_GetText());
				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/busylevel_concurrentsession", null, Text_busylevel_concurrentsession.KC_GetText());

				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/maxconcurrentsession", null, Text_maxconcurrentsession.KC_GetText());
			}
			else
			{
				// When disabled, only the flag is written. The other loadbalance values stay as
				// they already are in the file.
				xmlText = KXmlTools.setXML(xmlText, "/kass/loadbalance/enabled", null, "false");
			}

			if ("true".equalsIgnoreCase(Select_IsEhcacheClusterEnabled.KC_GetSelectedOption()))
			{
				xmlText = KXmlTools.setXML(xmlText, "/kass/ehcachecluster/enabled", null, "true");

				xmlText = KXmlTools.setXML(xmlText, "/kass/ehcachecluster/remoteservers", null, Text_EhcacheRemoteServers.KC_GetText());

				xmlText = KXmlTools.setXML(xmlText, "/kass/ehcachecluster/localport", null, Text_EhcacheLocalPort.KC_GetText());
			}
			else
			{
				// As with dispatch, disabling cache sync leaves the stored server list and port
				// unchanged.
				xmlText = KXmlTools.setXML(xmlText, "/kass/ehcachecluster/enabled", null, "false");
			}

			// The file is written only after all changes are made in memory, so an exception
			// anywhere above leaves the file as it was.
			KXmlTools.writeXmlFile(xmlURL, xmlText);

			KDialogTools.Message("操作成功");
		}
		catch (Exception e)
		{
			KDialogTools.Error(e);
		}
	}

	private void doAddServer()
	{
		// The dialog receives this page as its argument. Nothing is added to the grid here.
		new DialogOfAddClusterServer(this);
	}

	/**
	 * The ports arrive as ints and are stored as strings, for example 8080 becomes "8080", so the
	 * added row matches loaded rows and doSave's String casts hold. The new radio joins the
	 * current radiogroup, so the row can be selected for deletion like the others.
	 */
	public void doAddServer_After(String servername, String internalip, int internalport, String webserviceip, int webserviceport, int ehcachermiport)
	{
		Datagrid_ServerList.KC_AddRow(new Object[] { radiogroup.KC_NewRadio(KStringTools.getRandomId()), servername, internalip, String.valueOf(internalport), webserviceip,
				String.valueOf(webserviceport), String.valueOf(ehcachermiport) });
	}
}
