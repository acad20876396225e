package com.calrovik.manager.imexport;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._DBConn;

public class IndexOperation
{
	// 取得启动的全文索引服务的字段
	public static String [][] getFields(String ip,int port,String where)
	{
		try
		{
			// Sends the request over KMinaClient with a 300000 ms (five minute) timeout; a reply
			// that is not a String[][] yields null, the same as a failure.
			Object o = KMinaClient.execute(ip, port, new Object[]{"getFields",new Object[]{"Tx_Path",where}}, 300000);
			String [][] rtnFields = null;
			if(o instanceof String[][])
			{
				rtnFields = (String [][])o;
			}
			return rtnFields;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return null;
		}
	}
	
	// 判断是否有此字段
	public static boolean isExistField(String ip,int port,String Tx_Path,String field)
	{
		try
		{
			// The request names the passed field, so each call asks about that field.
			Object o = KMinaClient.execute(ip, port, new Object[]{"isExistField",new Object[]{"Tx_Path",Tx_Path,field}}, 300000);
			// A null reply makes this cast throw, which the catch turns into false, so false also
			// covers timeouts and unexpected replies.
			return ((Boolean)o).booleanValue();
		}
		catch(Exception e)
		{
			KLog.error(e);
			return false;
		}
	}

	// 更新索引
	public static void updateIndex(String ip,int port,String Tx_Path,String [][]fields) throws Exception
	{
		Object o = KMinaClient.execute(ip, port, new Object[]{"updateIndex",new Object[]{"Tx_Path",Tx_Path,fields}}, 300000);
		// The server signals success with a null or empty reply; any non-empty text is treated as
		// an error message and rethrown.
		if (o!=null && o.toString()!=null && o.toString().length()>0)
		{
			throw new Exception(o.toString());
		}
	}
	
	// 删除索引
	public static void removeIndex(String ip,int port,String Tx_Path) throws Exception
	{
		Object[] arguments = new Object[]{"removeIndex",new Object[]{"Tx_Path",Tx_Path}};
		Object o = null;
		try
		{
			o = KMinaClient.execute(ip, port, arguments, 300000);
		}
		catch(Exception e)
		{
			throw e;
		}

		// As in updateIndex, a non-empty reply is the error text from the index service.
		if (o!=null && o.toString()!=null && o.toString().length()>0)
		{
			throw new Exception(o.toString());
		}
	}

	// 恢复所有需要恢复的索引
	public static void recoverIndex(String ip,int port)
	{
		try
		{
			// Each distinct path with backed-up records is recovered on its own, so one failing
			// path does not stop the rest.
			String [][] rs=_DBConn.executeQuery("select Tx_Path from k_index_backdatas group by Tx_Path", new Object[0]);
			// 如果存在记录，遍历所有的记录，并恢复单条
			if (rs!=null)
			{
				for (int i=0;i<rs.length;i++)
				{
					Exception _ex = null;
					// Copy of the loop index used by the finally block to report the path that was
					// just attempted.
					int _i = i;
					try
					{
						recoverIndex(ip,port,rs[i][0]);
					}
					catch(Exception e)
					{
						_ex = e;
					}
					finally
					{
						// The outcome is reported in finally from the saved exception, so each
						// path gets exactly one success or failure line.
						if (_ex!=null)
						{
							PageOfFileInfo.printinfo(rs[_i][0], "[恢复失败]");
							PageOfFileInfo.println(PageOfFileInfo.FormatError(_ex));
						}
						else
						{
							PageOfFileInfo.printinfo(rs[_i][0], "[恢复成功]");
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
	}

	// 恢复此路径下的索引信息
	public static void recoverIndex(String ip,int port,String Tx_Path) throws Exception
	{
		// Null or empty paths are skipped silently, with no report and no deletion.
		if (Tx_Path==null || Tx_Path.length()==0)
		{
			return;
		}

		// 取得此Tx_Path下的备份信息
		String [][] rs=_DBConn.executeQuery("select Pk_Id , Tx_Key , Tx_Type , Tx_Value , I_OperationType ,  I_SaveType from k_index_backdatas where Tx_Path = ? order by Dt_Time asc", 
				new Object[]{Tx_Path});
		// A null result means no backup rows; the code assumes a non-null result has at least one
		// row when it reads rs[0].
		if (rs==null)
		{
			return;
		}

		// 如果第1条记录的操作类型为2，删除索引并删除该记录
		int first = 0;
		if (KStringTools.toInt(rs[0][4])==2)
		{
			// For this row the removal target is taken from Tx_Value, not from Tx_Path.
			removeIndex(ip,port,rs[0][3]);
			_DBConn.execute("delete from k_index_backdatas where Pk_Id = ?",new Object[]{rs[0][0]});
			first = 1;
		}

		// The rows after a removal (or all rows when there is none) are sent as one update batch.
		if (rs.length>first)
		{
			// Each batch entry is {Tx_Type, Tx_Key, Tx_Value}; for example 3 backup rows after a
			// removal give a 2 x 3 array.
			String [][]arys=new String[rs.length-first][3];
			for (int i=first;i<rs.length;i++)
			{
				arys[i-first][0] = rs[i][2];
				arys[i-first][1] = rs[i][1];
				arys[i-first][2] = rs[i][3];
				// 如果保存类型为2，则读取文件保存内容
				if (KStringTools.toInt(rs[i][5])==2)
				{
					// The value was saved in the file named by Tx_Value; its text replaces the
					// stored value.
					arys[i-first][2] = readFileText(rs[i][3]);
				}
			}

			// 更新索引
			updateIndex(ip,port,Tx_Path,arys);
			
			// 删除所有的失败记录（保存类型为2的记录，同时删除文件）
			String [][] rs2=_DBConn.executeQuery("select Tx_Value , I_SaveType from k_index_backdatas where Tx_Path = ?",new Object[]{Tx_Path});
			if (rs2!=null)
			{
				// 保存类型为2的，删除文件
				for (int j=0;j<rs2.length;j++)
				{
					if (KStringTools.toInt(rs2[j][1])==2)
					{
						// Files are deleted before the rows, so a failure here keeps the rows that
						// still point at any remaining files.
						deleteFile(rs2[j][0]);
					}
				}
			}
			// 删除失败数据表中的记录
			_DBConn.execute("delete from k_index_backdatas where Tx_Path = ?",new Object[]{Tx_Path});
		}
	}

	// 读取保存文件的内容
	private static String readFileText(String Tx_Content_FileName)
	{
		// Empty names give "", so the entry is still sent with empty content; read errors
		// abort the batch so the saved file and rows are kept.
		if (Tx_Content_FileName==null || Tx_Content_FileName.length()==0)
		{
			return "";
		}
		
		try
		{
			String _strdir = _IndexConstants.FAILDATA_FILEROOTPATH+"/"+Tx_Content_FileName;
			return KFileTools.readFileUTF8(KStringTools.parsePath(_strdir));
		}
		catch(Exception e)
		{
			KLog.error(e);
			throw new RuntimeException(e);
		}
	}

	// 删除Tx_Content_FileName文件
	private static void deleteFile(String Tx_Content_FileName) throws Exception
	{
		if (Tx_Content_FileName==null || Tx_Content_FileName.length()==0)
		{
			return;
		}
		
		String _strdir = _IndexConstants.FAILDATA_FILEROOTPATH+"/"+Tx_Content_FileName;
		KFileTools.deleteFile(KStringTools.parsePath(_strdir));
		return;
	}
}
