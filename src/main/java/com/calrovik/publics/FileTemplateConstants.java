/*
 * Service-side root paths for sample, form and folder templates and their temporary area, plus the
 * form template file type.
 */
package com.calrovik.publics;

public class FileTemplateConstants 
{
	//Root Path in service
    public static final String Path_SampleTemplate = "/FileTemplateModel/SampleTemplate" ;
    public static final String Path_FormTemplate = "/FileTemplateModel/FormTemplate" ;
    public static final String Path_FoldTemplate = "/FileTemplateModel/FoldTemplate" ;
    public static final String Path_TemplateTemp = "/FileTemplateModel/Temp" ;
    
    /**
     * Written without a leading dot.
     */
    public static final String FormTemplateFileType = "html" ;
}
