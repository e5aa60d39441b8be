package com.sytenex.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.sytenex.login.models.FBPostModel;
import com.sytenex.login.models.PostModel;
import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;

/**
 * Boton de envio del compositor: publica el PostModel de su etiqueta en cada red marcada (la
 * cuenta propia en el servicio social de la cadena) y avisa del resultado.
 */
public class SendButton extends ImageButton implements View.OnClickListener {

	/** Aviso del final del envio: si todas las redes marcadas lo han aceptado. */
	public interface SendCompleteListener {
		void setComplete(boolean isComplete);
	}

	private SendCompleteListener listener;
	private boolean fbChecked, twChecked, rtveChecked, gpChecked;

	public SendButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData(String fbAppId, String twKey, String twSecret, SendCompleteListener listener,
			boolean image, boolean rtve, boolean[] redes) {
		this.listener = listener;
	}

	public void setFbChecked(boolean checked) {
		fbChecked = checked;
	}

	public void setTwChecked(boolean checked) {
		twChecked = checked;
	}

	public void setRTVEChecked(boolean checked) {
		rtveChecked = checked;
	}

	public void setGpChecked(boolean checked) {
		gpChecked = checked;
	}

	@Override
	public void onClick(View v) {
		final PostModel post = (PostModel) getTag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String texto = post.getComentario();
				String hashtags = null, url = null;
				if (post instanceof FBPostModel) {
					hashtags = ((FBPostModel) post).getHashTags();
					url = ((FBPostModel) post).getUrl();
				}
				boolean ok = rtveChecked || fbChecked || twChecked || gpChecked;
				if (rtveChecked)
					ok &= RtveManager.newInstance().sendComment(post.getCtvi(), post.getTipology(), texto, hashtags, url);
				if (fbChecked)
					ok &= FacebookManager.newInstance().post(texto);
				if (twChecked)
					ok &= TwitterManager.newInstance().post(texto);
				if (gpChecked)
					ok &= GPManager.newInstance().post(texto);
				if (listener != null)
					listener.setComplete(ok);
			}
		}).start();
	}
}
