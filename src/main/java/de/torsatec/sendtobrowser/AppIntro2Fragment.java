/*
 * Builds intro slides for the AppIntro library. The static factories pack the title, description,
 * optional typeface paths, an image resource and three colors into the fragment's argument Bundle
 * under fixed string keys. The shorter overloads pass 0 for both text colors or store null
 * typeface paths. onCreateView lets the superclass build the slide, then replaces its image with a
 * rounded copy of the same bitmap.
 */
package de.torsatec.sendtobrowser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.paolorotolo.appintro.AppIntroBaseFragment;

public class AppIntro2Fragment extends AppIntroBaseFragment {
    /**
     * Delegates with titleColor and descColor both 0.
     */
    public static AppIntro2Fragment newInstance(final CharSequence title, final CharSequence description, final int imageDrawable, final int bgColor) {
        return newInstance(title, description, imageDrawable, bgColor, 0, 0);
    }

    /**
     * Title and description must be non-null because toString is called on them. A styled
     * CharSequence such as a Spanned loses its spans here, since only the plain string goes into
     * the Bundle.
     */
    public static AppIntro2Fragment newInstance(final CharSequence title, final CharSequence description, final int imageDrawable, final int bgColor, final int titleColor, final int descColor) {
        final AppIntro2Fragment slide = new AppIntro2Fragment();

        final Bundle args = new Bundle();
        args.putString("title", title.toString());
        // Typeface keys are written as explicit nulls, so both kinds of factory fill the same
        // eight keys.
        args.putString("title_typeface", null);
        args.putString("desc", description.toString());
        args.putString("desc_typeface", null);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        args.putInt("title_color", titleColor);
        args.putInt("desc_color", descColor);

        slide.setArguments(args);
        return slide;
    }

    public static AppIntro2Fragment newInstance(final CharSequence title,
                                                final String titleTypefacePath,
                                                final CharSequence description,
                                                final String descTypefacePath,
                                                final int imageDrawable,
                                                final int bgColor) {
        return newInstance(title, titleTypefacePath, description, descTypefacePath, imageDrawable, bgColor, 0, 0);
    }

    public static AppIntro2Fragment newInstance(final CharSequence title,
                                                final String titleTypefacePath,
                                                final CharSequence description,
                                                final String descTypefacePath,
                                                final int imageDrawable,
                                                final int bgColor,
                                                final int titleColor,
                                                final int descColor) {
        final AppIntro2Fragment slide = new AppIntro2Fragment();

        final Bundle args = new Bundle();
        args.putString("title", title.toString());
        args.putString("title_typeface", titleTypefacePath);
        args.putString("desc", description.toString());
        args.putString("desc_typeface", descTypefacePath);

        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        args.putInt("title_color", titleColor);
        args.putInt("desc_color", descColor);

        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The cast to BitmapDrawable assumes the image resource yields a bitmap. A vector or other
        // drawable throws ClassCastException, and an empty ImageView throws NullPointerException.
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        final Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // The radius applies to the drawable's drawn bounds in pixels. An image drawn at 200 by
        // 200 pixels therefore becomes a circle, while a larger one only gets rounded corners.
        roundedBitmapDrawable.setCornerRadius(100f);
        imageView.setImageDrawable(roundedBitmapDrawable);

        return view;
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold an ImageView with id image, which onCreateView looks up in the view
        // returned by the superclass.
        return R.layout.appintro_fragment;
    }
}
