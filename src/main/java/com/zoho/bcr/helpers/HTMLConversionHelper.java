package com.zoho.bcr.helpers;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Lays out the tags that Html.fromHtml leaves to a TagHandler when it turns an e-mail template's
 * HTML body into editable text: each table row and ordered-list item starts a new line, and cells
 * of a row are set apart by a space.
 */
public class HTMLConversionHelper implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		String name = tag.toLowerCase();
		if (name.equals("tr") || name.equals("table") || name.equals("ol")) {
			newLine(output);
		} else if (name.equals("td") || name.equals("th")) {
			if (!opening) {
				output.append(' ');
			}
		}
	}

	private static void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}
}
