/* Stand-in for the login library's GPBtn (a sign-in service, not rebuilt); see SocialLoginBtn. */
package com.sytenex.login.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.SocialSession;

public class GPBtn extends SocialLoginBtn {

	public GPBtn(Context context, AttributeSet attrs) {
		super(context, attrs, 3);
	}

	public void initData(boolean publish) {
		setSelected(loggedIn());
	}

	@Override
	protected SocialSession session() {
		return GPManager.newInstance();
	}

	@Override
	protected boolean loggedIn() {
		return GPManager.newInstance().isGPLoggedInAlready();
	}
}
