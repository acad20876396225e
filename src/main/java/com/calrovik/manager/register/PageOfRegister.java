/*
 * Lets the user enter a serial and an activation code, shows this machine's code, and on click
 * checks the activation code against SnManager.computeActiveCode(serial, machine code). A match
 * writes the serial and code into system-info.xml, which PageOfProductInfo and PublicFuns read. A
 * mismatch counts toward a process-wide failure limit that ends the program.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class PageOfRegister extends KCDiv implements ActionListener
{
	private KCButton registerButton = new KCButton("注册");
	private KCText serialText = new KCText();
	private KCText machineCodeText = new KCText();
	private KCText activeCodeText = new KCText();

	public PageOfRegister()
	{
		this.KC_SetLayout_Top();
		this.KC_SetGap(15);
		this.KC_SetMargin(150,150,30,30);
		KCDiv rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("序列号:"),"100");
		rowDiv.KC_Add(serialText,"-2");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("机器码:"),"100");
		// The machine code is filled in by the background thread below, and the user cannot type
		// into this field.
		machineCodeText.KC_SetEditable(false);
		rowDiv.KC_Add(machineCodeText,"-2");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("激活码:"),"100");
		rowDiv.KC_Add(activeCodeText,"-2");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel(""),"100");
		registerButton.KC_OnClick(this);
		rowDiv.KC_Add(registerButton,"-1");
		
		// The local code is fetched off the constructing thread. Until it arrives the field stays
		// empty, so a click returns without doing anything.
		new Thread(){public void run()
		{
			try 
			{
				String localCode = (String)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getLocalCode", null, null); 
				machineCodeText.KC_SetText(localCode);
			}
			catch (Exception e) 
			{
				JOptionPane.showMessageDialog(null, e.toString());
				KLog.error(e);
			}
			
		}}.start();
	}
	
	/**
	 * Because this counter is static, every instance shares it, and nothing here resets it after a
	 * successful registration.
	 */
	private static int TryTimes = 0 ;
	
	public void actionPerformed(ActionEvent e)
	{
		try 
		{
			if (this.registerButton != e.getSource()) return ;
			
			String sn = this.serialText.KC_GetText().trim() ;
			String mc = this.machineCodeText.KC_GetText().trim() ;
			String ac = this.activeCodeText.KC_GetText().trim() ;
			
			// An empty field makes the click a silent no-op: no message is shown and no attempt is
			// counted.
			if (sn == null || sn.length()==0) return ;
			if (mc == null || mc.length()==0) return ;
			if (ac == null || ac.length()==0) return ;
			
			boolean valid = false ;
			
			String s_ac = (String)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "computeActiveCode",
					new Class[] { String.class, String.class}, 
					new Object[] { sn, mc });
			valid = ac.equals(s_ac);
			
			if (!valid)
			{
				JOptionPane.showMessageDialog(null, "注册失败");
				TryTimes ++;
				// With MaxTryTimes set to 3, the process exits on the fourth failed attempt.
				if (TryTimes > MaxTryTimes) System.exit(0);
				return ;
			}
			
			String systemInfoPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");
			KXmlTools.setFileElement(systemInfoPath, "/KASS/Sn", sn);
			KXmlTools.setFileElement(systemInfoPath, "/KASS/ActiveCode", ac);
			// Only the file is updated, so values already loaded elsewhere, such as PublicFuns'
			// cached serial, stay unchanged until a restart.
			JOptionPane.showMessageDialog(null, "注册成功. 请重新运行本程序.");
		} 
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(null, ex.getMessage());
			KLog.error(ex);
		}
	}
	
	private static final int MaxTryTimes = 3;
}
