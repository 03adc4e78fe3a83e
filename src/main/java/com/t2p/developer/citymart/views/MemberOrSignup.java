/*
 * Shows the landing screen where a user chooses to sign up, log in, open the hotline, switch the
 * display language, or expand a benefits panel. onCreate inflates the layout, registers the
 * activity with AppInstance, binds views in initView and wires listeners in setEvent. It then
 * replays a click on the language button that matches the stored "LANGUAGE" setting, so onClick
 * applies the locale and setLanguage refreshes the texts. The benefits panel's visibility is
 * shared by the click handler, the scroll and touch listeners and onBackPressed. The sign-up,
 * member and help buttons each open SignUpMain with a "goto" extra and finish this screen.
 */
package com.t2p.developer.citymart.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.config.AppConfigs;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.model.AccountModel;
import com.t2p.developer.citymart.views.signup.SignUpMain;

import java.util.Locale;

public class MemberOrSignup extends AppCompatActivity implements View.OnClickListener{

    View top_main_view;

    Button help_icon;
    Button signup_btn;
    Button member_btn;

    TextView language_eng_btn;
    TextView language_zawgyi_btn;
    TextView language_unicode_btn;
    TextView learn_more_btn;

    TextView learn_more_text_1;
    TextView learn_more_text_2;
    TextView learn_more_text_2_1;

    TextView benefits_text_1;
    TextView benefits_text_2;
    TextView benefits_text_3;
    TextView benefits_text_4;
    TextView benefits_text_5;
    TextView benefits_text_6;

    View benefit_view;
    ScrollView scrollView;
    /**
     * Last vertical scroll offset, written by the scroll-change listener and read by the touch
     * listener when the finger lifts; it stays 0 until the first scroll event.
     */
    int scrollY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.member_or_signup);
        AppInstance.setActivity(MemberOrSignup.this);
        initView();
        setEvent();

        // setEvent must already have run, because performClick only reaches onClick through the
        // listener it registered. The click runs the same branch as a tap, so highlighting, locale
        // change, saving the choice and refreshing the text all happen at startup. An unset value
        // falls back to the default language's code, and any unrecognised code falls through to
        // English.
        switch (AppInstance.getConfiguration().getString("LANGUAGE",AppConfigs.LanguageConfigs.Companion.getDefault().getCode())) {
            case "en":    //eng
                language_eng_btn.performClick();
                break;
            case "my-z":  // zawgyi
                language_zawgyi_btn.performClick();
                break;
            case "my-u":  // Unicode
                language_unicode_btn.performClick();
                break;
            default:
                language_eng_btn.performClick();
                break;
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Must run after setContentView, since every lookup resolves against the inflated layout;
     * afterwards it sizes the top panel and underlines the learn-more link.
     */
    private void initView() {

        signup_btn = findViewById(R.id.signup_btn);
        member_btn = findViewById(R.id.member_btn);
        language_eng_btn = findViewById(R.id.language_eng_btn);
        language_zawgyi_btn = findViewById(R.id.language_zawgyi_btn);
        language_unicode_btn = findViewById(R.id.language_unicode_btn);
        learn_more_btn = findViewById(R.id.learn_more_btn);
        learn_more_text_1 = findViewById(R.id.learn_more_text_1);
        learn_more_text_2 = findViewById(R.id.learn_more_text_2);
        learn_more_text_2_1 = findViewById(R.id.learn_more_text_2_1);
        help_icon = findViewById(R.id.help_icon);
        top_main_view = findViewById(R.id.top_main_view);
        benefit_view = findViewById(R.id.bottom_view);
        scrollView = findViewById(R.id.scrollView);
        benefits_text_1 = findViewById(R.id.benefits_text_1);
        benefits_text_2 = findViewById(R.id.benefits_text_2);
        benefits_text_3 = findViewById(R.id.benefits_text_3);
        benefits_text_4 = findViewById(R.id.benefits_text_4);
        benefits_text_5 = findViewById(R.id.benefits_text_5);
        benefits_text_6 = findViewById(R.id.benefits_text_6);

        Rect displayRectange = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectange);
        int y = displayRectange.top;

        // The top panel is sized to the full display height minus the platform status_bar_height
        // dimension, e.g. 1920 − 72 = 1848 px, so the first section fills the screen and the
        // benefits view starts below it.
        top_main_view.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels - this.getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Changing the LayoutParams height in place does not start a layout pass by itself, so one
        // is requested here.
        top_main_view.requestLayout();

        // OR-ing in the underline flag keeps any paint flags the text already had.
        learn_more_btn.setPaintFlags(learn_more_btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    /**
     * Scales dp by densityDpi / 160 (DENSITY_DEFAULT); for example, 10 dp on a 480 dpi screen
     * gives 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    private void setEvent() {
        signup_btn.setOnClickListener(this);
        member_btn.setOnClickListener(this);
        language_eng_btn.setOnClickListener(this);
        language_zawgyi_btn.setOnClickListener(this);
        language_unicode_btn.setOnClickListener(this);
        learn_more_btn.setOnClickListener(this);
        help_icon.setOnClickListener(this);



        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        // When the finger lifts with the view scrolled less than 300 px from the
                        // top, the open benefits panel collapses; e.g. scrollY 120 hides it, while
                        // 450 leaves it open.
                        if(scrollY < 300  && benefit_view.isShown()) {
                            benefit_view.setVisibility(View.GONE);
                        }

                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls and
                // flings normally.
                return false;

            }

        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollY = scrollView.getScrollY(); //for verticalScrollView


                // Reaching the very top (offset 0) hides the panel at once, without waiting for a
                // finger lift.
                if(scrollY < 1 && benefit_view.isShown()) {
                    benefit_view.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Back only collapses the benefits panel; super is never called, so the back key does not
     * close this screen.
     */
    @Override
    public void onBackPressed() {
        if(benefit_view.isShown()) {
            benefit_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Built before the switch for every click, but only the sign-up, member and help branches
        // start it.
        Intent i = new Intent(this,SignUpMain.class);

        switch (v.getId()) {
            case R.id.signup_btn:

                // Resets the shared sign-up state before a new sign-up, so SignUpMain starts with
                // no card number, no registration method and an empty AccountModel.
                AppInstance.SignupInstance.CardNumber = null;
                AppInstance.SignupInstance.registerWith = null;
                AppInstance.SignupInstance.AccountModel = new AccountModel();

                i.putExtra("goto","signup");
                this.startActivity(i);
                finish();
                break;
            case R.id.member_btn:
                i.putExtra("goto","login");
                this.startActivity(i);
                finish();
                break;
            case R.id.language_eng_btn:
                // The selected language is drawn at full opacity and the other two at half.
                language_eng_btn.setAlpha(1.0f);
                language_zawgyi_btn.setAlpha(0.5f);
                language_unicode_btn.setAlpha(0.5f);

                Configuration configuration = new Configuration();
                configuration.setLocale(Locale.ENGLISH);
                // With null metrics, updateConfiguration only changes the locale that getString
                // resolves against. The choice is saved under "LANGUAGE" so onCreate can restore
                // it. setLanguage is needed because text already on screen is not re-resolved
                // automatically.
                getResources().updateConfiguration(configuration, null);
                AppInstance.getConfiguration().putString("LANGUAGE","en");

                setLanguage();
                break;
            case R.id.language_zawgyi_btn:
                language_eng_btn.setAlpha(0.5f);
                language_zawgyi_btn.setAlpha(1.0f);
                language_unicode_btn.setAlpha(0.5f);

                Configuration zawgyiConfiguration = new Configuration();
                // This option looks up resources under the locale tag "tr" but is saved as "my-z";
                // the onCreate switch depends on that saved code.
                zawgyiConfiguration.setLocale(new Locale("tr"));
                getResources().updateConfiguration(zawgyiConfiguration, null);
                AppInstance.getConfiguration().putString("LANGUAGE","my-z");
                setLanguage();

                break;
            case R.id.language_unicode_btn:
                language_eng_btn.setAlpha(0.5f);
                language_zawgyi_btn.setAlpha(0.5f);
                language_unicode_btn.setAlpha(1.0f);

                Configuration unicodeConfiguration = new Configuration();
                // The Unicode option uses locale "my" and is saved as "my-u".
                unicodeConfiguration.setLocale(new Locale("my"));
                getResources().updateConfiguration(unicodeConfiguration, null);

                AppInstance.getConfiguration().putString("LANGUAGE","my-u");
                setLanguage();

                break;
            case R.id.learn_more_btn:
                // Toggles the benefits panel: an open panel is hidden, and a hidden one is shown
                // and then scrolled to.
                if(benefit_view.isShown()) {
                    benefit_view.setVisibility(View.GONE);
                }
                else {
                    benefit_view.setVisibility(View.VISIBLE);


                    // The scroll is posted 350 ms later so that it runs after the newly visible
                    // panel has been measured; scrolling at once would use the content height from
                    // before the panel appeared.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 350);
                }


                break;
            case R.id.help_icon:
                i.putExtra("goto","hotline");
                this.startActivity(i);
                finish();
                break;
        }
    }

    /**
     * Fetches each localized string again, now under the current locale, and assigns it. Any new
     * localized TextView on this screen has to be added here, or it keeps the previous language
     * until the activity is recreated.
     */
    private void setLanguage() {

            member_btn.setText(getString(R.string.login_btn_text));
            signup_btn.setText(getString(R.string.signup_btn_text));
            learn_more_btn.setText(this.getString(R.string.learn_more));
            learn_more_text_1.setText(this.getString(R.string.learn_more_2));
            learn_more_text_2.setText(this.getString(R.string.learn_more_3));
            learn_more_text_2_1.setText(this.getString(R.string.learn_more_3_1));
            benefits_text_1.setText(this.getString(R.string.benefits_text_1));
            benefits_text_2.setText(this.getString(R.string.benefits_text_2));
            benefits_text_3.setText(this.getString(R.string.benefits_text_3));
            benefits_text_4.setText(this.getString(R.string.benefits_text_4));
            benefits_text_5.setText(this.getString(R.string.benefits_text_5));
            benefits_text_6.setText(this.getString(R.string.benefits_text_6));

    }
}
