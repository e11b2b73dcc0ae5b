/*
 * Holds the user's profile as plain mutable fields, each with a getter and a setter. No setter
 * checks its value, so any number is stored as given. A new instance starts with every number at 0
 * and every flag false.
 */
package com.obrozo.entity;

/**
 * The user's profile as it is sent to the band: birth date (month 1-12), gender, height (cm),
 * weight, step lengths (0 = automatic), wrist, clock and unit display.
 */
public class Profile {
	private int birthYear;
	/**
	 * The month is stored exactly as set, 1 to 12; nothing here converts it to or from Calendar's
	 * zero-based months.
	 */
	private int birthMonth;
	private int birthDay;
	private boolean genderFemale;
	private int height;
	private int weight;
	/**
	 * The setters do not range-check, so a negative length is kept as given; only 0 means
	 * automatic.
	 */
	private int walkLength;
	private int runLength;
	private boolean wristRight;
	private boolean time24Hour;
	private boolean imperialUnits;

	/**
	 * The constructor sets nothing, so walkLength and runLength start at 0, which means automatic
	 * step length.
	 */
	public Profile() {
	}

	public int getBirthYear() {
		return birthYear;
	}
	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}
	public int getBirthMonth() {
		return birthMonth;
	}
	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}
	public int getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}
	public boolean isGenderFemale() {
		return genderFemale;
	}
	public void setGenderFemale(boolean genderFemale) {
		this.genderFemale = genderFemale;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getWalkLength() {
		return walkLength;
	}
	public void setWalkLength(int walkLength) {
		this.walkLength = walkLength;
	}
	public int getRunLength() {
		return runLength;
	}
	public void setRunLength(int runLength) {
		this.runLength = runLength;
	}
	public boolean isWristRight() {
		return wristRight;
	}
	public void setWristRight(boolean wristRight) {
		this.wristRight = wristRight;
	}
	public boolean isTime24Hour() {
		return time24Hour;
	}
	public void setTime24Hour(boolean time24Hour) {
		this.time24Hour = time24Hour;
	}
	public boolean isImperialUnits() {
		return imperialUnits;
	}
	public void setImperialUnits(boolean imperialUnits) {
		this.imperialUnits = imperialUnits;
	}
}
