/*
 * Draws its image, and optionally its background, as RoundedDrawable wrappers set up with corner
 * radius, border width and colour, oval mode and scale type. Every image setter wraps the incoming
 * drawable. Every property setter stores its value and then calls refreshDrawable and
 * updateBackgroundDrawable, which push all current values through applyRoundedDrawable and descend
 * into layer drawables. For non-matrix types the platform ImageView is given FIT_XY, while the
 * requested type is kept here and handed to the wrappers. The background is wrapped only when
 * mutateBackground is set from XML.
 */
package com.qihoo.cloudisk.widget.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;

/**
 * 可定制边角圆形度、边框圆形度、边框颜色和宽度的图片控件
 */
public class RoundRectImageView extends AppCompatImageView {

    /**
     * Because this is true, the null check in setScaleType never throws.
     */
    private static final boolean assertionsOff = true;
    /**
     * Indexed by the integer value of android:scaleType, so the order must match that attribute's
     * enum; for example, 6 selects CENTER_CROP.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };
    private Drawable backgroundDrawable;
    /**
     * Last resource id loaded; 0 means the image came from another source, so the next
     * setImageResource call is not skipped.
     */
    private int imageResId;
    /**
     * The wrapped image that is actually handed to the platform ImageView.
     */
    private Drawable foregroundDrawable;
    /**
     * The type the caller asked for, which can differ from the one the platform ImageView uses.
     */
    private ImageView.ScaleType scaleType;
    private float cornerRadius = 5;
    private float borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;
    private boolean mutateBackground = false;

    public RoundRectImageView(Context context) {
        super(context);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

        // -1 marks an absent attribute, which selects FIT_CENTER.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // A default of -1 lets the checks below tell an absent attribute apart from an explicit 0.
        cornerRadius = (float)a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, -1);
        borderWidth = (float)a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, -1);

        // Fall back to defaults when the attributes are absent

        if (cornerRadius < 0) {
            cornerRadius = 5;
        }

        if (borderWidth < 0) {
            borderWidth = 0;
        }

        borderColors = a.getColorStateList(R.styleable.RoundedImageView_riv_border_color);

        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }
        mutateBackground = a.getBoolean(R.styleable.RoundedImageView_riv_mutate_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        // Applies the attribute values just read to any drawable that is already wrapped.
        refreshDrawable();
        updateBackgroundDrawable(true);
        // Calls the superclass directly, so the overridden setBackgroundDrawable does not wrap the
        // background a second time.
        super.setBackgroundDrawable(backgroundDrawable);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (!assertionsOff && scaleType == null) {
            throw new AssertionError();
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            // Every non-matrix type makes the platform view stretch the drawable to its bounds,
            // while the wrapper gets the requested type in applyRoundedDrawable; MATRIX is passed
            // through unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }
            refreshDrawable();
            updateBackgroundDrawable(false);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Resetting the id lets a later setImageResource with the previous id load again instead
        // of returning early.
        imageResId = 0;
        foregroundDrawable = RoundedDrawable.fromDrawable(drawable);
        refreshDrawable();
        super.setImageDrawable(foregroundDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageResId = 0;
        foregroundDrawable = RoundedDrawable.fromBitmap(bitmap);
        refreshDrawable();
        super.setImageDrawable(foregroundDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // The same id twice in a row keeps the current drawable and skips the reload.
        if (imageResId != resId) {
            imageResId = resId;
            foregroundDrawable = loadResourceDrawable();
            refreshDrawable();
            super.setImageDrawable(foregroundDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The platform has already loaded the URI; routing its drawable through setImageDrawable
        // wraps it like any other image.
        setImageDrawable(getDrawable());
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the foreground drawable gets the alpha; the background is left untouched.
        foregroundDrawable.setAlpha(alpha);
        invalidate();
    }

    private Drawable loadResourceDrawable() {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        Drawable drawable = null;
        if (imageResId != 0) {
            try {
                drawable = resources.getDrawable(imageResId);
            } catch (Exception e) {
                Log.w("RoundedImageView", "Unable to find resource: " + imageResId, e);
                // Clearing the id means a retry with the same id is not skipped.
                imageResId = 0;
            }
        }
        return RoundedDrawable.fromDrawable(drawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // Routes the newer API through the override, so both paths wrap the background.
        setBackgroundDrawable(background);
    }

    private void refreshDrawable() {
        applyRoundedDrawable(foregroundDrawable);
    }

    private void updateBackgroundDrawable(boolean forceLoad) {
        if (mutateBackground) {
            // True only when the background drawable itself is new; false re-applies the current
            // values to the existing wrapper.
            if (forceLoad) {
                backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
            }
            applyRoundedDrawable(backgroundDrawable);
        }
    }

    private void applyRoundedDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        // Drawables that are neither RoundedDrawable nor LayerDrawable are left as they are.
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setScaleType(scaleType)
                    .setCornerRadius(cornerRadius)
                    .setBorderWidth(borderWidth)
                    .setBorderColor(borderColors)
                    .setOval(oval);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable)drawable;
            int count = ld.getNumberOfLayers();
            for (int i = 0; i < count; i++) {
                // Recursion lets RoundedDrawable layers nested at any depth receive the values.
                applyRoundedDrawable(ld.getDrawable(i));
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        backgroundDrawable = background;
        updateBackgroundDrawable(true);
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * An int argument resolves to this overload and is read as a dimension resource id, so a pixel
     * value must be passed as a float.
     */
    public void setCornerRadius(int resId) {
        // getDimension returns the size in pixels for the current display metrics.
        setCornerRadius((float)getResources().getDimension(resId));
    }

    public void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius == cornerRadius) {
            return;
        }

        this.cornerRadius = cornerRadius;
        refreshDrawable();
        updateBackgroundDrawable(false);
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int resId) {
        setBorderWidth((float)getResources().getDimension(resId));
    }

    public void setBorderWidth(float borderWidth) {
        if (this.borderWidth == borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        refreshDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    public int getBorderColor() {
        // Returns only the default colour of the state list and ignores state-specific colours.
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int borderColor) {
        setBorderColor(ColorStateList.valueOf(borderColor));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColor(ColorStateList borderColors) {
        if (this.borderColors.equals(borderColors)) {
            return;
        }
        this.borderColors = borderColors != null ? borderColors : ColorStateList.valueOf(Color.BLACK);
        refreshDrawable();
        updateBackgroundDrawable(false);
        // With a width of 0 the border colour is not visible, so the redraw is skipped.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public void setOval(boolean oval) {
        // There is no equality check here, so the drawables are refreshed and redrawn even when
        // the value is unchanged.
        this.oval = oval;
        refreshDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }
}
