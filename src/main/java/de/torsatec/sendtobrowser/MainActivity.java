/*
 * Runs a four-slide AppIntro2 walkthrough. Each slide takes an HTML title and description from
 * string resources plus one image, and all slides share one background color and text colors.
 * Back, skip and done each call the library's handling first and then finish the activity.
 */
package de.torsatec.sendtobrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;

import com.github.paolorotolo.appintro.AppIntro2;

public class MainActivity extends AppIntro2 {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            int backgroundColor = ContextCompat.getColor(this, R.color.stb_background);
            int titleColor = ContextCompat.getColor(this, R.color.stb_title_color);
            // The description color is read from the same title color resource, so both texts
            // render in one color.
            int descColor = ContextCompat.getColor(this, R.color.stb_title_color);

            addSlide(AppIntro2Fragment.newInstance(
                    getStringHtml(R.string.stb_intro_1_title),
                    getStringHtml(R.string.stb_intro_1_description),
                    R.drawable.stb_intro_1_image,
                    backgroundColor, titleColor, descColor));
            addSlide(AppIntro2Fragment.newInstance(
                    getStringHtml(R.string.stb_intro_2_title),
                    getStringHtml(R.string.stb_intro_2_description),
                    R.drawable.stb_intro_2_image,
                    backgroundColor, titleColor, descColor));
            addSlide(AppIntro2Fragment.newInstance(
                    getStringHtml(R.string.stb_intro_3_title),
                    getStringHtml(R.string.stb_intro_3_description),
                    R.drawable.stb_intro_3_image,
                    backgroundColor, titleColor, descColor));
            addSlide(AppIntro2Fragment.newInstance(
                    getStringHtml(R.string.stb_intro_4_title),
                    getStringHtml(R.string.stb_intro_4_description),
                    R.drawable.stb_intro_4_image,
                    backgroundColor, titleColor, descColor));

            // With skip and the progress button both enabled, the intro can end through either
            // onSkipPressed or onDonePressed.
            showSkipButton(true);
            setProgressButtonEnabled(true);

            // Turn vibration on and set intensity.
            setVibrate(true);
            setVibrateIntensity(30);
        }

        /**
         * Parses HTML markup in the string resource. AppIntro2Fragment keeps only the toString of
         * the result, so tags such as <b> are dropped and entities decoded, but no styling reaches
         * the slide.
         */
        private Spanned getStringHtml(int resId) {
            return Html.fromHtml(getString(resId));
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // finish runs after the superclass call, so the back key closes the intro whatever the
            // library does with the press.
            finish();
        }

        @Override
        public void onSkipPressed(Fragment currentFragment) {
            super.onSkipPressed(currentFragment);

            finish();
        }

        @Override
        public void onDonePressed(Fragment currentFragment) {
            super.onDonePressed(currentFragment);

            finish();
        }

}
