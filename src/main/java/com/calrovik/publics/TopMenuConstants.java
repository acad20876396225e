/*
 * Holds the control panel entries as one fixed table of strings. Each of the 24 rows has five
 * columns: an entry id, a text key, an icon image path, a page path, and a comma-separated list of
 * model names. Row order is array order, so reading the table from front to back gives the entries
 * in the order written here.
 */
package com.calrovik.publics;

public class TopMenuConstants
{
	/**
	 * Columns are read by position, so a new row must keep all five in the same order. The text
	 * key is either one key or several joined by +, as in v.file+v.report. The last column holds
	 * one model name, several names without spaces as in UserLogModel,AuthLogModel, or an empty
	 * string, as in the user center row. Splitting that empty value on commas yields one empty
	 * element, not none. Several rows, such as file report and permission manage, list the same
	 * FileCenterModel. Every path is absolute from /kass/, under basic/system or units.
	 */
	public static final String[][] ControlPanelList = 
	{	
		{"Control_UserCenter", "v.usercenter", "/kass/basic/system/image/usercenter.gif", "/kass/basic/system/user/page_user_main.jsp", ""},
		{"Control_Topmenu", "m.000552", "/kass/basic/system/topmenu/image/menu_config.gif", "/kass/basic/system/topmenu/page_main.jsp", "TopmenuModel"},		
		{"Control_UserLog", "v.user+v.log", "/kass/basic/system/image/userlog.gif", "/kass/basic/system/logs/userlog/page_main.jsp", "UserLogModel,AuthLogModel"},
		{"Control_FileReport", "v.file+v.report", "/kass/basic/system/image/filelog.gif", "/kass/basic/system/logs/filereport/page_main.jsp", "FileCenterModel"},
		{"Control_ViewConfig", "v.fileviewmanage", "/kass/basic/system/view/image/viewmanager.gif", "/kass/basic/system/view/page_manage.jsp", "ViewModel"},
		{"Control_PermissionManage", "v.file+v.permission+v.manage", "/kass/basic/system/image/permission_clear.gif", "/kass/basic/system/permission/page_permission_list.jsp", "FileCenterModel"},
		{"Control_FileRecycled", "m.000138", "/kass/basic/system/image/restoration.gif", "/kass/basic/system/filerestoration/page_restoration.jsp", "FileCenterModel"},
		{"Control_VersionManage", "v.file+v.version+v.manage", "/kass/basic/system/image/versionmanage.gif", "/kass/basic/system/version/page_list.jsp", "FileCenterModel"},
		{"Control_LockManage", "m.000144", "/kass/basic/system/image/lock.gif","/kass/basic/system/filelock/page_filelock.jsp", "FileCenterModel"},
		{"Control_FileSubscribe", "v.filesubscribe+v.manage", "/kass/units/filesubscribe/image/subscribe_large.gif", "/kass/units/filesubscribe/system/page_manage.jsp", "FileSubscribeModel"},
		{"Control_FileRelease", "v.file+v.release+v.manage", "/kass/units/filerelease/image/releasedocument.gif", "/kass/units/filerelease/system/page_release_system.jsp", "FileReleaseModel"},
		{"Control_FileStatus", "v.filestatus+v.manage", "/kass/units/filestatus/image/filestatus_large.gif", "/kass/units/filestatus/system/page_manage.jsp", "FileStatusModel"},
		{"Control_FileTemplate", "v.file+v.template+v.manage", "/kass/units/filetemplate/image/template_large.gif", "/kass/units/filetemplate/system/page_template_manage.jsp", "FileTemplateModel"},
		{"Control_FoldStrategy", "v.foldstrategy", "/kass/units/foldstrategy/image/foldstrategy.gif", "/kass/units/foldstrategy/system/page_manage.jsp", "FoldStrategyModel"},
		{"Control_Category", "v.categorymanage", "/kass/units/category/image/categorymanage.gif", "/kass/units/category/system/page_manage.jsp", "CategoryModel"},
		{"Control_Action", "v.actionmanage", "/kass/units/action/image/actionmanage.gif", "/kass/units/action/system/page_manage.jsp", "ActionModel"},
		{"Control_PublicFavorite", "v.publicfavorite", "/kass/units/publicfavorite/image/publicfavorite_big.gif", "/kass/units/publicfavorite/system/page_manage.jsp", "PublicFavoriteModel"},
		{"Control_GuestAccess", "v.guestaccessmanage", "/kass/units/guestaccess/image/guestaccessmanage.gif", "/kass/units/guestaccess/system/page_manage.jsp", "GuestAccessModel"},
		{"Control_InfoPublish", "v.infopublish+v.manage", "/kass/units/infopublish/system/image/infopublish.gif", "/kass/units/infopublish/system/page_infopublish.jsp", "InfoPublishModel"},
		{"Control_Workflow", "v.workflowmanage", "/kass/units/workflow/image/workflowmanage.gif", "/kass/units/workflow/system/page_manage.jsp", "WorkflowModel"},
		{"Control_Message", "v.messagemanage", "/kass/units/message/image/messagemanage.gif", "/kass/units/message/system/page_manage.jsp", "MessageModel"},
		{"Control_MyDocument", "v.mydocumentlimit", "/kass/units/mydocument/image/mydocumentlimit.gif", "/kass/units/mydocument/system/page_mydocument_manage.jsp", "MyDocumentModel"},
		{"Control_LoginSecurity", "v.loginsecuritymanage", "/kass/units/loginsecurity/image/ipmacmanage.gif", "/kass/units/loginsecurity/system/page_manage.jsp", "LoginSecurityModel"},
		{"Control_SecretFile", "v.secretfile+v.manage", "/kass/units/secretfile/image/secretfile.gif", "/kass/units/secretfile/system/page_manage.jsp", "SecretFileModel"},
	};
}
