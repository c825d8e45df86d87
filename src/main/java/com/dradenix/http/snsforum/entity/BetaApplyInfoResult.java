package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

public class BetaApplyInfoResult extends MJBaseRespRc implements Serializable {
	/**
	 * 内测申请状态
	 * */
	public int status;
	/**
	 *	内测组信息
	 */
	public BetaApplyInfo info;

	/**
	 * Non-static inner class, so every instance holds a reference to its enclosing result.
	 */
	public class BetaApplyInfo implements Serializable{
		public int group_num;
		public String key;
	}
}
