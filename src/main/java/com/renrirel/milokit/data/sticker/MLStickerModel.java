package com.renrirel.milokit.data.sticker;

/**
 * One content.db row: its type, item, active flag ("1" shown, "0" hidden) and store ("0" built
 * in, "1" from the store).
 */
public class MLStickerModel
{
	public String type;
	public String active;
	public String store;

	private MLStickerData data;

	/**
	 * Values are stored as given; nothing checks type against data.info.type.
	 */
	public MLStickerModel(String type, MLStickerData data, String active, String store)
	{
		this.type = type;
		this.data = data;
		this.active = active;
		this.store = store;
	}

	public MLStickerData getData()
	{
		return data;
	}
}
