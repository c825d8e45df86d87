/*
 * Returns its input cast to MJLocation after postProcess, which returns it unchanged; any other
 * input type throws ClassCastException.
 */
package com.dradenix.location.entity;

/**
 * @Description: 不需要做内部数据的解析，直接返回传入的定位数据
 */
public class DefaultLocationParser implements ILocationParser {
	@Override
	public MJLocation parse(Object data) {
		MJLocation mjLocation = (MJLocation) data;
		postProcess(mjLocation);
		return mjLocation;
	}

	/** 对解析出来的Location做最后的校准 */
	public MJLocation postProcess(MJLocation mjLocation) {
		return mjLocation;
	}
}
