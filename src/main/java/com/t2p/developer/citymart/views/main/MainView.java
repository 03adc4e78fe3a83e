/*
 * Publishes its container, bottom bar and five colour bars into AppInstance.MainViewInstance, and
 * registers itself as AppInstance's activity on create, restart and resume, so other code reaches
 * this screen through those holders. CurrentTap indexes both TAB_IDS and bar_colors.
 * callQRCodePayTopup fetches an approve code for the selected card, writes each field to
 * AppInstance.ApproveCodeInstance and only then opens PayOrTopup. Back goes to the container's
 * fragment when that fragment implements OnBackPressedListener.
 */
package com.t2p.developer.citymart.views.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.Util;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.controller.utils.navigation.NavigationListener;
import com.t2p.developer.citymart.model.CardModel;
import com.t2p.developer.citymart.views.main.topup.PayOrTopup;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: five bottom tabs (cards, offers, social, QR pay/top-up, stores) over one
 * fragment container.
 */
public class MainView extends AppCompatActivity {

    /**
     * A fragment in the container that handles back itself.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    /**
     * Menu ids in tab order: index i matches CurrentTap == i and bar_colors.get(i), e.g.
     * CurrentTap 1 checks item_tab_2 again.
     */
    static final int[] TAB_IDS = {R.id.item_tab_1, R.id.item_tab_2, R.id.item_tab_3, R.id.item_tab_4, R.id.item_tab_5};

    View fragment_container;
    BottomNavigationView bottom_nav_view;
    List<View> bar_colors;
    NavigationListener navigationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view);
        AppInstance.setActivity(this);
        // Marks the session as logged in each time this screen is created.
        AppInstance.getSession().putBoolean("IS_LOGIN", true);

        initView();
        setNavigation();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back to the front: the cards tab is shown again from the card data that the screens
        // over it (PayOrTopup, PayInAppActivity) may have reloaded.
        AppInstance.setActivity(this);
        // Other tabs are left as they are.
        if (AppInstance.MainViewInstance.CurrentTap == 0) navigationListener.setItem(R.id.item_tab_1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from PayOrTopup and the other screens opened over this one.
        AppInstance.setActivity(this);
    }

    private void initView() {
        fragment_container = findViewById(R.id.fragment_container);
        bottom_nav_view = findViewById(R.id.bottom_nav_view);
        // The order must match TAB_IDS: position i holds the bar shown for tab i.
        bar_colors = Arrays.asList(
                findViewById(R.id.bar_color_1),
                findViewById(R.id.bar_color_2),
                findViewById(R.id.bar_color_3),
                findViewById(R.id.bar_color_4),
                findViewById(R.id.bar_color_5));

        // Shared through AppInstance so code outside this activity can reach these views.
        AppInstance.MainViewInstance.FragmentContainer = fragment_container;
        AppInstance.MainViewInstance.bottom_nav_view = bottom_nav_view;
        AppInstance.MainViewInstance.bar_colors = bar_colors;
    }

    private void setNavigation() {
        navigationListener = new NavigationListener();
        navigationListener.setOnNavigationItemSelected(bottom_nav_view, new NavigationListener.CompleteListener() {
            @Override
            public void onCompleteListener(MenuItem menuItem) {
                // Tab 4 opens a screen over this one; the tab showing stays marked.
                if (menuItem.getItemId() == R.id.item_tab_4) {
                    // Posted so the check runs after the current selection handling finishes and
                    // overrides the mark the bottom view gives tab 4.
                    bottom_nav_view.post(new Runnable() {
                        @Override
                        public void run() {
                            // CurrentTap must stay within 0 to 4, or the array lookup throws
                            // ArrayIndexOutOfBoundsException.
                            bottom_nav_view.getMenu().findItem(TAB_IDS[AppInstance.MainViewInstance.CurrentTap]).setChecked(true);
                        }
                    });
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves touches to the default handling.
                return false;
            }
        });

        // Always opens on the cards tab.
        AppInstance.MainViewInstance.CurrentTap = 0;
        // GotoTab is reset along with CurrentTap.
        AppInstance.MainViewInstance.GotoTab = 0;
        // Only the first bar shows; INVISIBLE rather than GONE keeps the others' space, so the row
        // doesn't shift.
        for (int i = 0; i < bar_colors.size(); i++) {
            bar_colors.get(i).setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
        }
        bottom_nav_view.getMenu().findItem(R.id.item_tab_1).setChecked(true);
        navigationListener.setItem(R.id.item_tab_1);
    }

    /**
     * Asks for an approve code for the current card and opens PayOrTopup with it. Callers check
     * the PIN first where the security level asks for it.
     */
    public void callQRCodePayTopup() {
        CardModel currentCard = AppInstance.CardFragmentInstance.currentCard;
        // With no card selected, the come-back-later alert is shown and nothing is requested.
        if (currentCard == null) {
            AppInstance.AlertDialog().showAlert(getString(R.string.error_comeback_later));
            return;
        }
        // Asks with the card's token and the fixed values "Online" and "CardUsage".
        APIConnection.GenerateApproveCode(currentCard.getToken(), "Online", "CardUsage", new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String flag, int status, String message, JSONObject response) {
                // 1 stores the answer and opens PayOrTopup; -18000 alerts with the extra true
                // flag; -50100 stays silent; any other code shows a plain alert.
                if (status == 1) {
                    try {
                        AppInstance.ApproveCodeInstance.approveRef = response.getString("ApproveRef");
                        AppInstance.ApproveCodeInstance.approveCode = response.getString("ApproveCode");
                        AppInstance.ApproveCodeInstance.requestActionType = response.getString("RequestActionType");
                        AppInstance.ApproveCodeInstance.requestCommand = response.getString("RequestCommand");
                        AppInstance.ApproveCodeInstance.expireDate = response.getString("ExpireDate");
                        // ExpireTime is kept as milliseconds from Util.timeToMillis, while
                        // ExpireDate stays as text.
                        AppInstance.ApproveCodeInstance.expireTime = Util.timeToMillis(response.getString("ExpireTime"));
                        AppInstance.ApproveCodeInstance.approveStatus = response.getString("ApproveStatus");
                        AppInstance.ApproveCodeInstance.approveCodeImage = response.getString("ApproveCodeImage");
                        AppInstance.ApproveCodeInstance.ApproveCodeImageString = response.getString("ApproveCodeImageString");

                        // Reached only after all nine fields are written; a missing key throws
                        // first and shows the alert instead, with the fields read before it
                        // already overwritten.
                        startActivity(new Intent(MainView.this, PayOrTopup.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppInstance.AlertDialog().showAlert(getString(R.string.error_comeback_later));
                    }
                } else if (status == -18000) {
                    AppInstance.AlertDialog().showAlert(message, true);
                } else if (status != -50100) {
                    AppInstance.AlertDialog().showAlert(message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Whatever fragment currently sits in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) fragment).onBackPressed();
        } else {
            // The default back pops the fragment back stack if it has entries, otherwise it
            // finishes this activity.
            super.onBackPressed();
        }
    }
}
