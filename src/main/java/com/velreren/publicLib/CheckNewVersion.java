/*
 * Checks for a newer app build by downloading a small XML document in the background, reading each
 * element's text into a map, and comparing its versionCode with the installed package's version
 * code. onPreExecute shows a loading indicator. doInBackground fetches the text and reads the
 * showIfNewest flag. onPostExecute hides the indicator and then either offers a dialog whose
 * button opens the given url with a view intent, or ends quietly. Network failures, unreadable
 * documents and up-to-date results are only reported by toast when showIfNewest is true, so a
 * background check can stay silent.
 */
package com.velreren.publicLib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Xml;
import android.widget.Toast;

import com.velreren.data.tools.OkHttpTools;
import com.velreren.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 检查新版本: execute(url, showIfNewest). Reads the version XML at url, e.g.
 * <pre>
 * &lt;update&gt;
 *   &lt;versionCode&gt;2&lt;/versionCode&gt;
 *   &lt;versionName&gt;1.1&lt;/versionName&gt;
 *   &lt;url&gt;http://.../app.apk&lt;/url&gt;
 *   &lt;description&gt;...&lt;/description&gt;
 * &lt;/update&gt;
 * </pre>
 * and, when versionCode is above the app's, offers the download (opened in the browser). With
 * showIfNewest true it also says when the app is up to date.
 */
public class CheckNewVersion extends AsyncTask<Object, Void, String> {
	/**
	 * Written in doInBackground and read in onPostExecute. When it is false, only the new-version
	 * dialog can ever appear.
	 */
	private boolean showIfNewest;

	public CheckNewVersion(Context context) {
		context_ = context;
	}

	@Override
	protected void onPreExecute() {
		showLoading(R.string.checkingNewVersion);
	}

	@Override
	protected String doInBackground(Object... params) {
		// params[0] must be the URL String. Only Boolean.TRUE as a second parameter turns the flag
		// on, so a missing parameter, Boolean.FALSE or the string "true" all leave it false.
		showIfNewest = params.length > 1 && Boolean.TRUE.equals(params[1]);
		try {
			return OkHttpTools.toString((String) params[0], null, 1);
		} catch (IOException e) {
			e.printStackTrace();
			// The base task's error constant is returned in place of a body. onPostExecute
			// recognises it and shows the constant itself as the toast text, as the settings
			// network test checks.
			return NET_ERROR;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dismissLoading();
		if (NET_ERROR.equals(result)) {
			if (showIfNewest)
				makeToast(result, Toast.LENGTH_SHORT);
			return;
		}
		HashMap<String, String> version;
		int versionCode;
		try {
			version = parse(result);
			// Any failure in this block ends in the catch and gives the jsonError toast: malformed
			// XML, a missing versionCode (get returns null, so trim throws) or non-numeric text. A
			// value such as " 2 " trims to 2.
			versionCode = Integer.parseInt(version.get("versionCode").trim());
		} catch (Exception e) {
			if (showIfNewest)
				makeToast(R.string.jsonError, Toast.LENGTH_SHORT);
			return;
		}
		// Example: the document says 2 and the installed code is 1, so the dialog opens; 2 against
		// 2 counts as up to date. If the package lookup fails the installed code is 0, so any
		// positive versionCode is offered.
		if (versionCode > currentVersionCode()) {
			final String url = version.get("url");
			// A missing name or description becomes "", so the title format and the message never
			// receive null.
			String name = version.get("versionName") == null ? "" : version.get("versionName");
			String desc = version.get("description") == null ? "" : version.get("description");
			new AlertDialog.Builder(context_).setTitle(context_.getString(R.string.hasNewVersion_, name))
					.setMessage(desc)
					.setPositiveButton(R.string.downloadNow, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without a url element the dialog still opens, but this button does
							// nothing beyond closing it. trim drops whitespace that the XML text
							// may carry around the address.
							if (url != null)
								context_.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		} else if (showIfNewest) {
			makeToast(R.string.isNewestVersion, Toast.LENGTH_SHORT);
		}
	}

	private int currentVersionCode() {
		try {
			return context_.getPackageManager().getPackageInfo(context_.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 makes every positive remote versionCode count as newer.
			return 0;
		}
	}

	/** 各元素的文本, 按元素名 */
	private static HashMap<String, String> parse(String xml) throws XmlPullParserException, IOException {
		// The document is read flat, with no nesting. Text goes under the name of the most
		// recently opened element, and END_TAG clears that name so the whitespace between elements
		// is not stored under the previous one. A repeated element name keeps its last text. An
		// element with no text, such as <url/>, gets no entry, so get returns null for it.
		HashMap<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String name = null;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG)
				name = parser.getName();
			else if (e == XmlPullParser.TEXT && name != null)
				map.put(name, parser.getText());
			else if (e == XmlPullParser.END_TAG)
				name = null;
		}
		return map;
	}
}
