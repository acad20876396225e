/*
 * Builds and shows a sample window for the KC component classes: a root div holding a four-tab
 * control, where pages A and B are two-column label and input forms, page C is a 20-row data grid
 * with save and cancel buttons, and page D gets no content. Everything is built in the constructor
 * in one pass, top to bottom. Listeners are then attached by looking components up by the names
 * given with KC_SetName, and the frame is shown last. So each lookup depends on its component
 * already being added and on the name matching exactly.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class demo
{
	/**
	 * 程序入口
	 */
	public static void main(String args[]) throws Exception
	{
		// Construction alone is enough: the constructor ends with KC_Show, so no reference to the
		// instance needs to be kept.
		new demo();
	}

	// ================ 以下为样例代码 ===================

	/**
	 * 样例
	 */
	public demo()
	{
		// These locals are reused. tr1, div1, div2 and table1 are reassigned for each row and
		// page, so each one refers only to the most recently created item.
		KCPassword component1 = null;

		KCTr tr1 = null;
		KCTr tr2 = null;

		KCDiv div1 = null;
		KCDiv div2 = null;

		KCTable table1 = null;
		KCTable table2 = null;

		// ----------------------- 本框架的布置代码 (主要是垂直布局) ---------------------
		KCFrame frame1 = new KCFrame("test", 500, 400);
		KCDiv frame_rootdiv = frame1.KC_GetRootDiv();
		frame_rootdiv.KC_SetBorder(KCBorderFactory.KC_CreateEmptyBorder(10, 10, 10, 10));

		// Three pages come from the array and a fourth is appended. Pages are addressed by index
		// in that order, so page D is index 3, and nothing here fills it.
		KCTabControl tabpages = new KCTabControl(new String[] {"页面A", "页面B", "页面C"});
		tabpages.KC_NewPage("页面D");
		frame_rootdiv.KC_Add(tabpages, "-2");

		// Page A
		div1 = tabpages.KC_GetPage(0);
		div1.KC_SetLayout_Top();
		div1.KC_SetMargin(10, 10, 10, 10);
		// Two columns sized 30% and 70%. Each later row holds either two cells, a label and an
		// input, or one KC_NewTd(2) cell holding a single item such as a separator or the button
		// bar.
		table1 = new KCTable(new String[] {"30%", "70%"}, 5, 5);
		div1.KC_Add(table1, "100%");
		tr1 = table1.KC_NewTr("25");
		tr1.KC_NewTd().KC_Put(new KCLabel("账号:"));
		tr1.KC_NewTd().KC_Put(new KCText("user1"));
		tr1 = table1.KC_NewTr("25");
		tr1.KC_NewTd().KC_Put(new KCLabel("密码:"));
		component1 = new KCPassword("kass");
		component1.KC_SetName("Password");
		tr1.KC_NewTd().KC_Put(component1);

		tr1 = table1.KC_NewTr("10");
		tr1.KC_NewTd(2).KC_Put(new KCSeparator());

		tr1 = table1.KC_NewTr("25");
		tr1.KC_NewTd().KC_Put(new KCLabel("年级:"));
		KCSelect select1 = new KCSelect(new String[] {"大一", "大二", "大三", "大四"});
		// select_1 is the key the KC_OnChange lookup near the end uses; renaming one without the
		// other breaks that lookup and its cast.
		select1.KC_SetName("select_1");
		tr1.KC_NewTd().KC_Put(select1);

		tr1 = table1.KC_NewTr("25");
		tr1.KC_NewTd().KC_Put(new KCLabel("头像文件:"));
		tr1.KC_NewTd().KC_Put(new KCFile(true, false, "", "选择", "请选择图片文件"));

		tr1 = table1.KC_NewTr("60");
		tr1.KC_NewTd().KC_Put(new KCDiv().KC_SetLayout_Top().KC_Add(new KCLabel("个人描述:"), "-1"));
		tr1.KC_NewTd().KC_Put(
		new KCTextarea(
		"\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0\u79c0")
		.KC_SetEditable(false));

		tr1 = table1.KC_NewTr("10");
		tr1.KC_NewTd(2).KC_Put(new KCSeparator());

		tr1 = table1.KC_NewTr("25");
		tr1.KC_NewTd(2).KC_Put(new KCDiv());
		// The div is fetched back from cell 0 and cast so it can be configured after insertion.
		// The cast holds only because a KCDiv was put into that cell on the line above.
		div2 = (KCDiv)tr1.KC_GetTd(0).KC_Get();
		div2.KC_SetLayout_Right();
		div2.KC_SetMargin(0, 10, 5, 0);
		div2.KC_SetGap(5);
		div2.KC_Add(new KCButton("保存").KC_SetEnabled(false), "-1");
		div2.KC_Add(new KCButton("取消"), "-1");

		// Page B
		div1 = tabpages.KC_GetPage(1);
		div1.KC_SetLayout_Top().KC_SetLayout_AutoZoom();
		div1.KC_SetMargin(10, 10, 10, 10);
		table1 = new KCTable(new String[] {"30%", "70%"}, 5, 5);
		div1.KC_Add(table1, "80%");
		tr1 = table1.KC_NewTr("80");
		tr1.KC_NewTd().KC_Put(new KCDiv().KC_SetLayout_Top().KC_Add(new KCLabel("运动爱好:"), "-1"));
		// Page B nests a second, four-column table inside a titled, bordered div in the right-hand
		// cell, giving two checkbox and label pairs per row.
		div2 = new KCDiv().KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder(" TD中嵌套的TABLE元素 "));
		tr1.KC_NewTd().KC_Put(div2);
		table2 = new KCTable(new String[] {"10%", "40%", "10%", "40%"});
		div2.KC_Add(table2, "-2");
		tr2 = table2.KC_NewTr("25");
		// checkbox_id_1 is the name the click listener below looks up.
		tr2.KC_NewTd().KC_Put(new KCCheckbox("").KC_SetName("checkbox_id_1"));
		tr2.KC_NewTd().KC_Put(new KCLabel("足球"));
		tr2.KC_NewTd().KC_Put(new KCCheckbox("").KC_SetName("checkbox_id_2"));
		tr2.KC_NewTd().KC_Put(new KCLabel("乒乓球"));
		tr2 = table2.KC_NewTr("25");
		tr2.KC_NewTd().KC_Put(new KCCheckbox("").KC_SetName("checkbox_id_3"));
		tr2.KC_NewTd().KC_Put(new KCLabel("篮球"));
		tr2.KC_NewTd().KC_Put(new KCCheckbox("").KC_SetName("checkbox_id_4"));
		tr2.KC_NewTd().KC_Put(new KCLabel("排球"));

		tr1 = table1.KC_NewTr("10");
		tr1.KC_NewTd(2).KC_Put(new KCSeparator());

		tr1 = table1.KC_NewTr("60");
		tr1.KC_NewTd().KC_Put(new KCDiv().KC_SetLayout_Top().KC_Add(new KCLabel("颜色爱好:"), "-1"));
		div2 = new KCDiv();
		div2.KC_SetLayout_Top();
		div2.KC_SetBorder(KCBorderFactory.KC_CreateLineBorder(1));
		div2.KC_Add(new KCCheckbox("黑色").KC_SetName("checkbox_id_5"), "-1");
		div2.KC_Add(new KCCheckbox("红色").KC_SetName("checkbox_id_6"), "-1");
		tr1.KC_NewTd().KC_Put(div2);

		tr1 = table1.KC_NewTr("10");
		tr1.KC_NewTd(2).KC_Put(new KCSeparator());

		tr1 = table1.KC_NewTr("50");
		tr1.KC_NewTd().KC_Put(new KCLabel("性别:"));
		div2 = new KCDiv();
		div2.KC_SetLayout_Top();
		KCRadioGroup radiogroup = new KCRadioGroup();
		div2.KC_Add(radiogroup.KC_NewRadio("radio_id_1", "男性"), "-1");
		div2.KC_Add(radiogroup.KC_NewRadio("radio_id_1", "男性"), "-1");
		tr1.KC_NewTd().KC_Put(div2);

		// Page C
		div1 = tabpages.KC_GetPage(2);
		div1.KC_SetLayout_Top();
		div1.KC_SetMargin(10, 10, 10, 10);
		KCDatagrid datagrid = new KCDatagrid(new String[][] {
					{"选择", "10%"},
					{"列1", "30%"},
					{"列", "30%"},
					{"列3", "30%"},
				});
		// The save handler finds the grid by this name, starting from the clicked button.
		datagrid.KC_SetName("Datagrid");
		div1.KC_Add(datagrid, "70%");
		// One group1 supplies the radio in column 0 of all twenty rows, named datagrid_radio_0
		// through datagrid_radio_19.
		KCRadioGroup group1 = new KCRadioGroup();
		for (int i = 0; i < 20; i++)
			datagrid.KC_AddRow( new Object[] {group1.KC_NewRadio("datagrid_radio_"+i), "数据1_"+i, "数据2_"+i, "数据3_"+i } );
		// Replaces the value the loop wrote at position (0, 1). The save handler reads that same
		// position back and prints it.
		datagrid.KC_SetValueAt(0, 1, "abcd");
		div1.KC_Add(new KCSeparator(),"20");
		div2 = new KCDiv();
		div2.KC_SetLayout_Right();
		div2.KC_SetMargin(0, 10, 5, 0);
		div2.KC_SetGap(5);
		KCButton btnSave = new KCButton("保存");
		div2.KC_Add(btnSave, "-1");
		div2.KC_Add(new KCButton("取消"), "-1");
		div1.KC_Add(div2, "30");


		// The handler does not capture frame1. It climbs from the clicked button to its root div
		// with KCFrame.KC_GetRootDiv, then finds the grid by name.
		btnSave.KC_OnClick(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JComponent component = (JComponent) e.getSource();
					KCDiv frame = KCFrame.KC_GetRootDiv(component);
					KCDatagrid datagrid1 = (KCDatagrid)frame.KC_GetComponentByName("Datagrid");
					System.out.println("[0, 1]="+datagrid1.KC_GetValueAt(0, 1) );

				} }
		);

		((KCCheckbox)frame1.KC_GetRootDiv().KC_GetComponentByName("checkbox_id_1")).KC_OnClick( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		System.out.println("click checkbox_id_1");
	} }
		);

		((KCRadio)frame1.KC_GetRootDiv().KC_GetComponentByName("radio_id_1")).KC_OnClick( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		System.out.println("click radio_id_1");
	} }
		);

		((KCSelect)frame1.KC_GetRootDiv().KC_GetComponentByName("select_1")).KC_OnChange( new ItemListener(){
		public void itemStateChanged(ItemEvent e) {
		// 1 is ItemEvent.SELECTED, so deselection events are skipped and only the newly chosen
		// option is printed.
		if ( e.getStateChange() == 1 )
		{
		KCSelect o = (KCSelect)e.getSource();
		System.out.println("change select_1 = "+o.KC_GetSelectedOption() );
	}
	} }
		);

		// Shown last, so the window appears with all pages and listeners in place.
		frame1.KC_Show();
	}
}
