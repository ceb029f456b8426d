/*
 * Base for fragments: holds the attached context and the stored userId and sessionId, which are
 * read from preferences on attach and again on every resume, and owns one progress dialog that
 * subclasses open and close around requests.
 */
package com.pelvano.expertfavor.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelvano.expertfavor.views.CustomProgressDialog;
import com.pelvano.utils.PreferenceUtil;

public class BaseFragment extends Fragment {

	public Context mContext;
	public long userId;
	public String sessionId;
	private CustomProgressDialog progressDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		userId = PreferenceUtil.readLongValue(getActivity(), "userId");
		sessionId = PreferenceUtil.readStringValue(getActivity(), "sessionId");
	}

	@Override
	public void onResume() {
		super.onResume();
		userId = PreferenceUtil.readLongValue(getActivity(), "userId");
		sessionId = PreferenceUtil.readStringValue(getActivity(), "sessionId");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the text before the first "@", or the whole string when it has none; a null JID
	 * throws.
	 */
	public static String getUserName(String JID){
		// 截取JID中@之前的账号
		String username = JID.split("@")[0];
		return username;
	}

	public void showProgress() {
		try {
			// Cancels any earlier dialog first so only one stays open; errors from showing or
			// cancelling are swallowed.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = new CustomProgressDialog(mContext, "");
			progressDialog.show();
		} catch (Exception e) {
			
		}
	}
	
	public void closeProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
		}
	}
}
