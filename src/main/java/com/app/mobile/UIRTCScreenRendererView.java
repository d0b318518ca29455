package com.app.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

// Shows the remote shared screen: the canvas rebuilt from the tiles received over the data channel.
public class UIRTCScreenRendererView extends ImageView {
    public UIRTCScreenRendererView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setContentImage(Bitmap image) {
        setImageBitmap(image);
    }
}
