/*
 * Stand-in for the login library's sign-in buttons (sign-in services, not rebuilt): a click signs
 * in, or out when signed in, and reports through the listeners the app hands in.
 */
package com.sytenex.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.sytenex.login.social.SocialSession;
import com.sytenex.login.utils.Delegados;
import com.sytenex.login.utils.TextListener;

public abstract class SocialLoginBtn extends ImageButton implements View.OnClickListener {

	private final int source;
	private Delegados.DelegadoListener delegado;
	private TextListener textListener;

	protected SocialLoginBtn(Context context, AttributeSet attrs, int source) {
		super(context, attrs);
		this.source = source;
		setOnClickListener(this);
	}

	protected abstract SocialSession session();

	protected abstract boolean loggedIn();

	public void setRTVELogin(Delegados.DelegadoListener delegado, TextListener textListener) {
		this.delegado = delegado;
		this.textListener = textListener;
	}

	@Override
	public void onClick(View v) {
		boolean signIn = !loggedIn();
		if (signIn)
			session().signIn();
		else
			session().signOut();
		setSelected(loggedIn());
		if (textListener != null)
			textListener.updateText(signIn, source);
		if (delegado != null)
			delegado.isLoginDelegado();
	}
}
