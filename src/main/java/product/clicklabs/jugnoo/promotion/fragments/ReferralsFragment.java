/*
 * Builds the referral home screen from Data.userData once, when the view is created: the referral
 * code, a description ending in a tappable details link, an optional logo, sharing shortcuts and
 * entry points to the leaderboard and the refer-driver dialog. Clicks are handed to
 * ReferralActions, to the host ShareActivity or to a lazily created ReferDriverDialog, and most of
 * them also record a GAUtils event. Which entry points are visible depends on two per-user flags.
 * Nothing on the screen is refreshed after creation, so changes to userData appear only when the
 * view is created again.
 */
package product.clicklabs.jugnoo.promotion.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sabkuchfresh.analytics.GAUtils;
import com.squareup.picasso.Picasso;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.promotion.dialogs.ReferDriverDialog;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;

import production.ping.customer.R;

public class ReferralsFragment extends Fragment {

    private View rootView;
    private ShareActivity activity;
    private RelativeLayout rootLayout;
    private ImageView logoImage;
    private LinearLayout leaderboardLayout;
    private LinearLayout referLayout;
    private RelativeLayout referSingle;
    private RelativeLayout leaderboardSingle;
    private TextView descText;
    private TextView leaderboardSingleText;
    private RelativeLayout multipleTab;
    private RelativeLayout referContainer;

    private LinearLayout whatsappShare, referralCodeLayout;
    private TextView moreOptionsText, referralCodeText;

    private ReferDriverDialog referDriverDialog;

    /**
     * Creates the dialog on first use and returns the same instance on later clicks, so it keeps
     * whatever state it had.
     */
    private ReferDriverDialog getReferDriverDialog() {
        if (referDriverDialog == null) {
            referDriverDialog = new ReferDriverDialog(activity);
        }
        return referDriverDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_referrals, container, false);
        activity = (ShareActivity) getActivity();
        Bundle bundle = new Bundle();
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutRoot);

        if (rootLayout != null) {
            try {
                new ASSL(activity, rootLayout, 1134, 720, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The screen view is recorded every time the view is created, not only once per fragment
        // instance.
        GAUtils.trackScreen("Referral Home ");

        logoImage = (ImageView) rootView.findViewById(R.id.imageViewLogo);

        descText = (TextView) rootView.findViewById(R.id.textViewDesc);
        descText.setTypeface(Fonts.primaryTypeface(activity));

        leaderboardSingleText = (TextView) rootView.findViewById(R.id.textViewLeaderboardSingle);
        leaderboardSingleText.setTypeface(Fonts.primaryTypeface(activity));

        referContainer = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutReferContainer);
        referSingle = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutReferSingle);
        multipleTab = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMultipleTab);
        leaderboardSingle = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutLeaderboardSingle);

        leaderboardLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutLeaderBoard);
        ((TextView) rootView.findViewById(R.id.textViewLeaderboard)).setTypeface(Fonts.primaryTypeface(activity));

        referLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutRefer);
        ((TextView) rootView.findViewById(R.id.textViewReferDriver)).setTypeface(Fonts.primaryTypeface(activity));

        whatsappShare = (LinearLayout) rootView.findViewById(R.id.llWhatsappShare);
        referralCodeLayout = (LinearLayout) rootView.findViewById(R.id.llReferralCode);

        ((TextView) rootView.findViewById(R.id.tvWhatsapp)).setTypeface(Fonts.primaryTypeface(activity));

        moreOptionsText = (TextView) rootView.findViewById(R.id.tvMoreSharingOptions);
        moreOptionsText.setTypeface(Fonts.secondaryTypeface(activity));
        Utils.setUnderlinedText(moreOptionsText, activity.getString(R.string.view_more_sharing_options));

        ((TextView) rootView.findViewById(R.id.tvYourReferralCode)).setTypeface(Fonts.secondaryTypeface(activity));

        referralCodeText = (TextView) rootView.findViewById(R.id.tvReferralCodeValue);
        referralCodeText.setTypeface(Fonts.primaryTypeface(activity));

        moreOptionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is tried only while online. When offline, an alert is shown instead and
                // no analytics event is sent.
                if (MyApplication.getInstance().isOnline()) {
                    ReferralActions.shareToOtherApps(activity, activity.getReferralShareData());
                    try {
                        boolean referralFlag = activity.referralFlag;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GAUtils.trackEvent("Side Menu ", "Free Gift ", "More Sharing Options Clicked ");
                } else {
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_desc));
                }
            }
        });

        whatsappShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WhatsApp is detected by its package name. When it is missing, this falls back to
                // the general share path with null data rather than the activity's share data, and
                // the click is tracked in both cases.
                if (Utils.isAppInstalled(activity, "com.whatsapp")) {
                    ReferralActions.shareToWhatsapp(activity);
                } else {
                    ReferralActions.shareToOtherApps(activity, null);
                }

                GAUtils.trackEvent("Side Menu ", "Free Gift ", "Whatsapp Invite Clicked ");
            }
        });

        referralCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Copies the code as it is currently shown, using it as both the clip label
                    // and the clip text. Any failure is swallowed, so the user then sees no toast
                    // and no event is sent.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(referralCodeText.getText().toString(), referralCodeText.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Utils.showToast(activity, activity.getString(R.string.referral_code_copied));
                    GAUtils.trackEvent("Side Menu ", "Free Gift ", "Referral Code Copied ");
                } catch (Exception e) {
                }
            }
        });

        leaderboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openLeaderboard();
            }
        });

        // Both refer entry points route through referSingle's listener, and both leaderboard entry
        // points route through leaderboardLayout's. This means each action has one handler
        // whichever layout is visible, and performClick still works on a view that is hidden.
        referLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referSingle.performClick();
            }
        });

        leaderboardSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaderboardLayout.performClick();
            }
        });

        referSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReferDriverDialog().show();
            }
        });

        // All setup that depends on userData shares one try block. An exception, for example from
        // missing referral messages, skips every remaining step, including the visibility rules,
        // so the views keep their layout defaults.
        try {
            referralCodeText.setText(Data.userData.referralCode);

            // The plain text is set first only so its length can be measured for the span indices
            // below.
            descText.setText(Data.userData.getReferralMessages().shortMessage + " " + getString(R.string.details));

            // The spannable uses a newline plus a space where the plain text has a single space,
            // so it is one character longer than descText's text.
            SpannableString spannableString = new SpannableString(Data.userData.getReferralMessages().shortMessage + "\n " + getString(R.string.details));

            ClickableSpan clickableSpanHow = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        boolean isHtml = Utils.DetectHtml.isHtml(Data.userData.getReferralMessages().detailsMessage);
                        DialogPopup.alertPopupWithHtml(activity, "", Data.userData.getReferralMessages().detailsMessage, true, true, isHtml);
                        GAUtils.trackEvent("Side Menu ", "Free Gift ", "Details Clicked ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };


            // With a plain length L, the span runs from L-6 to L+1, which is the end of the
            // spannable, so it covers its last seven characters. For example, a six-character
            // message and a seven-character details label give L = 14, a spannable of length 15
            // and a span from 8 to 15, which is exactly the label. A shorter label would also take
            // in the end of the message.
            spannableString.setSpan(clickableSpanHow, descText.getText().length() - 6,
                    descText.getText().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            descText.setText(spannableString);
            // LinkMovementMethod is what makes the ClickableSpan respond to taps.
            descText.setMovementMethod(LinkMovementMethod.getInstance());

            // Picasso loads the logo into logoImage in the background.
            if (!"".equalsIgnoreCase(Data.userData.getLogoUrl())) {
                Picasso.with(activity).load(Data.userData.getLogoUrl()).into(logoImage);
            }

            // Everything starts hidden, and then the two flags decide what is shown. When both
            // equal 1, the multi-tab row is shown. When only the leaderboard flag equals 1, the
            // single leaderboard button is shown, and when only the refer flag equals 1, the
            // single refer button is shown. If neither flag equals 1, the whole container stays
            // gone.
            referContainer.setVisibility(View.GONE);
            if (Data.userData != null) {
                multipleTab.setVisibility(View.GONE);
                referSingle.setVisibility(View.GONE);
                leaderboardSingle.setVisibility(View.GONE);
                if (Data.userData.getReferralLeaderboardEnabled() == 1 && Data.userData.getReferDriverEnabled() == 1) {
                    multipleTab.setVisibility(View.VISIBLE);
                    referContainer.setVisibility(View.VISIBLE);
                } else if (Data.userData.getReferralLeaderboardEnabled() == 1 && Data.userData.getReferDriverEnabled() != 1) {
                    leaderboardSingle.setVisibility(View.VISIBLE);
                    referContainer.setVisibility(View.VISIBLE);
                } else if (Data.userData.getReferralLeaderboardEnabled() != 1 && Data.userData.getReferDriverEnabled() == 1) {
                    referSingle.setVisibility(View.VISIBLE);
                    referContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Performs the same ASSL view teardown and garbage-collection request as the leaderboard
        // screen.
        ASSL.destroyViews(rootLayout);
        System.gc();
    }


}
