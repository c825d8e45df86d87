/*
 * Plain holder of three source strings (package, version, action); toString appends each label
 * directly after the previous value, with no separator.
 */
package com.dradenix.callup.entity;

public class CallUpSource
{
	public String fromPackage;
	public String fromVersion;
	public String fromAction;
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("CallUpSource ");
		builder.append("fromPackage:").append(fromPackage);
		builder.append("fromVersion:").append(fromVersion);
		builder.append("fromAction:").append(fromAction);
		return builder.toString();
	}
	
}
