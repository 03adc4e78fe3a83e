/*
 * Shows the device's phone contacts as a searchable list and lets the user pick one to send a gift
 * to. onCreateView binds the views, wires the listeners, then getContactsList either asks for
 * READ_CONTACTS, reuses the list cached in AppInstance.SocialInstance, or starts LoadContactsTask,
 * which walks the phone rows off the main thread and fills the cache, contactsList and
 * filteredList together. Typing in the search box rebuilds filteredList with a word-by-word regex
 * and rebinds the adapter to it. A tapped row is looked up by position in filteredList when that
 * list is non-empty, else in contactsList, then confirmed in a ConfirmPhoneDialog before
 * FragmentSocialTabGiftSending replaces the gift container.
 */
package com.t2p.developer.citymart.views.main.social;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.EditTextBackEvent;
import com.t2p.developer.citymart.controller.utils.dialog.ConfirmPhoneDialog;
import com.t2p.developer.citymart.controller.utils.dialog.ProgressBarDialog;
import com.t2p.developer.citymart.model.SocialContacts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.t2p.developer.citymart.controller.utils.Configuration;

public class FragmentSocialTabGiftContacts extends Fragment {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the
     * READ_CONTACTS prompt.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    RecyclerView contacts_list;
    TextView contacts_status, contacts_not_found, contacts_add_contact;
    // Search contact
    View contacts_search_title;
    EditTextBackEvent contacts_search_edt;
    TextView contacts_search_clear;
    SocialContactsListAdapter contactsListAdapter;
    SocialContactsListAdapter.OnItemClickListener onItemClickListener;

    /*
        ANIMATION
     */
    Animation fade_in, fade_out;
    /*
        debug
     */
    long _start, _end, _diff;
    /*
        CONTACTS
     */
    List<SocialContacts> contactsList, filteredList;
    /**
     * Column order matters: doInBackground reads columns by index, 1 for CONTACT_ID, 2 for NUMBER
     * and 3 for DISPLAY_NAME; index 0 is requested but not read.
     */
    String[] PROJECTION;
    String SELECTION;


    /**
     * Gate for getContactsList: set to false after a denial so later calls, such as the one in
     * onActivityResult, do nothing, and set back to true only by tapping the link in the denial
     * message.
     */
    Boolean allowRequestPermission = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Start time for the whole load, read again at the end of onPostExecute to log the total
        // duration.
        _start = System.nanoTime();
        View view = inflater.inflate(R.layout.fragment_social_tab_gift_contacts, container, false);
        initView(view);
        setEvent();
        // Order matters: initView must bind the views before setEvent attaches listeners to them,
        // and setEvent must create onItemClickListener before getContactsList hands it to an
        // adapter.
        getContactsList();

        return view;
    }

    private void initView(View view) {
        /*
            Animation
         */
        fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_200ms);
        fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_200ms);

        contacts_list = view.findViewById(R.id.contacts_list);
        contacts_status = view.findViewById(R.id.contacts_status);
        contacts_not_found = view.findViewById(R.id.contacts_not_found);
        contacts_add_contact = view.findViewById(R.id.contacts_add_contact);
        // Contacts search
        contacts_search_title = view.findViewById(R.id.contacts_search_title);
        contacts_search_edt = view.findViewById(R.id.contacts_search_edt);
        contacts_search_clear = view.findViewById(R.id.contacts_search_clear);
        // set visibility for 'SEARCH' title
        if (contacts_search_edt.getText().length() > 0)
            contacts_search_title.setVisibility(View.GONE);
        else
            contacts_search_title.setVisibility(View.VISIBLE);
        // Copy-on-write lists let the background task add rows while the UI thread iterates
        // contactsList in filterListByString, since each iteration reads a snapshot and cannot
        // throw ConcurrentModificationException.
        contactsList = new CopyOnWriteArrayList<>();
        filteredList = new CopyOnWriteArrayList<>();
    }

    private void setEvent() {
        onItemClickListener = new SocialContactsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ConfirmPhoneDialog confirmPhoneDialog;
                // Position belongs to whatever list the adapter currently shows. The filtered list
                // is used whenever it is non-empty. After loading with no search, it holds the same
                // items as contactsList.
                if (filteredList.size() > 0)
                    confirmPhoneDialog = new ConfirmPhoneDialog(filteredList.get(position));
                else
                    confirmPhoneDialog = new ConfirmPhoneDialog(contactsList.get(position));
                // Once the number is confirmed, the confirmed contact is passed to the sending
                // screen.
                confirmPhoneDialog.setOnSubmit(new ConfirmPhoneDialog.onSubmit() {
                    @Override
                    public void action(SocialContacts socialContacts) {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in_400ms, R.anim.slide_left_out_400ms, R.anim.slide_left_in_400ms, R.anim.slide_right_out_400ms);
                        fragmentTransaction.replace(R.id.gift_fragment_container, new FragmentSocialTabGiftSending(socialContacts));
                        // Adding to the back stack lets the back button return to this contact
                        // list, played with the last two animations.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });
                confirmPhoneDialog.show();
            }
        };
        /*
            Search listener
         */
        contacts_search_edt.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent editText, String text) {
                // The back key with an empty search field drops focus and fades the search title
                // back in; with text present the title stays hidden so it does not overlap the
                // query.
                if (contacts_search_edt.getText().length() == 0) {
                    contacts_search_edt.clearFocus();
                    contacts_list.requestFocus();
                    // The isShown check keeps the fade from replaying when the title is already
                    // visible.
                    if (!contacts_search_title.isShown()) {
                        contacts_search_title.clearAnimation();
                        contacts_search_title.startAnimation(fade_in);
                        contacts_search_title.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        contacts_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system's new-contact editor; request code 1001 is what
                // onActivityResult checks to reload afterwards.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent,1001);
            }
        });
        // search edit text listener
        contacts_search_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the title only while the field is empty, so it does not sit
                // over the cursor.
                if (hasFocus && contacts_search_title.isShown()) {
                    if (contacts_search_edt.getText().length() == 0) {
                        contacts_search_title.clearAnimation();
                        contacts_search_title.startAnimation(fade_out);
                        contacts_search_title.setVisibility(View.GONE);
                    }
                }
            }
        });
        contacts_search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is skipped until rows exist; onPostExecute runs the filter itself once
                // loading finishes, so text typed meanwhile is not lost.
                if (contactsList.size() > 0)
                    filterListByString(contacts_search_edt.getText().toString());
                // The clear button is shown only while the field holds text.
                if (contacts_search_edt.getText().length() > 0) {
                    if (!contacts_search_clear.isShown()) {
                        contacts_search_clear.setVisibility(View.VISIBLE);
                    }
                } else
                    contacts_search_clear.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contacts_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which refilters and hides the clear
                // button, so no extra work is needed here.
                contacts_search_edt.setText("");
            }
        });
    }

    private void getContactsList() {
        // After a denial this is false, so the call returns without prompting again until the user
        // taps the link.
        if (allowRequestPermission) {
            // Ask for the contacts permission, otherwise use the cached list or load the contacts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Before the system permission prompt, a HIGH_SECURITY setting is lowered to
                // MID_SECURITY and needToSetSecurityBack is set to record the change.
                if (AppInstance.getConfiguration().getInt("SECURITY_SETTING", Configuration.MID_SECURITY) == Configuration.HIGH_SECURITY) {
                    AppInstance.needToSetSecurityBack = true;
                    AppInstance.getConfiguration().putInt("SECURITY_SETTING", Configuration.MID_SECURITY);
                }
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            } else if (AppInstance.SocialInstance.socialContactsList != null && AppInstance.SocialInstance.socialContactsList.size() != 0) {
                // The list is a copy of the cache, and filteredList stays empty here, so clicks
                // resolve against contactsList, which is what the adapter shows.
                contactsList = new CopyOnWriteArrayList<>(AppInstance.SocialInstance.socialContactsList);

                contactsListAdapter = new SocialContactsListAdapter(getContext(), contactsList, onItemClickListener);
                contacts_list.setLayoutManager(new LinearLayoutManager(getContext()));
                contacts_list.setAdapter(contactsListAdapter);
            } else {
                // A fresh cache list is created before the task starts so doInBackground has a
                // list to add into.
                AppInstance.SocialInstance.socialContactsList = new CopyOnWriteArrayList<>();
                new LoadContactsTask().execute();
            }
        }
    }

    /*
        Permission Result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is now granted, so this call skips the prompt and goes to the
                    // cache or load branch.
                    getContactsList();
                } else {
                    // Builds the denial message with the allow phrase made tappable, styled bold,
                    // without underline and in the soft primary colour.
                    String fullText = getResources().getString(R.string.permission_contacts_not_granted);
                    String clickableText = getResources().getString(R.string.permission_contacts_allow);
                    SpannableString spannableString = new SpannableString(fullText);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Re-enables the gate so getContactsList can show the permission
                            // prompt again.
                            allowRequestPermission = true;
                            getContactsList();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            ds.setColor(getContext().getResources().getColor(R.color.colorPrimary_soft));
                        }
                    };

                    // The span covers the allow phrase where it sits in the message, from indexOf
                    // to indexOf plus its length; if the phrase is not in the message, the status
                    // text is not shown at all.
                    if (fullText.contains(clickableText)) {
                        spannableString.setSpan(clickableSpan, fullText.indexOf(clickableText), fullText.indexOf(clickableText) + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contacts_status.setText(spannableString);
                        contacts_status.setVisibility(View.VISIBLE);
                        contacts_status.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    // Blocks further getContactsList calls until the link is tapped.
                    allowRequestPermission = false;
                }
            }
        }
    }

    private void filterListByString(String filterString) {
        // The same list instance is cleared and refilled, so code that reads filteredList directly
        // sees the new result.
        filteredList.clear();
        String regex = generateRegexFromString(String.valueOf(filterString).toLowerCase());
        Pattern pattern = Pattern.compile(regex);
        for (SocialContacts socialContacts : contactsList) {
            // Spaces, brackets, dots and dashes are removed from the number, so a name "Ann Lee"
            // with "(012) 345-678" is searched as "ann lee 012345678" and digit queries match
            // however the number was formatted.
            String searchText = socialContacts.getName().toLowerCase() + " " + socialContacts.getPhoneNumber().toLowerCase().replaceAll("[\\s().-]", "");
            Matcher matcher = pattern.matcher(searchText);
            if (matcher.find()) {
                filteredList.add(socialContacts);
            }
        }
        // The not-found label shows only when no contact matches.
        if (filteredList.size() == 0)
            contacts_not_found.setVisibility(View.VISIBLE);
        else
            contacts_not_found.setVisibility(View.GONE);
        // A new adapter on filteredList keeps the displayed positions in step with the list
        // onItemClick reads.
        contactsListAdapter = new SocialContactsListAdapter(getContext(), filteredList, onItemClickListener);
        contacts_list.setAdapter(contactsListAdapter);
    }

    // Builds a regex that requires every whitespace-separated word to appear somewhere in the text.
    private String generateRegexFromString(String filterString) {
        // The same bracket, dot and dash characters are stripped from the query, while whitespace
        // is kept to split words: "lee 012-345" becomes the words "lee" and "012345".
        String strippedFilter = filterString.replaceAll("[().-]", "");
        String[] filterWords = strippedFilter.split("\\s+");
        StringBuilder strregex = new StringBuilder();
        // An empty query returns an empty regex, and find on an empty pattern succeeds for any
        // text, so every contact is kept.
        if (filterString.length() > 0) {

            for (String string : filterWords) {
                // Each word becomes a lookahead anchored at a word boundary, giving
                // "(?=.*\b\Qlee\E)(?=.*\b\Q012345\E).*$" for the example; words may match in any
                // order, but each must start a word, so "ee" does not match "lee".
                strregex.append("(?=.*\\b");
                // Quoting makes characters such as "+" or "*" in the query match literally instead
                // of acting as regex syntax.
                strregex.append(Pattern.quote(string));
                strregex.append(")");
            }
            strregex.append(".*$");
        } else
            strregex.append("");
        return strregex.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the add-contact editor, the list is fetched again along the same path as the
        // first load.
        if (requestCode == 1001)
        {
            Log.i("FSTGC","onActivityResult");
            getContactsList();
        }

    }

    /**
     * Runs in three phases: onPreExecute on the UI thread shows progress and opens the cursor,
     * doInBackground walks the rows, and onPostExecute closes the cursor and binds the adapter.
     */
    private class LoadContactsTask extends AsyncTask {
        Cursor cur;
        ContentResolver cr;
        /**
         * These initialisers run when the task is constructed in getContactsList; start marks the
         * time for the per-row log.
         */
        ProgressBarDialog progressBarDialog = new ProgressBarDialog();
        long start = System.nanoTime();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarDialog.showProgress();
            cr = getActivity().getContentResolver();

            PROJECTION = new String[]{
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Data.DISPLAY_NAME
            };

            // Keeps only phone rows whose data2 column is 2 or 1.
            SELECTION = "data2 = 2 OR data2 = 1";
            // Rows come back ordered by display name, so the list appears alphabetical without
            // sorting in memory; the query itself runs on the UI thread.
            cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, SELECTION, null, "display_name ASC");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // An empty cursor makes moveToFirst false, so nothing is added and onPostExecute shows
            // the no-contacts state.
            if (cur.moveToFirst()) {
                do {
                    String contactId = cur.getString(1);
                    String phone = cur.getString(2);
                    String name = cur.getString(3);
                    Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
                    // The photo URI is the contact's URI plus the photo sub-directory, built from
                    // the contact id without reading the photo.
                    Uri contactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(contactUri, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    SocialContacts socialContacts = new SocialContacts(name, phone, contactPhotoUri);
                    // Each phone row goes into all three lists, so a contact with two matching
                    // numbers appears twice, once per number.
                    AppInstance.SocialInstance.socialContactsList.add(socialContacts);
                    contactsList.add(socialContacts);
                    filteredList.add(socialContacts);
                    // Elapsed nanoseconds since the task was created, shown in seconds: 1500000000
                    // ns logs as 1.5s.
                    Log.i("FSTGC", "LoadContactsTask: move cursor: " + (System.nanoTime() - start) / 1000000000.0 + "s"); //divide by 1000000000.0 for seconds
                }
                while (cur.moveToNext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Progress is hidden before the state is checked so the empty message is not covered.
            progressBarDialog.hideProgress();
            if (cur != null)
                cur.close();
            // With no rows, the empty message and the add-contact button are shown so the user can
            // create one and trigger a reload.
            if (contactsList.size() == 0) {
                contacts_status.setText(R.string.send_gift_no_contacts);
                contacts_status.setVisibility(View.VISIBLE);
                contacts_add_contact.setVisibility(View.VISIBLE);
            } else {
                contacts_status.setVisibility(View.GONE);
                contacts_add_contact.setVisibility(View.GONE);
            }
            // The adapter is bound to contactsList, not the filtered list. With no search both hold
            // the same rows after loading, so click positions resolve to the same contact.
            contactsListAdapter = new SocialContactsListAdapter(getContext(), contactsList, onItemClickListener);
            contacts_list.setLayoutManager(new LinearLayoutManager(getContext()));
            contacts_list.setAdapter(contactsListAdapter);
            // A search typed while the rows loaded is run again over all of them, which binds the
            // adapter to the filtered list that clicks then index.
            if (contactsList.size() > 0 && contacts_search_edt.getText().length() > 0)
                filterListByString(contacts_search_edt.getText().toString());
            // The fade-in runs after binding so the list appears with its rows already in place.
            contacts_list.startAnimation(fade_in);
            // Measured from onCreateView, so the logged time covers inflation, permission checks
            // and the whole load.
            _diff = System.nanoTime() - _start;
            Log.i("FSTGC", "LoadContactsTask: " + _diff / 1000000000.0 + "s");//divide by 1000000000.0 for seconds
        }
    }
}
