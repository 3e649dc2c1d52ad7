/*
 * Opens the info screen from the main menu and checks its version text, the targets of two links,
 * the background's alpha and two of its images.
 */
package com.prilevik.encadena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevik.virus2.R;

import org.junit.Test;

public class InfoTest extends AppTestBase {

	@Test
	public void infoShowsVersionLinksAndIcons() {
		MainActivity main = launch();
		main.findViewById(R.id.main_imageButton_info).performClick();
		InfoActivity info = next(main, InfoActivity.class);

		assertEquals("v 1.0", ((TextView) info.findViewById(R.id.info_textView_Version)).getText().toString());
		assertTrue(link(info, R.id.info_TextView_1).startsWith("mailto:"));
		assertTrue(link(info, R.id.info_TextView_6).startsWith("http"));
		ImageView background = (ImageView) info.findViewById(R.id.info_imageView_Background);
		assertEquals(128, background.getImageAlpha());
		assertNotNull(((ImageView) info.findViewById(R.id.info_imageView_Encadena)).getDrawable());
		assertNotNull(((ImageView) info.findViewById(R.id.info_imageView_7)).getDrawable());
	}

	/**
	 * Reads the URL of the first URLSpan in the view's text; the text must be Spannable and hold
	 * at least one span.
	 */
	private static String link(InfoActivity info, int id) {
		CharSequence text = ((TextView) info.findViewById(id)).getText();
		return ((Spannable) text).getSpans(0, text.length(), URLSpan.class)[0].getURL();
	}
}
