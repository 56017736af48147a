package com.renrirel.milokit.data.accessory;

/**
 * One content.db row: its type, item, active flag ("1" shown, "0" hidden) and store ("0" built
 * in, "1" from the store).
 */
public class MLAccessoryModel
{
	public String type;
	public String active;
	public String store;

	private MLAccessoryData data;

	/**
	 * Values are stored as given; nothing checks type against data.info.type.
	 */
	public MLAccessoryModel(String type, MLAccessoryData data, String active, String store)
	{
		this.type = type;
		this.data = data;
		this.active = active;
		this.store = store;
	}

	public MLAccessoryData getData()
	{
		return data;
	}
}
