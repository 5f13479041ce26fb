/*
 * Holds string keys for callbacks on init, login, logout, payment, guest binding, binding-state
 * queries and load completion. Each value equals its constant's name.
 */
package com.lansavel.corigin;

/**
 * The class has no methods or state, so callers read these constants directly and a renamed value
 * changes the key that callers compare against.
 */
public class U3DCallbackEvent {
	
	public static final String U3D_initCallBack                   = "U3D_initCallBack";      //初始化
	
	public static final String U3D_loginCallBack                  = "U3D_loginCallBack";     //登录
	
	public static final String U3D_logoutCallBack                 = "U3D_logoutCallBack";    //注销退出
	
	public static final String U3D_payCallBack                    = "U3D_payCallBack";       //支付
	

	/**
	 * 绑定游客账号
	 */
	public static final String U3D_bindingCallBack      = "U3D_bindingCallBack";   
	
	/**
	 * 查看绑定状态
	 */
	public static final String U3D_getBindingStateCallBack    = "U3D_getBindingStateCallBack";   
	
	/**
	 * 监听游戏加载完成事件
	 */
	public static final String U3D_downLoadCompleteCallBack    = "U3D_downLoadCompleteCallBack";   
  	

}
