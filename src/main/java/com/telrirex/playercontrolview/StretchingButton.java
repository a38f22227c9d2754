/*
 * An image button that shows one of four drawables picked by an integer mode. The three-argument
 * constructor loads the four icons and shows the original one. toggleImage then chooses among the
 * stored drawables, so a setter only changes what a later toggleImage call displays.
 */
package com.telrirex.playercontrolview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.ixidev.gdpr.R;

public class StretchingButton extends AppCompatImageButton {
    /**
     * All four stay null in the layout editor preview, because the constructor returns before
     * loading them.
     */
    private Drawable scaleDrawable, stretchDrawable, zoomDrawable,originalDrawable;




    public StretchingButton(Context context) {
        this(context, null);
    }

    public StretchingButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public StretchingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The editor preview gets one fixed icon and skips loading the mode drawables.
        if (isInEditMode())
        {
            setImageResource(com.telrirex.smart_live_tv_pk.R.drawable.ic_crop_white_36dp);
            return;
        }

        stretchDrawable = ContextCompat.getDrawable(getContext(), com.telrirex.smart_live_tv_pk.R.drawable.ic_full_screen);
        scaleDrawable = ContextCompat.getDrawable(getContext(),com.telrirex.smart_live_tv_pk.R.drawable.ic_fitscreen);
        originalDrawable= ContextCompat.getDrawable(getContext(),com.telrirex.smart_live_tv_pk.R.drawable.ic_original);
        zoomDrawable =ContextCompat.getDrawable(getContext(), com.telrirex.smart_live_tv_pk.R.drawable.ic_crop_white_36dp);

        // 4 wraps to 0 inside toggleImage, so this shows originalDrawable.
        toggleImage(4); //switch to original image mode
    }


    public Drawable getScaleDrawable() {
        return scaleDrawable;
    }

    public void setScaleDrawable(Drawable scaleDrawable) {
        // The shown image does not change until toggleImage(1) runs again.
        this.scaleDrawable = scaleDrawable;


    }

    public Drawable getStretchDrawable() {
        return stretchDrawable;
    }

    public void setStretchDrawable(Drawable stretchDrawable) {
        this.stretchDrawable = stretchDrawable;
    }

    public Drawable getZoomDrawable() {
        return zoomDrawable;
    }

    public void setZoomDrawable(Drawable zoomDrawable) {
        this.zoomDrawable = zoomDrawable;
    }


    public Drawable getOriginalDrawable() {
        return originalDrawable;
    }

    public void setOriginalDrawable(Drawable originalDrawable) {
        this.originalDrawable = originalDrawable;
    }

    // 0 original, 1 scale, 2 stretch, 3 zoom; 4 wraps back to original
    public void toggleImage(int imageIndex)
    {
        // Lets callers step with index + 1: from zoom (3) the next value, 4, lands back on
        // original (0). Values below 0 or above 4 match no branch and leave the image as it was.
        if(imageIndex == 4)
        {
            imageIndex = 0;
        }

        if(imageIndex == 0)
        {
            setImageDrawable(originalDrawable);
        }else   if (imageIndex == 1)
        {
            setImageDrawable(scaleDrawable);
        }
        else   if (imageIndex == 2)
        {
            setImageDrawable(stretchDrawable);
        } else   if (imageIndex == 3)
        {
            setImageDrawable(zoomDrawable);
        }
    }
}
