/*
 * Root path for the info publishing model and key names for its system files, URL and HTML file.
 */
package com.calrovik.publics;

public class InfoPublishConstants 
{
    public static final String InfoPublishName = "/InfoPublishModel" ;
    
    public static final String InfoPublish_SystemFiles = "Tx_SystemFiles" ;
    public static final String InfoPublish_Url = "Tx_Url" ;
    public static final String InfoPublish_HtmlFile = "Tx_HtmlFile" ;
}
