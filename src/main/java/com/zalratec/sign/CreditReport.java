/*
 * Holds a credit report. It carries summary values, such as the result flag, total credit,
 * consecutive login days and days since the last login, plus one CreditReportList entry per credit
 * record. Every value is kept as a String, so callers parse numbers themselves and compare flag
 * with "1" as text.
 */
package com.zalratec.sign;

import java.util.ArrayList;
import java.util.List;

public class CreditReport {

	/**flag : 结果(1成功)
	logindays : 连续登录天数
	datediff : 今天与最近登录日期间隔天数 */
	private String flag,totalcredit,logindays,datediff,totalnum;
	/**
	 * Starts as an empty list, so getData returns a list rather than null until setData is called.
	 * setData stores the reference it is given.
	 */
	private List<CreditReportList> data = new ArrayList<CreditReportList>();

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTotalcredit() {
		return totalcredit;
	}

	public void setTotalcredit(String totalcredit) {
		this.totalcredit = totalcredit;
	}

	public String getLogindays() {
		return logindays;
	}

	public void setLogindays(String logindays) {
		this.logindays = logindays;
	}

	public String getDatediff() {
		return datediff;
	}

	public void setDatediff(String datediff) {
		this.datediff = datediff;
	}

	public String getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}

	public List<CreditReportList> getData() {
		return data;
	}

	public void setData(List<CreditReportList> data) {
		this.data = data;
	}

	/**
	 * One credit record. The class is static, so entries can be created without a CreditReport.
	 */
	public static class CreditReportList {

		/*borrower ： 借阅证
		id : 学分流水序号
		credit_type : 类型
		credit_num : 学分数
		time : 流水时间 */

		private String ROWID, borrower, credit_num, credit_type, time, id;

		public String getROWID() {
			return ROWID;
		}

		/**
		 * The parameter keeps the field's spelling with a lowercase first letter and assigns
		 * straight to ROWID.
		 */
		public void setROWID(String rOWID) {
			ROWID = rOWID;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBorrower() {
			return borrower;
		}

		public void setBorrower(String borrower) {
			this.borrower = borrower;
		}

		public String getCredit_type() {
			return credit_type;
		}

		public void setCredit_type(String credit_type) {
			this.credit_type = credit_type;
		}

		public String getCredit_num() {
			return credit_num;
		}

		public void setCredit_num(String credit_num) {
			this.credit_num = credit_num;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

}
