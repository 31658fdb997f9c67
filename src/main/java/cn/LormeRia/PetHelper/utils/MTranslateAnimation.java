/*
 * Slides a bottom view up or down by a given height, then spins an indicator image half a turn and
 * swaps its icon, reporting completion to one optional listener. Callers take the single shared
 * instance from getInstance, optionally register a listener, and call upView or downView. Each run
 * is a chain of three steps: the translate animation, a real relayout of bottomView at its end,
 * and the rotation whose end clears the busy flag. While a run is in progress the static isAnim
 * flag makes every further upView or downView call return without doing anything, so calls are not
 * queued.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.LormeRia.PetHelper.R;

public class MTranslateAnimation {

	private static MTranslateAnimation instance = null;
	private mOnAnimationEndListener mListener;// 定义监听接口
	/**
	 * Static busy flag set at the start of a run and cleared only in the rotation's end callback;
	 * if that callback never fires, later calls stay ignored.
	 */
	private static boolean isAnim = false;

	public interface mOnAnimationEndListener {
		public void onEnd();
	}

	public static MTranslateAnimation getInstance() {

		if (instance == null) {
			synchronized (MTranslateAnimation.class) {

				if (instance == null) {

					instance = new MTranslateAnimation();
				}
			}
		}
		return instance;
	}

	/**
	 * Vertical move from the current position to lastY pixels below it, in absolute units over 500
	 * ms; a negative lastY moves up, so -200 slides the view 200 px upward.
	 */
	public TranslateAnimation getTranslateAnim(Context context, AttributeSet attrs,int lastY) {
		TranslateAnimation animUp = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, lastY);
		// Keeps the view drawn at the end offset after the animation finishes, until the caller
		// clears it and lays the view out for real.
		animUp.setFillAfter(true);
		animUp.setDuration(500);
		return animUp;
	}
	
	/**
	 * Same as getTranslateAnim with lastY set to minus the given view's current height, read when
	 * this is called; a view not yet measured has height 0 and gives no movement.
	 */
	public TranslateAnimation getTranslateAnimUp(Context context, AttributeSet attrs,View view) {
		TranslateAnimation animUp = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, -view.getHeight());
		animUp.setFillAfter(true);
		animUp.setDuration(500);
		return animUp;
	}

	public TranslateAnimation getTranslateAnimDown(Context context,AttributeSet attrs,View view) {
		TranslateAnimation animDown = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 0f,TranslateAnimation.ABSOLUTE, view.getHeight());
		animDown.setFillAfter(true);
		animDown.setDuration(500);
		return animDown;
	}

	public void upView(final Context context, final View topView,
			final View bottomView, final ImageView imageView) {
			
			if (!isAnim) {
				
				isAnim = true;

				// The distance comes from topView but the animation runs on bottomView, so
				// bottomView slides up by exactly the top view's height.
				TranslateAnimation animUp = getTranslateAnimUp(context, null,topView);
				bottomView.startAnimation(animUp);
				animUp.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The translation only moved the drawing, so the animation is cleared and
						// bottomView is laid out at the full screen rectangle from the top, making
						// its real bounds match where it was shown.
						bottomView.clearAnimation();

						int h = DisplayUtils.getScreenHeight(context);
						int w = DisplayUtils.getScreenWidth(context);
						bottomView.layout(0, 0, w, h);
						Animation rAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_half_circle);
						rAnim.setFillAfter(true);
						imageView.startAnimation(rAnim);
						rAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The rotation is dropped once the new drawable is in place, so
								// the icon shown matches the end state without staying rotated.
								imageView.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.btn_other_title_show_down));
								imageView.clearAnimation();
								
								// Only here does the flag return to false, after both animations
								// have ended, and then the listener, if any, is notified.
								isAnim = false;
								if (mListener != null) {
									mListener.onEnd();
								}
							}
						});
					}
				});
				Log.i("myInfo", "upView");
			}
	}

	public void downView(final Context context, final View topView,
			final View bottomView, final ImageView imageView) {
		if (!isAnim) {

			isAnim = true;

			TranslateAnimation animDown = getTranslateAnimDown(context, null,topView);
			bottomView.startAnimation(animDown);
			animDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.i("myInfo","downView topView=" + topView);
					bottomView.clearAnimation();

					int h = DisplayUtils.getScreenHeight(context);
					int w = DisplayUtils.getScreenWidth(context);
					// Lays bottomView out starting just below topView; for a 120 px top view on a
					// 1080 by 1920 screen the bounds become 0, 120, 1080, 1920.
					bottomView.layout(0, topView.getHeight(), w, h);
					// rotate
					Animation rAnim = AnimationUtils.loadAnimation(context,R.anim.rotate_half_circle);
					rAnim.setFillAfter(true);
					imageView.startAnimation(rAnim);
					rAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The down run ends on btn_other_title_show_up, the opposite icon to
							// the one the up run sets.
							imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_other_title_show_up));
							imageView.clearAnimation();

							isAnim = false;
							if (mListener != null) {
								mListener.onEnd();
							}
						}
					});
				}
			});

		}
	}
	
	
	/**
	 * Overload taking the distance directly as height instead of reading a view's height; the rest
	 * of the chain matches the other upView.
	 */
	public void upView(final Context context, final View topView,
			final View bottomView, final ImageView imageView,final int height) {
			
			if (!isAnim) {
				
				isAnim = true;

				TranslateAnimation animUp = getTranslateAnim(context, null,-height);
				bottomView.startAnimation(animUp);
				animUp.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomView.clearAnimation();

						int h = DisplayUtils.getScreenHeight(context);
						int w = DisplayUtils.getScreenWidth(context);
						bottomView.layout(0, 0, w, h);
						Animation rAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_half_circle);
						rAnim.setFillAfter(true);
						imageView.startAnimation(rAnim);
						rAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								imageView.setImageDrawable(context.getResources()
										.getDrawable(R.drawable.btn_other_title_show_down));
								imageView.clearAnimation();
								
								isAnim = false;
								if (mListener != null) {
									mListener.onEnd();
								}
							}
						});
					}
				});
				Log.i("myInfo", "upView");
			}
	}

	public void downView(final Context context, final View topView,
			final View bottomView, final ImageView imageView,final int height) {
		if (!isAnim) {
			isAnim = true;

			// The same height is used both for the slide and for the top edge in the relayout
			// below, so the view ends where the animation left it.
			TranslateAnimation animDown = getTranslateAnim(context, null,height);
			bottomView.startAnimation(animDown);
			animDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.i("myInfo","downView topView=" + topView);
					bottomView.clearAnimation();

					int h = DisplayUtils.getScreenHeight(context);
					int w = DisplayUtils.getScreenWidth(context);
					bottomView.layout(0, height, w, h);
					// rotate
					Animation rAnim = AnimationUtils.loadAnimation(context,R.anim.rotate_half_circle);
					rAnim.setFillAfter(true);
					imageView.startAnimation(rAnim);
					rAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							imageView.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.btn_other_title_show_up));
							imageView.clearAnimation();
							
							isAnim = false;
							if (mListener != null) {
								mListener.onEnd();
							}
						}
					});
				}
			});

		}
	}

	// 设置动画监听
	public void mSetOnAnimationEndListener(mOnAnimationEndListener listener) {
		// Replaces any earlier listener; pass null to stop notifications. The listener is called
		// at the rotation's end for all four upView and downView variants.
		mListener = listener;
	}

}
