/*
 * Sorts a link into one of four kinds by comparing it with the current and old hosts held by
 * SquareLinkManager, then acts on that kind. Recognised in-app links are parsed into an
 * OliveUrlJumpInfo and handed to TabHomeActivity. Other links on those hosts are sent,
 * Base64-encoded, to a redirect request, and the target in its 301 reply is opened in the browser.
 * Links on any other host go straight to the browser. handleUrlJump is the entry point; it stops
 * early when getUrlType returns null because host data has not arrived yet.
 */
package com.netease.camera.global.manager;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.actions.NonLoginRedirectAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.datainfo.OliveUrlJumpInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.liveSquare.dialog.JumpBrowserDialog;
import com.netease.camera.qrCodeCapture.activity.CaptureActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class OliveUrlUtils {

	/**
	 * Returns null while the host is still unknown, after showing a toast and asking for a server
	 * refresh, so callers must read null as "try later". It also returns null for a null URL. The
	 * host is checked first, so the refresh is requested even when the URL is null.
	 */
	public static Integer getUrlType(String urlStr) {
		String host = SquareLinkManager.getInstance().getHost();
		List<String> oldhost = SquareLinkManager.getInstance().getOldHost();

		if (host == null) {
			ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
			SquareLinkManager.getInstance().refreshDataFromServer();
			return null;
		}
		if (urlStr == null) {
			return null;
		}
		return getUrlTypeImpl(urlStr, host, oldhost);
	}

	/**
	 * Only kinds 1 and 2 produce jump info; any other kind gives null. For kind 1,
	 * "h/live/public/channel/?id=7" gives the path "live/public/channel", which becomes parts
	 * live, public and channel plus the param id=7.
	 */
	private static OliveUrlJumpInfo getAppJumpInfo(String urlStr, Integer urlType) {
		OliveUrlJumpInfo jumpInfo = null;
		if (urlType == 1 || urlType == 2) {
			jumpInfo = new OliveUrlJumpInfo();
		} else {
			return null;
		}

		if (urlType == 1) {
			Uri uri = Uri.parse(urlStr);
			String path = uri.getPath();
			// One leading slash and one trailing slash are trimmed so split yields no empty first
			// or last segment. Paths with other than 2 or 3 segments leave the parts unset, but
			// query params are still copied.
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String[] part = path.split("/");
			if (part.length == 2) {
				jumpInfo.setPart1(part[0]);
				jumpInfo.setPart2(part[1]);
			} else if (part.length == 3) {
				jumpInfo.setPart1(part[0]);
				jumpInfo.setPart2(part[1]);
				jumpInfo.setPart3(part[2]);
			}

			Set<String> names = uri.getQueryParameterNames();
			for (String name : names) {
				// getQueryParameter returns only the first value when a name repeats.
				String value = uri.getQueryParameter(name);
				jumpInfo.putParam(name, value);
			}
		} else if (urlType == 2) {
			// Maps old-style link markers onto the same part layout that kind 1 links use. The "?"
			// in "m/mycamera?" keeps "m/mycameralist" from matching the single-camera case.
			if (urlStr.contains("live/pc") || urlStr.contains("live/wap")) {
				if (urlStr.contains("m/square")) {
					jumpInfo.setPart1("live");
					jumpInfo.setPart2("public");
					jumpInfo.setPart3("square");
				} else if (urlStr.contains("m/channel")) {
					jumpInfo.setPart1("live");
					jumpInfo.setPart2("public");
					jumpInfo.setPart3("channel");
					String id = getParamValueFromNonStandardUrl(urlStr, "id");
					jumpInfo.putParam("id", id);
				} else if (urlStr.contains("m/list")) {
					jumpInfo.setPart1("live");
					jumpInfo.setPart2("public");
					jumpInfo.setPart3("list");
					String value = getParamValueFromNonStandardUrl(urlStr, "menuId");
					jumpInfo.putParam("menuId", value);
				} else if (urlStr.contains("m/mycamera?")) {
					jumpInfo.setPart1("private");
					jumpInfo.setPart2("camera");
					String value = getParamValueFromNonStandardUrl(urlStr, "id");
					jumpInfo.putParam("id", value);
				} else if (urlStr.contains("m/mycameralist")) {
					jumpInfo.setPart1("private");
					jumpInfo.setPart2("list");
				}
			}
		}
		return jumpInfo;
	}

	/**
	 * Finds the first "name=" anywhere in the string, cuts it at the next '&', and returns the
	 * text after the first '='. For example, "...m/list?menuId=5&x=1" becomes "menuId=5" and then
	 * "5". If the name is absent, the result is null.
	 */
	private static String getParamValueFromNonStandardUrl(String urlStr, String paramName) {
		String value = null;

		int paramLocation = urlStr.indexOf(paramName + "=");
		if (paramLocation != -1) {
			String str = urlStr.substring(paramLocation);
			int spereatorLocation = str.indexOf("&");
			if (spereatorLocation != -1) {
				str = str.substring(0, spereatorLocation);
			}
			int location = str.indexOf("=");
			value = str.substring(location + 1);
		}
		return value;
	}

	private static void handlerInnerAppJump(String urlStr, BaseActivity baseActivity, OliveUrlJumpInfo jumpInfo) {
		// Opens the home activity on tab index 0, passing the parsed jump info.
		TabHomeActivity.launchHomeActivity(baseActivity, 0, jumpInfo);
	}

	public static void handleUrlJump(String urlStr, final BaseActivity baseActivity) {
		Integer urlType = getUrlType(urlStr);
		if (urlType == null) {
			return;
		}

		if (urlType == 1) {
			OliveUrlJumpInfo jumpInfo;
			if ((jumpInfo = getAppJumpInfo(urlStr, 1)) == null) {
				ToastUtil.showShortToast(baseActivity, baseActivity.getString(R.string.url_resolve_failed));
				return;
			}
			handlerInnerAppJump(urlStr, baseActivity, jumpInfo);
		} else if (urlType == 2) {
			OliveUrlJumpInfo jumpInfo;
			if ((jumpInfo = getAppJumpInfo(urlStr, 2)) == null) {
				ToastUtil.showShortToast(baseActivity, baseActivity.getString(R.string.url_resolve_failed));
				return;
			}
			handlerInnerAppJump(urlStr, baseActivity, jumpInfo);
		} else if (urlType == 3) {
			// Base64.DEFAULT inserts line breaks into long output, so newlines are stripped to
			// send the encoded URL as one line.
			String baseUrl = Base64.encodeToString(urlStr.getBytes(), Base64.DEFAULT);
			baseUrl = baseUrl.replaceAll("\\n", "");
			NonLoginRedirectAction action = new NonLoginRedirectAction();
			action.getRedirectUrl(baseUrl, new CommonResponseListener<DefaultData>() {
				@Override
				public void onSuccessListener(DefaultData response) {

				}

				@Override
				public void onFailedListener(VolleyError error) {
					// The useful answer is a 301, which reaches this failure callback. Its
					// Location header is looked up in both casings because the header map is keyed
					// by exact string. A missing response, any other status, or an empty header
					// all end in the failure toast.
					NetworkResponse response = error.networkResponse;
					if (response != null) {
						if (response.statusCode == 301) {
							Map<String, String> map = response.headers;
							String[] key = new String[]{"Location", "location"};
							String value = null;
							for (String aKey : key) {
								value = map.get(aKey);
								if (!TextUtils.isEmpty(value)) {
									break;
								}
							}
							if (!TextUtils.isEmpty(value)) {
								loadUrlInSystemBrowser(value, baseActivity);
							} else {
								ToastUtil.showShortToast(baseActivity, baseActivity.getString(R.string.url_resolve_failed));
							}
						} else {
							error.printStackTrace();
							ToastUtil.showShortToast(baseActivity, baseActivity.getString(R.string.url_resolve_failed));
						}
					} else {
						ToastUtil.showShortToast(baseActivity, baseActivity.getString(R.string.url_resolve_failed));
					}
				}
			});
		} else if (urlType == 4) {
			loadUrlInSystemBrowser(urlStr, baseActivity);
		}

	}

	/**
	 * In a FragmentActivity the user confirms first through a dialog. Both buttons restart the
	 * scanner when the caller is CaptureActivity, so scanning resumes whichever choice is made.
	 * Other activities get the VIEW intent at once.
	 */
	private static void loadUrlInSystemBrowser(final String urlStr, final BaseActivity baseActivity) {

		if (baseActivity instanceof FragmentActivity ) {
			final JumpBrowserDialog dialog = JumpBrowserDialog.getInstance();
			dialog.setContent(NormalSelectDialog.ID_NONE, R.string.jump_out_of_app_msg, R.string.dialog_yes, R.string.dialog_no, new JumpBrowserDialog.NormalSelectListener() {
				@Override
				public void OnNormalSelectConfirm() {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(urlStr);
					intent.setData(content_url);
					baseActivity.startActivity(intent);
					if (baseActivity instanceof CaptureActivity) {
						((CaptureActivity)baseActivity).restartScanning();
					}
					dialog.dismiss();
				}

				@Override
				public void OnNormalSelectCancel() {
					if (baseActivity instanceof CaptureActivity) {
						((CaptureActivity)baseActivity).restartScanning();
					}
					dialog.dismiss();
				}
			});
			dialog.showIn(baseActivity, "jumpOutOfApp");
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(urlStr);
			intent.setData(content_url);
			baseActivity.startActivity(intent);
		}
	}

	// 1: standard in-app link, 2: non-standard in-app link, 3: other link on our hosts, 4: external link
	private static Integer getUrlTypeImpl(String urlStr, String host, List<String> oldHosts) {
		boolean isOlive = false;
		// The host is matched as a URL prefix, first the current one and then each old one. Empty
		// old hosts are skipped because an empty prefix would match every URL.
		if (urlStr.startsWith(host)) {
			isOlive = true;
		}
		if (!isOlive && oldHosts != null) {
			for (String oldHost : oldHosts) {
				if (TextUtils.isEmpty(oldHost)) {
					continue;
				}
				if (urlStr.startsWith(oldHost)) {
					isOlive = true;
					break;
				}
			}
		}
		if (!isOlive) {
			// The URL is on none of the known hosts, so it is an external link.
			return 4;
		}

		// Old-style "live/pc" or "live/wap" URLs are kind 2 only when they carry one of the listed
		// markers, otherwise kind 3. For example, "host/live/wap/m/square" is kind 2. Other URLs
		// on these hosts are kind 1 only when they contain one of the known paths.
		if (urlStr.contains("live/pc") || urlStr.contains("live/wap")) {
			if (urlStr.contains("m/square")
					||urlStr.contains("m/channel")
					||urlStr.contains("m/list")
					||urlStr.contains("m/mycamera?")
					||urlStr.contains("m/mycameralist")
			) {
				return 2;
			}
			return 3;
		} else if (urlStr.contains("live/public/square")
				||urlStr.contains("live/public/channel")
				||urlStr.contains("live/public/list")
				||urlStr.contains("private/camera")
				||urlStr.contains("private/list")
		) {
			return 1;
		}
		else{
			return 3;
		}
	}
}
