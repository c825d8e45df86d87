/*
 * Identity parser that hands the same MJLocationOptions object back, null included.
 */
package com.dradenix.location.options;

/**
 * 不做转换，直接返回传入的参数
 */
public class DefaultOptionsParser implements IOptionsParser<MJLocationOptions> {
    @Override
    public MJLocationOptions parse(MJLocationOptions options) {
        return options;
    }
}
