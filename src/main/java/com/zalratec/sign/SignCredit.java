/*
 * Holds the result of a sign-in credit award. Every field is kept as a String, including flag and
 * the negative codes the class comment lists, so checks such as flag equal to "1" must compare
 * text.
 */
package com.zalratec.sign;

public class SignCredit {
	
	/*flag : 结果(1成功,2验证失败，3超过每日等入获得积分的次数、日，2则分别为：null,-1,-2，3则为：-3,null)
		loginnums : 用户总共登录天数（当id = -2,代表本日已经签到,不在加积分）
		credit_num : 获得学分数
		credit_type : 学分类型
		logindays : 本次连续登录天数 */
	
	private String flag, loginnums, credit_num, credit_type, logindays;
	
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getLoginnums() {
		return loginnums;
	}
	public void setLoginnums(String loginnums) {
		this.loginnums = loginnums;
	}
	public String getCredit_num() {
		return credit_num;
	}
	public void setCredit_num(String credit_num) {
		this.credit_num = credit_num;
	}
	public String getCredit_type() {
		return credit_type;
	}
	public void setCredit_type(String credit_type) {
		this.credit_type = credit_type;
	}
	public String getLogindays() {
		return logindays;
	}
	public void setLogindays(String logindays) {
		this.logindays = logindays;
	}
	
	
	
}
