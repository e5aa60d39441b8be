/*
 * Stores the credentials and listener given to initData and, on click, passes them to the shared
 * RtveManager's login, which runs on its own thread. initData must come first; otherwise login
 * receives a null user and password, which enc sends as empty fields.
 */
package com.sytenex.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.sytenex.login.social.RtveManager;

/** Boton que inicia la sesion de la cuenta con el usuario y la contrasena que se le dan. */
public class RtveBtn extends ImageButton implements View.OnClickListener {

	private String user;
	private String pass;
	private RtveManager.RtveLoginListener listener;

	public RtveBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData(String user, String pass, RtveManager.RtveLoginListener listener) {
		this.user = user;
		this.pass = pass;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		RtveManager.newInstance().login(user, pass, listener);
	}
}
