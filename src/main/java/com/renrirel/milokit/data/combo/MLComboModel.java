package com.renrirel.milokit.data.combo;

/**
 * One content.db row: its type, item, active flag ("1" shown, "0" hidden) and store ("0" built
 * in, "1" from the store).
 */
public class MLComboModel
{
	public String type;
	public String active;
	public String store;

	private MLComboData data;

	/**
	 * Values are stored as given; nothing checks type against data.info.type.
	 */
	public MLComboModel(String type, MLComboData data, String active, String store)
	{
		this.type = type;
		this.data = data;
		this.active = active;
		this.store = store;
	}

	public MLComboData getData()
	{
		return data;
	}
}
