/*
 * Subject extended with the class's maximum, minimum and average scores, all as whole numbers.
 */
package com.jalvitro.bean;

public class ClassSubject extends Subject {

	private static final long serialVersionUID = -6886313684869423424L;
	public int maxScore;
	public int minScore;
	public int averageScore;
}
