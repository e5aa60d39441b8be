/* Stand-in for the login library's FacebookBtn (a sign-in service, not rebuilt); see SocialLoginBtn. */
package com.sytenex.login.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.SocialSession;

public class FacebookBtn extends SocialLoginBtn {

	public FacebookBtn(Context context, AttributeSet attrs) {
		super(context, attrs, 1);
	}

	public void initData(String appId, boolean publish, android.app.Activity activity) {
		setSelected(loggedIn());
	}

	@Override
	protected SocialSession session() {
		return FacebookManager.newInstance();
	}

	@Override
	protected boolean loggedIn() {
		return FacebookManager.newInstance().isFbLoggedInAlready();
	}
}
