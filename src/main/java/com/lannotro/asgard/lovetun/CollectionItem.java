/*
 * One row of the collection list, holding its title, voice key, folder, and its locked and
 * selected state.
 */
package com.lannotro.asgard.lovetun;

public class CollectionItem
{
	public int position;
	public String title;
 	public String voice_str;
 	public String folder;
 	public boolean enabled;
 	public boolean selected;
	public int total_index;
	public String voice_second;
	public int mode;
	public int addon_index;

}
