/*
 * Builds a read-only panel of licence facts and fills it once. The facts are the edition,
 * first-run date, serial, allowed days, concurrency and user limits, and the number of users in
 * use. The constructor lays out seven label rows, then reads every value a single time; nothing
 * here refreshes them later. If the serial check returns an empty serial, the install is treated
 * as a trial, and the limits come from the package file's TrialLimit element. Otherwise SnManager
 * is asked through reflection, using the dongle or stored serial. Each helper catches, logs and
 * returns a fallback, so most failures only leave their own row blank or at a default.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.security.PublicKey;

public class PageOfProductInfo extends KCDiv
{
	/**
	 * The on-screen row order differs from the numbering: rows show labels 1, 6, 2, 5, 4, 3 and
	 * then 7.
	 */
	KCLabel text_1 = new KCLabel();   // 系统版本号
	KCLabel text_2 = new KCLabel();	  // 序列号
	KCLabel text_3 = new KCLabel();   // 允许使用用户数
	KCLabel text_4 = new KCLabel();   // 允许最多并发数
	KCLabel text_5 = new KCLabel();   // 授权使用天数
	KCLabel text_6 = new KCLabel(); // 首次运行日期 
	KCLabel text_7 = new KCLabel(); // 已使用用户数
	
	public PageOfProductInfo()
	{
		// Rows stack top to bottom with a gap of 15, and each row pairs a caption of width 100
		// with a value label added with size "-1".
		this.KC_SetLayout_Top() ;
		this.KC_SetGap(15);
		this.KC_SetMargin(150,50,30,30);
		
		KCDiv rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("系统版本号:"),"100");
		rowDiv.KC_Add(text_1,"-1");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("首次运行日期:"),"100");
		rowDiv.KC_Add(text_6,"-1");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("授权序列号:"),"100");
		rowDiv.KC_Add(text_2,"-1");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("授权使用天数:"),"100");
		rowDiv.KC_Add(text_5,"-1");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("授权并发数:"),"100");
		rowDiv.KC_Add(text_4,"-1");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("授权用户数:"),"100");
		rowDiv.KC_Add(text_3,"-1");
		
		rowDiv = new KCDiv() ;
		rowDiv.KC_SetLayout_Left();
		this.KC_Add(rowDiv, "-1");
		rowDiv.KC_Add(new KCLabel("已使用用户数:"),"100");
		rowDiv.KC_Add(text_7,"-1");
		
		try 
		{
			//系统版本号
			text_1.KC_SetText(getEditionInfo()) ;
			
			//授权序列号
			String mySn = getSnInfo() ;	
			// An empty serial covers two cases, both treated as a trial install: there is no
			// dongle and no stored serial, or the stored activation code does not match the
			// recomputed one.
			boolean trial = mySn.length() == 0 ;
			
			if (trial)
			{
				// When a TrialLimit element exists, the serial cell is left blank instead of
				// showing the trial marker.
				if (isTrialLimitProduct())
				{
					this.text_2.KC_SetText("");
				}
				else
				{
					this.text_2.KC_SetText( "试用版");
				}
			}
			else
			{
				this.text_2.KC_SetText( mySn);
			}
			
			String str = "";
			int r ;
			
			//授权使用用户数
			if (trial) 
			{
				// The trial user limit comes from the decrypted TrialLimit value and falls back to
				// 10. Limit-controlled packages show the bare number, and other trial installs
				// wrap it in the trial label.
				if (isTrialLimitProduct())
				{
					str =  String.valueOf(getMaxTryUser());
				}
				else
				{
					str =  "试用版("+String.valueOf(getMaxTryUser())+")";
				}
			}
			else 
			{
				// For a licensed serial, 0 is displayed as unlimited, while the -1 returned on a
				// failed lookup is printed as a plain number.
				r = getMaxTotalUser() ;
				if (r==0) str= "无限制"; else str= String.valueOf(r);
			}
			text_3.KC_SetText(str);
			
			//授权并发数			
			str = "";
			// For a TrialLimit package this cell keeps the empty text that str was just reset to.
			if (trial) 
			{
				if (isTrialLimitProduct())
				{
					// 限制试用的产品此项留空
					String.valueOf(getMaxTryUser());
				}
				else
				{
					str = "试用版("+String.valueOf(getMaxTryUser())+")";
				}
			}
			else 
			{
				r = getMaxConcurrentUser() ;
				if (r==0) str= "无限制"; else str= String.valueOf(r);
			}
			text_4.KC_SetText(str);
			
			//授权使用天数
			str = "";
			// Trial days fall back to 90 when TrialLimit cannot supply them. For a TrialLimit
			// package the cell again keeps the empty reset value.
			if (trial) 
			{
				if (isTrialLimitProduct())
				{
					// 限制试用的产品此项留空
					String.valueOf(getMaxTryDay());
				}
				else
				{
					str =  "试用版("+String.valueOf(getMaxTryDay())+")";
				}
			}
			else 
			{
				r = getMaxDay() ;
				if (r==0) str= "无限制"; else str= String.valueOf(r);
			}
			text_5.KC_SetText(str);
			
			//首次运行日期
			str = "";
			// getSetupTime returns -1 on any failure, so the date is shown only when a positive
			// time was decrypted, and only its first ten formatted characters are kept.
			long t = getSetupTime() ;
			if (t > 0) str = KTimeTools.Long2String(t) ;
			if (str !=null && str.length()>0)
			{
				str = str.substring(0, 10);
			}
			
			text_6.KC_SetText(str);
			
			//已使用用户数
			r = getusernub() ;
			// A zero count covers both an empty result and a failed query, so it is shown as
			// unknown rather than as zero users.
			if (r == 0 )
			{
				str = "未知";
			}
			else
			{
				str = r + "个" ;
			}
			text_7.KC_SetText(str);
		}
		catch (Exception e)
		{
			// An exception thrown in this block stops the remaining labels from being set.
			KLog.error(e);
		}
	}
	
	//获取授权版本信息
	private String getEditionInfo()
	{
		//  返回版本名称，有打包时间时附在括号内
		try 
		{
			// Edition data comes from package.xml under the install directory. A missing name
			// falls back to the built-in title, and a package time, when present, is appended in
			// brackets, e.g. "Name (time)". The method returns "" only when reading fails.
			String packageXmlPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/package.xml");
			String editionName = KXmlTools.getFileElement(packageXmlPath, "/KASS/ProductPackage/EditionName");
			String packageTime = KXmlTools.getFileElement(packageXmlPath, "/KASS/ProductPackage/EditionPackageTime");
			if (editionName == null || editionName.length()==0) editionName ="KASS文档管理系统平台版";
			if (packageTime != null && packageTime.length()>0)
			{
				return  editionName + " (" + packageTime + ")" ;
			}
			return editionName ;
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return "";
	}
	
	//获取授权序列号信息
	private String getSnInfo()
	{
		try 
		{
			//如果有加密狗，返回由加密狗决定的授权序列号
			//否则，如果激活码不匹配，返回空串
			//否则，返回授权序列号
			String s_Dog = (String)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getDog", null, null); 
			// A dongle serial wins outright and is tagged with its source, and no activation code
			// is checked for it.
			if (s_Dog != null && s_Dog.length()>0) return s_Dog + " [加密狗]";
	
			String systemInfoPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");
			String sn = KXmlTools.getFileElement(systemInfoPath, "/KASS/Sn");
			String as = null ;
			as =(String)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getLocalCode", null, null); 
			String ac = KXmlTools.getFileElement(systemInfoPath, "/KASS/ActiveCode");
			String computedAc =(String)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "computeActiveCode",
					new Class[] { String.class, String.class}, 
					new Object[] { sn, as });
			if (ac != null && ac.length()>0 && ac.equals(computedAc))
			{
				return sn ;
			}
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}

		return "" ;
	}
	
	/**
	 * Returns the dongle serial, or else the stored Sn, without checking the activation code and
	 * without the dongle tag, so the value can be passed straight to SnManager. Returns "" when an
	 * exception occurs.
	 */
	private String getMySn()
	{
		String mySn = null ;
		try 
		{
			mySn = (String)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getDog", null, null);
			if (mySn == null || mySn.length() == 0)  mySn = null; 
				
			if (mySn ==null)
			{
				String systemInfoPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");
				mySn = KXmlTools.getFileElement(systemInfoPath, "/KASS/Sn");
			}
		}
		catch (Exception e) 
		{
			KLog.error(e) ;
			return "" ;
		}
		
		return mySn ;
	}
	
	private int getMaxTotalUser()
	{
		try 
		{
			// An empty serial or a failed invocation yields -1, and the result is unboxed from the
			// Integer that SnManager returns.
			String mySn = this.getMySn() ;
			if (mySn != null && mySn.length()>0)
			{
				return 
				((Integer)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getMaxTotalUser",
						new Class[] { String.class}, 
						new Object[] { mySn })).intValue(); 
			}
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return -1 ;
	}
	
	private int getMaxConcurrentUser()
	{
		try {
			// Uses the same pattern as getMaxTotalUser, with -1 returned for an empty serial or
			// any failure.
			String mySn = this.getMySn();
			if (mySn != null && mySn.length()>0)
			{
				return 
				((Integer)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getMaxConcurrentUser",
						new Class[] { String.class}, 
						new Object[] { mySn })).intValue(); 
			}
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return -1 ;
	}
	
	private int getMaxDay()
	{
		try 
		{
			// Uses the same pattern and asks SnManager for getMaxUseDay.
			String mySn = this.getMySn() ;
			if (mySn != null && mySn.length()>0)
			{
				return 
				((Integer)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getMaxUseDay",
						new Class[] { String.class}, 
						new Object[] { mySn })).intValue(); 
			}
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return -1 ;
	}
	
	private long getSetupTime()
	{
		try 
		{
			String systemInfoPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");
			String setupTime = KXmlTools.getFileElement(systemInfoPath, "/KASS/SetupTime");
			// SetupTime is stored DES-encrypted. The decrypted text must parse as a long, or the
			// catch returns -1.
			setupTime=KCodeTools.decryptDES(setupTime,"KAACENET");
			
			return Long.parseLong(setupTime);
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return -1;
		
	}
	private int getusernub()
	{
		try 
		{
			// The count is the number of k_user_list rows with I_Type 1, and 0 also stands for a
			// failed query.
			String stmt = "select Pk_UserId from k_user_list where I_Type = 1";
			String[][] rs = _DBConn.executeQuery(stmt, new Object[0]) ;
			if (rs == null || rs.length<=0) return 0 ;
			return rs.length ;
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return 0;
		
	}	
	
	private static boolean isTrialLimitProduct() 
	{
		try 
		{
			String packageXmlPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/package.xml");
			String trialLimit = KXmlTools.getFileElement(packageXmlPath, "/KASS/CustomParam/TrialLimit");
			// Any non-empty TrialLimit text marks the package as trial-limited, even if that text
			// later fails to decrypt.
			if (trialLimit != null && trialLimit.length()>0) return true ;
			return false ;
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return false;
	}
	
	private static int getMaxTryUser() 
	{
		byte[] clear_bytes = null ;
		
		try 
		{
			String packageXmlPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/package.xml");
			String params = KXmlTools.getFileElement(packageXmlPath, "/KASS/CustomParam/TrialLimit");
			// TrialLimit holds hex-encoded RSA ciphertext that is opened with the embedded public
			// key, and the clear text is a comma-separated list whose first field is the user cap.
			// A missing value, fewer than two fields, a non-integer field or a value of 0 or less
			// each yield 10; for example, "25,30" gives 25.
			if (params == null || params.length()<=0) return 10 ;
			
			PublicKey publicKey = KCodeTools.RSA_GetPublicKey("30819f300d06092a864886f70d010101050003818d0030818902818100bd84e7a442c62b6c0cf519f7c931fc80699fb739e881d0ce42c9c1694776770ca99ca6ae97f14a7e987ccd7911a005ba78b2d84c50389d2eb6f5057c0633b27f8cd9f57700694a329f19654617d9f08fb7f653f7424339b15132ee7529cc7760a997bfac0585e4f49348817253436ae6513de2825975971533784f22e26a7c930203010001");
			clear_bytes = KCodeTools.RSA_Decrypt(KCodeTools.hexs2bytes(params),publicKey);
			// This conversion decodes the bytes with the platform default charset.
			String clearText = new String(clear_bytes);
			String[] ss = clearText.split(",") ;
			if (ss.length <=1) return 10 ;
			String sMaxUser = ss[0] ;
			if (!KStringTools.isInt(sMaxUser)) return 10 ;
			int MaxUser = KStringTools.toInt(sMaxUser) ;
			if (MaxUser <=0) return 10 ;
			return MaxUser ;
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return 10;
	}
	
	private static int getMaxTryDay() 
	{
		byte[] clear_bytes = null ;
		
		try 
		{
			String packageXmlPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/package.xml");
			String params = KXmlTools.getFileElement(packageXmlPath, "/KASS/CustomParam/TrialLimit");
			// Decodes TrialLimit the same way as getMaxTryUser but reads the second field as the
			// day count, with a default of 90; for example, "25,30" gives 30.
			if (params == null || params.length()<=0) return 90 ;
			
			PublicKey publicKey = KCodeTools.RSA_GetPublicKey("30819f300d06092a864886f70d010101050003818d0030818902818100bd84e7a442c62b6c0cf519f7c931fc80699fb739e881d0ce42c9c1694776770ca99ca6ae97f14a7e987ccd7911a005ba78b2d84c50389d2eb6f5057c0633b27f8cd9f57700694a329f19654617d9f08fb7f653f7424339b15132ee7529cc7760a997bfac0585e4f49348817253436ae6513de2825975971533784f22e26a7c930203010001");
			clear_bytes = KCodeTools.RSA_Decrypt(KCodeTools.hexs2bytes(params),publicKey);
			String clearText = new String(clear_bytes);
			String[] ss = clearText.split(",") ;
			if (ss.length <=1) return 90 ;
			String sMaxDays = ss[1] ;
			if (!KStringTools.isInt(sMaxDays)) return 90 ;
			int MaxDays = KStringTools.toInt(sMaxDays) ;
			if (MaxDays <=0) return 90 ;
			return MaxDays ;
		}
		catch (Exception e) 
		{
			KLog.error(e);
		}
		
		return 90;
	}
}
