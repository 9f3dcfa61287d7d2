/*
 * Holds the one text value shown in a picker row.
 */
package com.lannotro.asgard.lovetun;

public class PickerItem
{
	public String picker_value;
}
