/*
 * String-scanning helpers that pull values out of fetched markup without a parser. Each finds an
 * anchor text, narrows to the enclosing tag or a following delimiter, and returns the text between
 * a key and its closing quote; some wrap the result as a name/value pair for form posting.
 */
package ru.obvelin.pa.operators;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

public class Pars {

	public static String ByTagAndKey(String src, String tag, String key) {

		// Uses a double quote as the closing delimiter.
		return ByTagAndKey(src, tag, key, "\"");
	}

	/**
	 * The key is searched from the tag's first occurrence onward. Example: for <img
	 * src="img.php?id=42">, tag "<img" and key "img.php?id=", start lands after the key and stop
	 * at the next quote, giving "42".
	 */
	public static String ByTagAndKey(String src, String tag, String key, String outkey) {// не
																							// работает
																							// с
																							// одиночными
																							// кавычками
		int start = src.indexOf(tag);

		start = src.indexOf(key, start);
		start += key.length();
		int stop = src.indexOf(outkey, start);
		return src.substring(start, stop);
	}

	/**
	 * value=" must come after the name attribute, since the search for it starts there.
	 */
	public static BasicNameValuePair ParametrByName(String src, String name) {
		String tag = "name=\"" + name + "\"";
		return new BasicNameValuePair(name, ByTagAndKey(src, tag, "value=\""));
	}

	/**
	 * Cuts out the whole enclosing tag, so value may come before or after name.
	 */
	public static BasicNameValuePair ParametrByNameLeft(String src, String name) {
		int cursor = src.indexOf("name=\"" + name + "\"");

		int start = src.lastIndexOf("<", cursor);
		int stop = src.indexOf(">", cursor);
		src = src.substring(start, stop);

		start = src.indexOf("value=\"");
		start += "value=\"".length();
		stop = src.indexOf("\"", start);

		return new BasicNameValuePair(name, src.substring(start, stop));
	}

	/**
	 * Same narrowing, keyed on the alt attribute and returning src.
	 */
	public static String SrcLinkByAltLeft(String src, String alt) {
		int cursor = src.indexOf("alt=\"" + alt + "\"");

		int start = src.lastIndexOf("<", cursor);
		int stop = src.indexOf(">", cursor);
		src = src.substring(start, stop);

		start = src.indexOf("src=\"");
		start += "src=\"".length();
		stop = src.indexOf("\"", start);

		return src.substring(start, stop);
	}

	/**
	 * Variant for attributes quoted with single quotes.
	 */
	public static BasicNameValuePair ParametrByNameInSingleQuote(String src, String name) {
		int cursor = src.indexOf("name='" + name + "'");

		int start = src.lastIndexOf("<", cursor);
		int stop = src.indexOf(">", cursor);
		src = src.substring(start, stop);

		start = src.indexOf("value='");
		start += "value='".length();
		stop = src.indexOf("'", start);

		return new BasicNameValuePair(name, src.substring(start, stop));
	}

	/**
	 * Narrows to the select block, then to the option written with "selected>", and returns that
	 * option's value.
	 */
	public static BasicNameValuePair ParametrByNameSelected(String src, String name) {
		int cursor = src.indexOf("name=\"" + name + "\"");

		int start = src.lastIndexOf("<", cursor);
		int stop = src.indexOf("</select>", cursor);
		src = src.substring(start, stop);

		cursor = src.indexOf("selected>");

		start = src.lastIndexOf("<", cursor);
		stop = src.indexOf(">", cursor);
		src = src.substring(start, stop);

		start = src.indexOf("value=\"");
		start += "value=\"".length();
		stop = src.indexOf("\"", start);

		return new BasicNameValuePair(name, src.substring(start, stop));
	}

}
