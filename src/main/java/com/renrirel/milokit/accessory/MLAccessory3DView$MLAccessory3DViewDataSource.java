package com.renrirel.milokit.accessory;

/**
 * Hands the 3D view its contents: packages (categories) of items, addressed by MLIndexPath.
 */
public interface MLAccessory3DView$MLAccessory3DViewDataSource
{
	public int getPackageSize(int pid);

	public MLContentData getItem(MLIndexPath indexPath);
}
