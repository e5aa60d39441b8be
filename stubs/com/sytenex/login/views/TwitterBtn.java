/* Stand-in for the login library's TwitterBtn (a sign-in service, not rebuilt); see SocialLoginBtn. */
package com.sytenex.login.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sytenex.login.social.TwitterManager;
import com.sytenex.login.social.SocialSession;

public class TwitterBtn extends SocialLoginBtn {

	public TwitterBtn(Context context, AttributeSet attrs) {
		super(context, attrs, 2);
	}

	public void initData(String consumerKey, String consumerSecret, boolean publish) {
		setSelected(loggedIn());
	}

	@Override
	protected SocialSession session() {
		return TwitterManager.newInstance();
	}

	@Override
	protected boolean loggedIn() {
		return TwitterManager.newInstance().isTwitterLoggedInAlready();
	}
}
