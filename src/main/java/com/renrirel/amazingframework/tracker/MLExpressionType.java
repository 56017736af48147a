package com.renrirel.amazingframework.tracker;

/**
 * Facial expressions and head moves the tracker reports, which trigger an item's animations.
 */
public enum MLExpressionType
{
	/**
	 * Constant names need not match their labels (Happy is shown as "Smile"). Use description()
	 * for the text the user sees.
	 */
	Happy("Smile", "웃기", "微笑"),
	Surprise("Surprise", "놀라기", "惊讶"),
	Angry("Angry", "화내기", "生气"),
	Sad("Sad", "슬퍼하기", "伤心"),
	Kiss("Kiss", "뽀뽀하기", "亲吻"),
	EyeClose("Wink", "윙크하기", "眨眼"),
	MouthAh("Open mouth", "입 벌리기", "张嘴"),
	Talk("Talk", "말하기", "说话"),
	Up("Look up", "위 보기", "抬头"),
	Down("Look down", "아래 보기", "低头"),
	Left("Turn left", "왼쪽 보기", "向左转"),
	Right("Turn right", "오른쪽 보기", "向右转");

	private final String en;
	private final String ko;
	private final String zh;

	MLExpressionType(String en, String ko, String zh)
	{
		this.en = en;
		this.ko = ko;
		this.zh = zh;
	}

	/**
	 * lang is a language code such as Locale.getLanguage() gives; English for any other language.
	 */
	public String description(String lang)
	{
		// equalsIgnoreCase is false for null, so a null lang falls through to English. "KO" and
		// "ZH" match as well.
		if ("ko".equalsIgnoreCase(lang))
			return ko;
		else if ("zh".equalsIgnoreCase(lang))
			return zh;

		return en;
	}
}
