/*
 * Static helpers used across modules. They strip accents from text and lower-case it, and they
 * refresh a contact's child records from the database while decrypting their fields in place. They
 * also stagger a pair of flip animations and trim whitespace. Path helpers split a path into its
 * file name or extension. The one instance method checks required OAuth scopes against the
 * signed-in user's scopes, so it goes through the eagerly built singleton returned by getInstance.
 */
package com.zoho.bcr.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A utility class to contain some common used method across different modules
 * 
 */
public class BCRUtil {
	/**
	 * Created when the class loads; the private constructor below keeps this the only instance.
	 */
	private static BCRUtil bcrutilOne = new BCRUtil();
	
	private BCRUtil() {
	}

	public static BCRUtil getInstance() {
		return bcrutilOne;
	}

	/**
	 * NFD splits an accented letter into a base letter plus combining marks, the regex drops the
	 * marks, then the result is lower-cased, so "Éclair" becomes "E" + U+0301 + "clair" and ends
	 * as "eclair".
	 */
	public static String normalizeString(String inputString) {
		return Normalizer.normalize(inputString, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
	}

	/**
	 * Works on the given contact in place. The name, the campaign and every address and custom
	 * field are reloaded through their DAOs. Emails, jobs, phones, websites and socials are only
	 * decrypted, not reloaded. Only a RuntimeException is caught and printed, so a failure partway
	 * leaves earlier children refreshed and decrypted and later ones untouched.
	 */
	public static void refreshContact(final DatabaseHelper databaseHelper, Contact contact, final Context context) {
		try {
			/**
			 * refreshing name,campaign, address, contactCustomField of a contact and
			 * decrypting the fields of its details
			 */
			databaseHelper.getNameDao().refresh(contact.getName());
			// The campaign is optional, so it is refreshed only when present; the name is
			// refreshed unconditionally.
			if (contact.getCampaign() != null) {
				databaseHelper.getCampaignDao().refresh(contact.getCampaign());
			}
			for (Address address : contact.getAddress()) {
				databaseHelper.getAddressDao().refresh(address);
				address.decryptRequiredFields(context);
			}
			for (Email email : contact.getEmail()) {
				email.decryptRequiredFields(context);
			}
			for (Job job : contact.getJob()) {
				job.decryptRequiredFields(context);
			}
			for (Phone phone : contact.getPhone()) {
				phone.decryptRequiredFields(context);
			}
			for (Website website : contact.getWebsite()) {
				website.decryptRequiredFields(context);
			}
			for (Social social : contact.getSocial()) {
				social.decryptRequiredFields(context);
			}
			contact.getCustomField();
			for (ContactCustomField contactCustomField : contact.getCustomField()) {
				databaseHelper.getContactCustomFieldDao().refresh(contactCustomField);
				contactCustomField.decryptRequiredFields(context);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * creates rotation effect for ImageView
	 * @param flipOutView
	 * @param flipInView
	 * @param index
	 */
	public static void rotate(ImageView flipOutView, ImageView flipInView, int index) {
		// Timing for index 2: the out view turns 0 to 90 from 1000 to 1250 ms. The in view turns
		// -90 to 0 from 1250 to 1500 ms, starting exactly when the first ends. Each index
		// therefore gets its own 500 ms slot.
		Animation out = new MyAnimation(0, 90, 50, 75);
		out.setDuration(250);
		out.setStartOffset(500 * index);
		out.setInterpolator(new LinearInterpolator());
		flipOutView.startAnimation(out);

		Animation in = new MyAnimation(-90, 0, 50, 75);
		in.setDuration(250);
		in.setInterpolator(new LinearInterpolator());
		in.setStartOffset((500 * index) + 250);
		flipInView.startAnimation(in);
	}

	/**
	 * Both lists are comma-split and compared case-insensitively. Each required scope must appear
	 * in the current user's scopes, and the first missing one returns false. Entries are not
	 * trimmed, so "a, b" yields " b", which matches only an identical entry with the leading
	 * space.
	 */
	public boolean isAllScopesAvailable(Context context,String sourceScopes){

		ArrayList<String> availableScopes = new ArrayList<>();
		String currScopes = IAMOAuth2SDK.getInstance(context).getCurrentUser().getCurrScopes();
		String scopes[] = currScopes.split("[,]");
		for (int i = 0; i < scopes.length; i++) {
			availableScopes.add(scopes[i].toLowerCase());
		}

		ArrayList<String> requiredScopes = new ArrayList<>();

		String srcScopes[] = sourceScopes.split("[,]");
		requiredScopes.addAll(Arrays.asList(srcScopes));

		for (int i = requiredScopes.size() - 1; i >= 0; i--) {
			if (!availableScopes.contains(requiredScopes.get(i).toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses Character.isWhitespace rather than String.trim. Unicode spaces such as U+3000 are
	 * removed, while control characters like U+0000 that String.trim would strip are kept. Null or
	 * empty input comes back unchanged.
	 */
	public static String trim(String source) {
		if (TextUtils.isEmpty(source)) {
			return source;
		}

		StringBuilder sb = new StringBuilder(source);
		while (sb.length() > 0 && Character.isWhitespace(sb.charAt(0))) {
			sb.deleteCharAt(0);
		}

		while (sb.length() > 0 && Character.isWhitespace(sb.charAt(sb.length() - 1))) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Get extension from path
	 * @param path
	 * @return Extension
	 * example
	 * if you pass a path like this /storage/emulated/0/BCR/images/123.jpg you will get jpg
	 */
	public static String getExtensionFromPath(String path) {
		// Null or empty input gives null. With no dot, lastIndexOf gives -1, so the whole path is
		// returned ("README" gives "README"). A dot only in a folder name gives the tail after it
		// ("/a.b/c" gives "b/c").
		String ext = null;
		try {
			if (!TextUtils.isEmpty(path)) {
				ext = path.substring(path.lastIndexOf(".") + 1);
			}
		} catch (Exception e) {
		}
		return ext;
	}

	/**
	 * Get filename with extension from path
	 * @param path
	 * @return File name with extension
	 * example
	 * if you pass a path like this /storage/emulated/0/BCR/images/123.jpg you will get 123.jpg
	 */
	public static String getFileNameWithExtension(String path) {
		// A path with no slash is returned whole. A null path throws inside the try and falls back
		// to "image.jpg".
		String fileName = null;
		try {
			fileName = path.substring(path.lastIndexOf("/") + 1);
		} catch (Exception e) {
			fileName = "image.jpg";
		}
		return fileName;
	}
}
