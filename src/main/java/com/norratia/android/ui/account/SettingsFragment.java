/*
 * Builds an account settings screen with one inflated row for the Norratia account and one for
 * each configured share target that has sharing enabled, plus a voice overlay section and links to
 * profile editing and legal pages. Five parallel lists hold the accounts and each row's views by
 * the same index, and indexOfAccount maps the name-based auth callbacks back to a row. The
 * fragment listens for auth changes from onCreateView to onDestroyView and for voice overlay
 * changes from onStart to onStop. Auth callbacks rebind their row through runOnUiThread. Signing
 * out goes through ConfirmSignOutDialog, which finds this fragment again through the support
 * fragment manager.
 */
package com.norratia.android.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norratia.android.AuthListener;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.NorratiaVoiceOverlayService;
import com.norratia.android.share.ShareTarget;
import com.norratia.android.share.ShareTargets;
import com.norratia.android.ui.adapter.ShadeOnTouchListener;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.helpers.WebPageHelper;

import app.media.support.fragment.BaseFragment;
import app.media.util.MediaUtils;

import java.util.LinkedList;
import java.util.List;

public final class SettingsFragment extends BaseFragment implements AuthListener, NorratiaVoiceOverlayService.NorratiaVoiceOverlayServiceListener {
    private View rootView;

    /**
     * Index i in icons, names, usernames and signOutButtons is the row for accounts.get(i);
     * onCreateView fills all five together and every bind uses the same index.
     */
    private List<ShareTarget> accounts = new LinkedList<ShareTarget>();
    private List<ImageView> icons = new LinkedList<ImageView>();
    private List<TextView> names = new LinkedList<TextView>();
    private List<TextView> usernames = new LinkedList<TextView>();
    private List<ToggleButton> signOutButtons = new LinkedList<ToggleButton>();
    private TextView voiceOverlayStatusText;
    private ToggleButton voiceOverlayButton;

    /**
     * Uses rootView and both voice overlay views, so it can only run after onCreateView has
     * assigned them. The button follows the same convention as the sign-in rows, where checked
     * means the button offers to turn something on.
     */
    private void updateVoiceOverlayState() {
        LinearLayout voiceOverlayContainer = (LinearLayout) rootView.findViewById(MediaUtils.getResourceId("id", "voice_overlay_container"));
        if (NorratiaConfig.isVoiceOverlaySupported()) {
            voiceOverlayContainer.setVisibility(View.VISIBLE);
            if (NorratiaConfig.isVoiceOverlayPlayerEnabled()) {
                voiceOverlayStatusText.setText(MediaUtils.getResourceId("string", "norratiaOn"));
                voiceOverlayButton.setChecked(false);
                voiceOverlayButton.setText(MediaUtils.getResourceId("string", "norratiaDisable"));
            } else {
                voiceOverlayStatusText.setText(MediaUtils.getResourceId("string", "norratiaOff"));
                // Inside this branch isVoiceOverlaySupported() has already returned true, so the
                // button ends up checked.
                voiceOverlayButton.setChecked(NorratiaConfig.isVoiceOverlaySupported());
                voiceOverlayButton.setText(MediaUtils.getResourceId("string", "norratiaEnable"));
            }
        } else {
            voiceOverlayContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan by name that returns the first match, or -1 when no row has that name; the auth
     * callbacks use -1 to ignore accounts not on this screen.
     */
    private int indexOfAccount(String accountName) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getName().equals(accountName)) {
                return i;
            }
        }
        return -1;
    }

    private void bindAllAccounts() {
        for (int i = 0; i < accounts.size(); i++) {
            bindAccount(i);
        }
    }

    /**
     * Redraws one row from its account's current login state: label, icon for that state, button
     * text, click action and background tint.
     */
    private void bindAccount(final int boundIndex) {
        String accountName = accounts.get(boundIndex).getName();
        boolean loggedIn = accounts.get(boundIndex).isLoggedIn();

        names.get(boundIndex).setText(accounts.get(boundIndex).getLabel());
        icons.get(boundIndex).setImageResource(accounts.get(boundIndex).getIconResId(loggedIn));
        // The background is reloaded on each bind, and the tint below is applied to this newly
        // loaded drawable.
        icons.get(boundIndex).setBackgroundResource(MediaUtils.getResourceId("drawable", "norratia_solid_button"));

        final SettingsFragment fragment = this;
        // The click listeners capture the row index rather than the target and look the account up
        // again when clicked.
        final int index = boundIndex;

        if (!loggedIn) {
            // Hides the spinner that the sign-out confirmation shows on the same parent, so a
            // logout that ends in this rebind clears it.
            WebPageHelper.hideLoading((ViewGroup) rootView.getParent());
            usernames.get(boundIndex).setText(MediaUtils.getStringResource("norratiaNoAccountLinked"));
            signOutButtons.get(boundIndex).setChecked(true);
            signOutButtons.get(boundIndex).setText(MediaUtils.getStringResource("norratiaSignIn"));
            signOutButtons.get(boundIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection only a dialog is shown; otherwise the account's own
                    // sign-in flow starts from the activity.
                    if (!MediaUtils.isNetworkConnected()) {
                        new NoConnectionDialog().show(fragment.getActivity().getFragmentManager(), null);
                        return;
                    }
                    accounts.get(index).prepare(fragment.getActivity());
                }
            });

            // mutate() gives this icon its own drawable state, so the colour filter does not also
            // tint other views that share the norratia_solid_button background.
            Drawable background = icons.get(boundIndex).getBackground();
            background.mutate().setColorFilter(MediaUtils.getColorResource("norratiaButtonInactive"), PorterDuff.Mode.MULTIPLY);
        } else {
            signOutButtons.get(boundIndex).setChecked(false);
            signOutButtons.get(boundIndex).setText(MediaUtils.getStringResource("norratiaSignOut"));
            signOutButtons.get(boundIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the account name is passed; the dialog finds the row again by name.
                    ConfirmSignOutDialog dialog = new ConfirmSignOutDialog();
                    Bundle args = new Bundle();
                    args.putString("account", accounts.get(index).getName());
                    dialog.setArguments(args);
                    dialog.show(fragment.getActivity().getFragmentManager(), null);
                }
            });

            // The username is filled in only for a logged-in account; a logged-out row shows the
            // no-account text instead.
            bindUsername(boundIndex);

            Drawable background = icons.get(boundIndex).getBackground();
            background.mutate().setColorFilter(MediaUtils.getColorResource("norratiaButtonActive"), PorterDuff.Mode.MULTIPLY);
        }

        if ("Norratia".equals(accountName)) {
            // 0 and 8 are View.VISIBLE and View.GONE, so the edit profile row and its divider
            // appear only while the Norratia account is signed in.
            int visibility = loggedIn ? 0 : 8;
            rootView.findViewById(MediaUtils.getResourceId("id", "editProfileLayout")).setVisibility(visibility);
            rootView.findViewById(MediaUtils.getResourceId("id", "firstDivider")).setVisibility(visibility);
        }
    }

    private void bindUsername(final int boundIndex) {
        usernames.get(boundIndex).setText(accounts.get(boundIndex).getUsername());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        final SettingsFragment fragment = this;

        // Registered here and removed in onDestroyView, so auth callbacks arrive only while this
        // view exists.
        Norratia.getAuthCenter().addAuthListener(this);

        // The lists are fields that outlive an old view, so clearing them first keeps indexes
        // aligned when the view is recreated.
        accounts.clear();
        icons.clear();
        names.clear();
        usernames.clear();
        signOutButtons.clear();

        rootView = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_profile_settings"), container, false);

        // The NORRATIA target is always index 0. Configured services follow in config order, and
        // any with sharing disabled are skipped.
        accounts.add(ShareTargets.getTarget(ShareTargets.ShareTargetType.NORRATIA));

        // A configured id becomes a row only if its target has sharing enabled, so a row index
        // need not equal its position in the config.
        int[] sharingServices = NorratiaConfig.getShareTargetIds();
        for (int i = 0; i < sharingServices.length; i++) {
            ShareTarget accou = ShareTargets.getTargetById(sharingServices[i]);
            if (accou.isSharingEnabled()) {
                accounts.add(accou);
            }
        }

        LinearLayout platformContainer = (LinearLayout) rootView.findViewById(MediaUtils.getResourceId("id", "settings_items"));

        for (int i = 0; i < accounts.size(); i++) {
            // With attachToRoot true, inflate returns platformContainer itself, so the lookups
            // below search the whole container and find the first view that still carries each id.
            View mergeView = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_merge_platform"), platformContainer, true);
            ImageView iconImageView = (ImageView) mergeView.findViewById(MediaUtils.getResourceId("id", "icon"));
            TextView titleTextView = (TextView) mergeView.findViewById(MediaUtils.getResourceId("id", "network_name"));
            TextView usernameTextView = (TextView) mergeView.findViewById(MediaUtils.getResourceId("id", "username"));
            ToggleButton signInOut = (ToggleButton) mergeView.findViewById(MediaUtils.getResourceId("id", "sign_out"));

            // Clear the ids so the next inflated row is found by the same ids.
            iconImageView.setId(-1);
            titleTextView.setId(-1);
            usernameTextView.setId(-1);
            signInOut.setId(-1);

            icons.add(iconImageView);
            names.add(titleTextView);
            usernames.add(usernameTextView);
            signOutButtons.add(signInOut);
        }
        // Hides the last child appended by the final inflation; the list always holds at least the
        // Norratia row, so the container has children here.
        platformContainer.getChildAt(platformContainer.getChildCount() - 1).setVisibility(View.GONE);
        // Binding runs only after every row exists, since bindAccount indexes all five lists.
        bindAllAccounts();

        voiceOverlayStatusText = (TextView) rootView.findViewById(MediaUtils.getResourceId("id", "voice_overlay_status_text"));
        voiceOverlayButton = (ToggleButton) rootView.findViewById(MediaUtils.getResourceId("id", "voice_overlay_button"));
        voiceOverlayButton.setOnClickListener(new VoiceOverlayListener(this));
        // Must follow the two lookups above, whose views it updates.
        updateVoiceOverlayState();

        WebPageHelper.setHeaderTitle(rootView, MediaUtils.getStringResource("norratiaSettings"));

        LinearLayout editProfile = (LinearLayout) rootView.findViewById(MediaUtils.getResourceId("id", "editProfileLayout"));
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditProfileFragment f = new EditProfileFragment();
                WebPageHelper.showFragment(fragment.getBaseActivity(), f);
            }
        });
        editProfile.setOnTouchListener(new ShadeOnTouchListener());

        LinearLayout termsOfService = (LinearLayout) rootView.findViewById(MediaUtils.getResourceId("id", "termsOfServiceLayout"));
        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both legal links check connectivity first and show a no-connection dialog
                // instead of opening the page.
                if (!MediaUtils.isNetworkConnected()) {
                    new NoConnectionDialog().show(fragment.getActivity().getFragmentManager(), null);
                    return;
                }
                WebPageHelper.showUrl(fragment.getBaseActivity(), "https://www.vendor.example/app/v2/legal/tos/");
            }
        });
        termsOfService.setOnTouchListener(new ShadeOnTouchListener());

        LinearLayout privacyPolicy = (LinearLayout) rootView.findViewById(MediaUtils.getResourceId("id", "privacyPolicyLayout"));
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MediaUtils.isNetworkConnected()) {
                    new NoConnectionDialog().show(fragment.getActivity().getFragmentManager(), null);
                    return;
                }
                WebPageHelper.showUrl(fragment.getBaseActivity(), "https://www.vendor.example/app/v2/legal/privacy/");
            }
        });
        privacyPolicy.setOnTouchListener(new ShadeOnTouchListener());

        return rootView;
    }

    @Override
    public final void onVoiceOverlayStateChanged() {
        // Called through NorratiaVoiceOverlayService, for example after VoiceOverlayListener
        // changes the setting; registration lasts from onStart to onStop.
        updateVoiceOverlayState();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Norratia.getAuthCenter().removeAuthListener(this);
    }

    @Override
    public final void onAuthChange(String accountName, boolean loggedIn) {
        // Names not shown on this screen are ignored; a known one has its whole row rebound on the
        // UI thread.
        int index = indexOfAccount(accountName);
        if (index < 0) return;
        final int boundIndex = index;
        final SettingsFragment fragment = this;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.bindAccount(boundIndex);
            }
        });
    }

    @Override
    public final void onUsernameUpdate(String accountName) {
        // Only the username text is refreshed, again posted to the UI thread.
        int index = indexOfAccount(accountName);
        if (index < 0) return;
        final int boundIndex = index;
        final SettingsFragment fragment = this;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.bindUsername(boundIndex);
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        NorratiaVoiceOverlayService.addListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        NorratiaVoiceOverlayService.removeListener(this);
    }

    /**
     * Refreshes every row and the voice overlay section from current state without rebuilding any
     * views.
     */
    public final void reload() {
        bindAllAccounts();
        updateVoiceOverlayState();
    }

    /**
     * Gets its account's name through the arguments and reaches the settings screen shown under it
     * when signing out, so the system can recreate it.
     */
    public static final class ConfirmSignOutDialog extends DialogFragment {

        @Override
        public final Dialog onCreateDialog(Bundle originalSavedInstanceState) {
            // The name comes from the argument set by the Sign Out click in bindAccount.
            final String accountName = getArguments().getString("account");
            // The title key is built from the account name: a name "Foo" needs a string named
            // "norratiaConfirmFooSignOut".
            String title = MediaUtils.getStringResource("norratiaConfirm" + accountName + "SignOut");
            String message = MediaUtils.getStringResource("norratiaAreYouSure");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(MediaUtils.getStringResource("norratiaSignOut"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The settings fragment is looked up at click time; the spinner shown here
                    // stays until the row is rebound as logged out, whose branch in bindAccount
                    // hides it.
                    final SettingsFragment fragment = settingsFragment();
                    WebPageHelper.showLoading((ViewGroup) fragment.rootView.getParent());
                    fragment.accounts.get(fragment.indexOfAccount(accountName)).logout();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling reports the account to the auth center as still logged in.
                    Norratia.getAuthCenter().setLoggedIn(accountName, true);
                }
            }).setTitle(title).setMessage(message);
            return builder.create();
        }

        final SettingsFragment settingsFragment() {
            // Takes whatever fragment sits in the rootViewContainer slot of the support fragment
            // manager and casts it, so a SettingsFragment must be there when a dialog button is
            // pressed.
            return (SettingsFragment) ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(MediaUtils.getResourceId("id", "rootViewContainer"));
        }
    }
}
