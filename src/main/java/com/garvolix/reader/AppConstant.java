/*
 * Holds the app's shared int codes, mostly Message.what values that worker threads such as
 * WebserviceHelper send to a Handler. It also holds list-view action codes and one string
 * constant.
 */
package com.garvolix.reader;

public class AppConstant {

    /**
     * Numbers repeat across groups. SUCCESS/UPGRADE_CHECKED share 1, FAIL/LOGIN_VERIFY share 2, and
     * ERROR/DOUBAN_BORROWED share 3. A handler can tell them apart only by which request it made.
     */
    public static final int LISTVIEW_ACTION_INIT = 0x01;
    /**
     * These action codes take the values 1, 2 and 3, the same numbers as several handler types
     * below, so the two sets must be kept apart by context.
     */
    public static final int LISTVIEW_ACTION_SCROLL = 0x02;
    public static final int LISTVIEW_ACTION_REFRESH = 0x03;
    
    //登录状态码
    public static final int REQUEST_SUCCESS = 200;


	//handle传送检查更新消息
	public static final int HANDLER_TYPE_UPGRADE_CHECKED = 0x01;

    //登陆验证消息
    public static final int HANDLER_TYPE_LOGIN_VERIFY = 0x02;

    // 服务器响应成功
    public static final int HANDLER_TYPE_SUCCESS = 0x01;

    // 服务器响应失败
    public static final int HANDLER_TYPE_FAIL = 0x02;

    // 服务器响应发生异常
    public static final int HANDLER_TYPE_ERROR = 0x03;

    
    public static final int HANDLER_TYPE_DOUBAN_BORROWED_BOOKINFO_FETCH = 0x03;
    /**
     * Values 4 through 9 are each used by one constant only.
     */
    public static final int HANDLER_TYPE_BOOKRENEW_INFO_FETCH = 0x04;
    public static final int HANDLER_TYPE_DOUBAN_BOOK_HISTORY_INFO_FETCH = 0x05;
    public static final int HANDLER_TYPE_DOUBAN_BOOKINFO_FETCH = 0x06;
    public static final int HANDLER_TYPE_BOOKCOLLECTION_STATUS_INFO_FETCH = 0x07;
    public static final int HANDLER_TYPE_USER_REG = 0x08;
    
    //图书查询消息响应
    public static final int HANDLER_TYPE_CATALOG_SEARCH = 0x09;

    /**
     * The only String constant in the class. The codes after it are hex, so 0x10 is 16 and the run
     * 0x10 to 0x19 covers 16 to 25, leaving 10 to 15 unused here.
     */
    public static final String ACTION_CAPTURE_START = "ACTION_CAPUTRE_START";

    //ubook登录验证
    public static final int HANDLER_TYPE_ULOGIN_VERIFY = 0x10;

    //ushake摇一摇
    public static final int HANDLER_TYPE_USHAKE =  0x11;

   // ibook书目检索
    public static final int HANDLER_TYPE_EBOOK_SEARCH =  0x12;
    
    //ibook分类信息
    public static final int HANDLER_TYPE_EBOOK_CLASS = 0x13;
   
    //ibook查看已有图书
    public static final int HANDLER_TYPE_EBOOK_BOOKIMAGES = 0x14;
    
    //ibook_events推荐
    public static final int HANDLER_TYPE_GET_EVENTS = 0x15;
    
    //ibook_Lib推荐
    public static final int HANDLER_TYPE_GET_LIBRARY = 0x16;
    
    //ibook查看收藏
    public static final int HANDLER_TYPE_GET_MYBOOKS = 0x17;
    
    //添加收藏夹
    public static final int HANDLER_TYPE_ADD_MYBOOKS = 0x18;
    
    //移除收藏夹
    public static final int HANDLER_TYPE_REMOVE_MYBOOKS = 0x19;
}
