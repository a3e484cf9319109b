package de.hx.ebmapp.customClasses;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the web URLs in a TextView's text clickable. A link stops before a parenthesis and before
 * trailing punctuation, so "(Source: http://example.org/a.pdf)" links http://example.org/a.pdf.
 */
public class MyLinkify {

	private static final Pattern WEB_URL = Pattern.compile("(https?://|www\\.)[^\\s()]*[^\\s().,;:!?]");

	/**
	 * Only Linkify.WEB_URLS in mask links anything. Returns whether a link was added.
	 */
	public static boolean addLinks(TextView text, int mask) {
		if ((mask & Linkify.WEB_URLS) == 0) {
			return false;
		}
		SpannableString s = SpannableString.valueOf(text.getText());
		ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
		Matcher m = WEB_URL.matcher(s);
		while (m.find()) {
			LinkSpec spec = new LinkSpec();
			spec.url = m.group(1).startsWith("www") ? "http://" + m.group() : m.group();
			spec.start = m.start();
			spec.end = m.end();
			links.add(spec);
		}
		if (links.isEmpty()) {
			return false;
		}
		for (LinkSpec link : links) {
			s.setSpan(new URLSpan(link.url), link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setText(s);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		return true;
	}
}
