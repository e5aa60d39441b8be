/*
 * onClick takes the PostModel stored as the view's tag and, on a new thread, sends its text to
 * each network whose flag is set, blocking on each manager in turn. It combines the results into
 * one success flag for the SendCompleteListener. It then posts to the UI thread to report each
 * network's result to the observers that observers() finds. The flags must be set through the
 * setters before the click; the thread reads them as it runs.
 */
package com.sytenex.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sytenex.login.models.FBPostModel;
import com.sytenex.login.models.PostModel;
import com.sytenex.login.social.FacebookManager;
import com.sytenex.login.social.GPManager;
import com.sytenex.login.social.RtveManager;
import com.sytenex.login.social.TwitterManager;
import com.sytenex.mastve.observer.Observer_ShareComments;

/**
 * Boton de envio del compositor: publica el PostModel de su etiqueta en cada red marcada (la
 * cuenta propia en el servicio social de la cadena) y avisa del resultado al oyente y, red a red,
 * a quien muestra el compositor.
 */
public class SendButton extends ImageButton implements View.OnClickListener {

	/** Aviso del final del envio: si todas las redes marcadas lo han aceptado. */
	public interface SendCompleteListener {
		void setComplete(boolean isComplete);
	}

	private SendCompleteListener listener;
	/**
	 * One flag per network; all start false, so nothing is sent until a setter turns one on.
	 */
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
		// The tag must hold a PostModel or an FBPostModel; it is read on the click, before the
		// thread starts.
		final PostModel post = (PostModel) getTag();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String texto = post.getComentario();
				String hashtags = null, url = null;
				// Only an FBPostModel carries hashtags and a link. For a plain PostModel both stay
				// null, and enc turns them into empty fields for the account.
				if (post instanceof FBPostModel) {
					hashtags = ((FBPostModel) post).getHashTags();
					url = ((FBPostModel) post).getUrl();
				}
				// One result a network: origen 1 the account, 2 Facebook, 3 Twitter, 5 Google+ (4 is a like).
				final boolean[] results = new boolean[6];
				// Indexed like results, so sent[i] says whether slot i was tried; slots 0 and 4
				// are never tried.
				final boolean[] sent = { false, rtveChecked, fbChecked, twChecked, false, gpChecked };
				if (rtveChecked)
					results[1] = RtveManager.newInstance().sendComment(post.getCtvi(), post.getTipology(), texto, hashtags, url);
				if (fbChecked)
					results[2] = FacebookManager.newInstance().post(texto);
				if (twChecked)
					results[3] = TwitterManager.newInstance().post(texto);
				if (gpChecked)
					results[5] = GPManager.newInstance().post(texto);
				// Starts false when no network is checked, so an empty send reports failure;
				// otherwise every tried network must have succeeded. For example, with the account
				// and Twitter checked, the account succeeding and Twitter failing: ok starts true,
				// stays true at slot 1 and turns false at slot 3.
				boolean ok = rtveChecked || fbChecked || twChecked || gpChecked;
				for (int i = 0; i < sent.length; i++)
					ok &= !sent[i] || results[i];
				// Called on the send thread, not on the UI thread.
				if (listener != null)
					listener.setComplete(ok);
				// View.post runs the block on the UI thread, where the fragments can be looked up
				// and updated.
				post(new Runnable() {
					@Override
					public void run() {
						// Each tried network is reported separately, with its slot index as the
						// last argument, so an observer gets up to four calls per send.
						// observers() runs again for each network.
						for (int i = 0; i < sent.length; i++)
							if (sent[i])
								for (Observer_ShareComments o : observers())
									o.setResult(results[i], post.getCtvi(), post.getTipology(), i);
					}
				});
			}
		}).start();
	}

	/**
	 * Who hears of the results, once: the fragment of the composer's host that shows and
	 * implements Observer_ShareComments, the pager's current page where several pages show, else
	 * the host itself when it implements it.
	 */
	private List<Observer_ShareComments> observers() {
		List<Observer_ShareComments> out = new ArrayList<Observer_ShareComments>();
		// Only a FragmentActivity host can be searched; any other context yields no observers.
		if (!(getContext() instanceof FragmentActivity))
			return out;
		FragmentActivity host = (FragmentActivity) getContext();
		List<Fragment> fragments = host.getSupportFragmentManager().getFragments();
		if (fragments != null)
			for (Fragment f : fragments)
				if (f != null && f.isVisible() && f instanceof Observer_ShareComments && (out.isEmpty() || f.getUserVisibleHint())) {
					out.clear();
					out.add((Observer_ShareComments) f);
				}
		// The host is the fallback only when no fragment qualifies.
		if (out.isEmpty() && host instanceof Observer_ShareComments)
			out.add((Observer_ShareComments) host);
		return out;
	}
}
