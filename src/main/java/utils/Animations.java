/*
 * Builds a one-animation AnimationSet, choosing by the flag between a short scale-up and a
 * horizontal slide-in.
 */
package utils;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Clase de utilidad para obtener Animaciones
 *
 */
public class Animations {
	
	/**
	 * Metodo que devuelve una animacion de escalado o de desplazamiento
	 * 
	 * @param isForMenu true para la animacion de desplazamiento, false para la de escalado
	 * @return Animationset
	 */
	public static AnimationSet createAnimationNew(boolean isForMenu){
		AnimationSet set = new AnimationSet(true);
		 Animation animation;
		 if(!isForMenu){
	        // Grows both axes from 100% to 120% over 300 ms, pivoting on the view's bottom-right
	        // corner because both pivots are 1.0 relative to self.
	        animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
	        								   ScaleAnimation.RELATIVE_TO_SELF, 1.0f,
	        								   ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
			animation.setDuration(300);        
			set.addAnimation(animation);
		 } else {
			 // Slides the view in from 500 px to its right back to 1 px, with no vertical motion,
			 // over 750 ms.
			 animation = new TranslateAnimation(500.0f, 1.0f,0f, 0f);
			 animation.setDuration(750);
			 
			 set.addAnimation(animation);
			
		 }
				
		return set;
	}
}
