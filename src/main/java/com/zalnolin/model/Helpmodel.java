/*
 * Plain holder that pairs an int image id with a String text id, read and written through getters
 * and setters.
 */
package com.zalnolin.model;

public class Helpmodel {
int imageid ;
String textid;
//getter and setter methods
public int getImageid() {
	return imageid;
}
public void setImageid(int imageid) {
	this.imageid = imageid;
}
public String getTextid() {
	return textid;
}
public void setTextid(String textid) {
	this.textid = textid;
}
}
