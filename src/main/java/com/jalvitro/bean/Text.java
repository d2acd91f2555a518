/*
 * Styled text inside a label, defaulting to colour #636363 at size 15.
 */
package com.jalvitro.bean;

//标签里面的文字内容
public class Text {
	public String content;
	public String color;
	public int size;

	public Text() {
		color = "#636363";
		size = 15;
	}
}
