/*
 * Groups a URL string with two int positions, start and end.
 */
package de.hx.ebmapp.customClasses;

class LinkSpec {
	String url;
	int start;
	int end;
}
