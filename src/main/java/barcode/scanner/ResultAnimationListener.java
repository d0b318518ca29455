/*
 * Watches the result-image animation that DecodeHandler starts: when it ends, the image is hidden
 * and the viewfinder's scanning flag, which DecodeHandler cleared when showing the result, is set
 * back to true. Start and repeat events are ignored.
 */
package barcode.scanner;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.zxing.client.android.CaptureActivity;

public final class ResultAnimationListener implements Animation.AnimationListener
{
	public final CaptureActivity activity;
	
	public ResultAnimationListener(CaptureActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// Hide the result image once the animation has finished
		ImageView imageView = activity.resultImage;
		imageView.setVisibility(View.INVISIBLE);
		
		activity.viewfinderView.scanning = true;
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation)
	{
		
	}
	
	@Override
	public final void onAnimationStart(Animation animation)
	{
		
	}
}
